/*
 * Gives each stop block its own CustomerSpawnBlockEntity, which runs a tick on the server and
 * takes the placer's UUID as owner. A click on the server shows the stop's status() line in the
 * action bar. When status() returns null, the click shows the no_sign message with range() as its
 * argument instead. The tooltip comes from StoreTooltips under the customer_spawn id.
 */
package com.obnerel.tycoonretail.store;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The bus stop: customers for its owner's nearest shop get off here. A click tells which shop it
 * serves and how busy that is.
 */
public class CustomerSpawnBlock extends Block implements EntityBlock {

    public CustomerSpawnBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // getTicker casts every block entity of this block to CustomerSpawnBlockEntity, so this
        // must stay the type created here.
        return new CustomerSpawnBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker, so the stop's periodic work runs only on the server.
        return level.isClientSide ? null : (l, pos, s, be) -> ((CustomerSpawnBlockEntity) be).serverTick();
    }

    /** Whoever places a stop owns it, so it serves only their shops. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // A null placer, or a missing block entity, leaves the stop with no owner.
        if (placer != null && level.getBlockEntity(pos) instanceof CustomerSpawnBlockEntity stop) {
            stop.setOwner(placer.getUUID());
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Only the server builds and sends the message, so the player sees it once.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof CustomerSpawnBlockEntity stop) {
            Component status = stop.status();
            // A null status falls back to the no_sign key, filled with the range the stop
            // searches.
            player.displayClientMessage(status != null ? status
                    : Component.translatable("tycoonretail.store.stop.no_sign", CustomerSpawnBlockEntity.range()), true);
        }
        // Both sides answer SUCCESS, even when no block entity is found, so the click is used up
        // either way.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Two tooltip lines are read under customer_spawn.
        StoreTooltips.add(tooltip, "customer_spawn", 2);
    }
}
