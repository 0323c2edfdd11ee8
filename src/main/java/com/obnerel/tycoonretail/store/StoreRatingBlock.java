package com.obnerel.tycoonretail.store;

import com.mojang.serialization.MapCodec;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The rating terminal: a plate on a wall of the store, {@link #FACING} into the room, lighting the
 * store's stars. Its click shows the rating. Without its wall it falls off.
 */
public class StoreRatingBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<StoreRatingBlock> CODEC = simpleCodec(StoreRatingBlock::new);
    /** The stars lit, set by the store at every rating. */
    public static final IntegerProperty STARS = IntegerProperty.create("stars", 0, 5);

    public StoreRatingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(STARS, 0));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, STARS);
    }

    /** Lights {@code stars}; a bell rings when they rise. A position that is no terminal is left be. */
    public static void show(ServerLevel level, BlockPos pos, int stars, int before) {
        final BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof StoreRatingBlock) || state.getValue(STARS) == stars) return;
        level.setBlock(pos, state.setValue(STARS, stars), 3);
        if (stars > before) {
            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.BLOCKS, 0.5F, 2.0F);
        }
    }

    /** The store whose last scan lists this terminal, or null. */
    @Nullable
    public static ShopSignBlockEntity findStore(ServerLevel level, BlockPos pos) {
        return StoreManagerBlock.findStore(level, pos, scan -> scan.fixtures().terminals());
    }

    /** Only a click on the side of a wall places it; it then faces away from that wall. */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        final Direction face = context.getClickedFace();
        return face == Direction.UP || face == Direction.DOWN ? null : defaultBlockState().setValue(FACING, face);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return onWall(level, pos, state.getValue(FACING));
    }

    /** A wall block (anything with a collision box) behind a block that faces {@code facing}. */
    static boolean onWall(LevelReader level, BlockPos pos, Direction facing) {
        final BlockPos wall = pos.relative(facing.getOpposite());
        return !level.getBlockState(wall).getCollisionShape(level, wall).isEmpty();
    }

    /** Gone with its wall; the loot table drops the terminal. */
    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level,
            BlockPos pos, BlockPos neighbourPos) {
        return direction == state.getValue(FACING).getOpposite() && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, direction, neighbour, level, pos, neighbourPos);
    }

    /** Anyone may read the rating. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (level instanceof ServerLevel server && player instanceof ServerPlayer reader) {
            final ShopSignBlockEntity sign = findStore(server, pos);
            if (sign == null) {
                reader.displayClientMessage(Component.translatable("tycoonretail.rating.no_store"), true);
            } else {
                PacketDistributor.sendToPlayer(reader, StoreRating.open(sign.getBlockPos(), sign));
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        StoreTooltips.add(tooltip, "store_rating_terminal", 3);
    }
}
