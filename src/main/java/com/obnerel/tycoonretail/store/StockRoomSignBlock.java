/*
 * Places the stock room sign either standing or hung on a wall, keeping FACING and WALL in its
 * block state. Placement picks the mode from the clicked face. canSurvive and updateShape then
 * remove a wall sign once the block behind it no longer holds it. A server-only ticker drives the
 * block entity, and placement by a player sets its owner. A managing player's click refreshes the
 * scan and sends that player the overview packet that StockRoom.open builds. Anyone else gets a
 * not_owner line instead.
 */
package com.obnerel.tycoonretail.store;

import com.mojang.serialization.MapCodec;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The stock room's sign, standing or on a wall ({@link #WALL}), its board facing {@link #FACING}.
 * It shows the room's value and refills the owner's shop from the room; the owner's click opens the
 * overview. A wall sign falls off with its wall.
 */
public class StockRoomSignBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * codec() returns this, built from the properties-only constructor.
     */
    public static final MapCodec<StockRoomSignBlock> CODEC = simpleCodec(StockRoomSignBlock::new);
    /** Hung on the block behind it, rather than standing. */
    public static final BooleanProperty WALL = BooleanProperty.create("wall");

    public StockRoomSignBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A fresh state stands on the floor facing north until placement overrides it.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(WALL, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be added here, or setting them in the constructor and in placement
        // throws.
        builder.add(FACING, WALL);
    }

    /** On the side of a block it hangs there, facing away; otherwise it stands, facing the player. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Example: clicking the east side of a block gives face EAST, so WALL is true and FACING
        // is EAST, with the board turned away from its support to the west.
        final Direction face = context.getClickedFace();
        final boolean wall = face != Direction.UP && face != Direction.DOWN;
        // Clicking a top or bottom face makes the sign stand. A player looking north then gets
        // FACING south, so the board turns towards them.
        return defaultBlockState().setValue(WALL, wall)
                .setValue(FACING, wall ? face : context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // A standing sign always survives. A wall sign hands the support test to
        // StoreRatingBlock.onWall, passing the board's facing.
        return !state.getValue(WALL) || StoreRatingBlock.onWall(level, pos, state.getValue(FACING));
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level,
            BlockPos pos, BlockPos neighbourPos) {
        // Only a change on the side behind the board can knock the sign off. With FACING EAST, an
        // update from the west that fails canSurvive turns the block to air. Standing signs always
        // survive, so they fall through to the default.
        return direction == state.getValue(FACING).getOpposite() && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, direction, neighbour, level, pos, neighbourPos);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // getTicker casts to this type, so the two must match.
        return new StockRoomSignBlockEntity(pos, state);
    }

    /** Background scans and refill rounds. */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker, so scans and refills run only on the server.
        return level.isClientSide ? null : (l, pos, s, be) -> ((StockRoomSignBlockEntity) be).serverTick();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Only a player placer becomes owner. There is no client check, so this runs on both
        // sides.
        if (placer instanceof Player player && level.getBlockEntity(pos) instanceof StockRoomSignBlockEntity room) {
            room.setOwner(player);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // On the client, or for a non-server player, nothing happens beyond the SUCCESS below.
        if (level instanceof ServerLevel server && player instanceof ServerPlayer owner
                && level.getBlockEntity(pos) instanceof StockRoomSignBlockEntity room) {
            if (room.mayManage(owner)) {
                // The overview is built from a scan at most a second old.
                room.scanForClick();
                // The packet goes only to the clicking player.
                PacketDistributor.sendToPlayer(owner, StockRoom.open(server, room));
            } else {
                // The refusal shows in the action bar rather than in chat.
                owner.displayClientMessage(Component.translatable("tycoonretail.stockroom.not_owner"), true);
            }
        }
        // Both sides answer SUCCESS, so the click is used up even when nothing opens.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Three tooltip lines are read under stock_room_sign.
        StoreTooltips.add(tooltip, "stock_room_sign", 3);
    }
}
