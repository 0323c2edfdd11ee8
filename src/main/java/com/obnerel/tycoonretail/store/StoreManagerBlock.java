package com.obnerel.tycoonretail.store;

import com.mojang.serialization.MapCodec;
import com.obnerel.tycoonretail.Config;

import java.util.List;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The store manager: a desk in the store's room whose click shows the owner the price list. It has
 * no block entity; the scan recognises it by its type.
 */
public class StoreManagerBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<StoreManagerBlock> CODEC = simpleCodec(StoreManagerBlock::new);

    public StoreManagerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /** The store whose last scan lists this manager, or null outside every store. */
    @Nullable
    public static ShopSignBlockEntity findStore(ServerLevel level, BlockPos pos) {
        return findStore(level, pos, ShopScan::managers);
    }

    /**
     * The loaded store whose last scan lists {@code pos} in the chosen list. Only signs within the
     * scan radius are asked, since no scan reaches farther.
     */
    @Nullable
    public static ShopSignBlockEntity findStore(ServerLevel level, BlockPos pos, Function<ShopScan, List<BlockPos>> list) {
        final int r = (Config.SCAN_RADIUS.get() >> 4) + 1;
        final int cx = pos.getX() >> 4;
        final int cz = pos.getZ() >> 4;
        for (int x = cx - r; x <= cx + r; x++) {
            for (int z = cz - r; z <= cz + r; z++) {
                // Only chunks already loaded are looked at; this never loads one.
                final LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
                if (chunk == null) continue;
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    if (be instanceof ShopSignBlockEntity sign && !be.isRemoved()
                            && list.apply(sign.scan()).contains(pos)) {
                        return sign;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (level instanceof ServerLevel server && player instanceof ServerPlayer owner) {
            final ShopSignBlockEntity sign = findStore(server, pos);
            if (sign == null) {
                owner.displayClientMessage(Component.translatable("tycoonretail.store.manager.no_store"), true);
            } else if (!sign.mayManage(owner)) {
                owner.displayClientMessage(Component.translatable("tycoonretail.store.sign.not_owner", sign.ownerName()), true);
            } else {
                // The screen sends its prices back with this position.
                PacketDistributor.sendToPlayer(owner, StoreManager.open(server, pos, sign));
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        StoreTooltips.add(tooltip, "store_manager", 2);
    }
}
