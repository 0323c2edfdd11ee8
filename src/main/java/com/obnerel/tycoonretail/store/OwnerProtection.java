/*
 * Cancels block breaking when a survival player who is not an operator tries to break an Owned
 * block they may not manage. The break handler defers to mayBreak, which checks the player's
 * rights first, then the block state, then the block entity.
 */
package com.obnerel.tycoonretail.store;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Keeps players from breaking owned blocks they may not manage. */
@EventBusSubscriber(modid = "tycoonretail")
public final class OwnerProtection {

    private OwnerProtection() {}

    /** Creative players and operators may break anything; others only what they may manage. */
    public static boolean mayBreak(LevelAccessor level, BlockPos pos, Player player) {
        if (player.isCreative() || player.hasPermissions(2)) {
            return true;
        }
        BlockState state = level.getBlockState(pos);
        // A block without a block entity cannot be Owned, so it is allowed without looking one up.
        if (!state.hasBlockEntity()) {
            return true;
        }
        BlockEntity be = level.getBlockEntity(pos);
        // Anything that is not Owned may be broken. Owned blocks follow mayManage: unowned, the
        // player's own, or operator.
        return !(be instanceof Owned owned) || owned.mayManage(player);
    }

    @SubscribeEvent
    static void onBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        // Events already canceled are left alone, and a break with no player passes through.
        if (event.isCanceled() || player == null || mayBreak(event.getLevel(), event.getPos(), player)) {
            return;
        }
        event.setCanceled(true);
        // The true flag shows the red refusal on the action bar rather than in chat.
        player.displayClientMessage(Component.translatable("tycoonretail.store.not_yours_break").withStyle(ChatFormatting.RED), true);
    }
}
