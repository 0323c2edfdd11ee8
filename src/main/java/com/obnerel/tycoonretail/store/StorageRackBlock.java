/*
 * Places a plain, unrotated rack whose block entity takes the placer's UUID as owner. A managing
 * player's click opens a StorageRackMenu over the rack, and anyone else gets CompartmentBlock's
 * refusal line. Removal drops the contents through CompartmentBlock.drop. There is no ticker, so
 * the rack does work only when used or removed.
 */
package com.obnerel.tycoonretail.store;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The storage rack: 54 slots of goods kept out of the customers' sight, for its owner's stock room
 * and store. Breaking it drops what it holds.
 */
public class StorageRackBlock extends Block implements EntityBlock {

    /**
     * The rack has no state properties, so the inherited default state stands.
     */
    public StorageRackBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StorageRackBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // A null placer or a missing block entity leaves the rack unowned.
        if (placer != null && level.getBlockEntity(pos) instanceof StorageRackBlockEntity rack) {
            rack.setOwner(placer.getUUID());
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Only the server opens the menu. Unlike CompartmentBlock, no position is written for the
        // client, whose rack menu starts from an empty container that menu sync fills.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof StorageRackBlockEntity rack) {
            if (rack.mayManage(serverPlayer)) {
                // The title is this block's own lang key.
                serverPlayer.openMenu(new SimpleMenuProvider((id, inventory, p) -> new StorageRackMenu(id, inventory, rack),
                        Component.translatable(getDescriptionId())));
            } else {
                CompartmentBlock.refuse(serverPlayer);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A change that keeps the same block, such as a state update, keeps the goods. clearAll
        // empties the rack and returns what it held, to be dropped here.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof StorageRackBlockEntity rack) {
            CompartmentBlock.drop(level, pos, rack.clearAll());
        }
        // super runs last, so the block entity can still be read above.
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Two tooltip lines are read under storage_rack.
        StoreTooltips.add(tooltip, "storage_rack", 2);
    }
}
