package com.obnerel.tycoonretail.store;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A block of goods compartments, open towards {@link #FACING}: customers shop it from that side.
 * Whoever places it owns it; the owner stocks it by a right-click with goods, or arranges it in its
 * menu. Breaking it drops its goods.
 */
public abstract class CompartmentBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /** The block id: the menu title and the tooltip lines are read under it. */
    private final String name;
    /** Tooltip lines, {@code .tooltip.1} up to this. */
    private final int lines;

    protected CompartmentBlock(BlockBehaviour.Properties properties, String name, int lines) {
        super(properties);
        this.name = name;
        this.lines = lines;
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /** The menu the owner arranges the compartments in, built on the server. */
    protected abstract AbstractContainerMenu menu(int id, Inventory inventory, CompartmentBlockEntity be);

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** The open front turns towards the player who places it. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        if (placer != null && level.getBlockEntity(pos) instanceof CompartmentBlockEntity be) {
            be.setOwner(placer.getUUID());
        }
    }

    /** Goods in hand go straight in for the owner; anything else opens the menu. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        if (!CompartmentBlockEntity.isGoods(stack) || !(level.getBlockEntity(pos) instanceof CompartmentBlockEntity be)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // insert shrinks the held stack by what went in.
            if (be.mayManage(player)) be.insert(stack);
            else refuse(player);
        }
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof CompartmentBlockEntity be) {
            if (be.mayManage(serverPlayer)) {
                // The client menu reads the position back to find its block entity.
                serverPlayer.openMenu(new SimpleMenuProvider((id, inventory, p) -> menu(id, inventory, be),
                        Component.translatable("block.tycoonretail." + this.name)), buf -> buf.writeBlockPos(pos));
            } else {
                refuse(serverPlayer);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /** The stranger's answer at an owned shelf, cabinet or rack. */
    static void refuse(Player player) {
        player.displayClientMessage(Component.translatable("tycoonretail.store.cashier.status.not_owner"), true);
    }

    /** Drops the goods when the block goes; the block item itself comes from the loot table. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CompartmentBlockEntity be) {
            drop(level, pos, be.clearAll());
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    static void drop(Level level, BlockPos pos, List<ItemStack> stacks) {
        for (ItemStack stack : stacks) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        StoreTooltips.add(tooltip, this.name, this.lines);
    }
}
