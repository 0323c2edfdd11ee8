// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode (the game can't be had here).
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The server's side of a player's clicks: a right-click on a block. */
public class ServerPlayerGameMode {
    /** The block takes the held item; when it passes, the main hand uses the block; else the item is used on it. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockState state = level.getBlockState(hit.getBlockPos());
        ItemInteractionResult result = state.useItemOn(stack, level, player, hand, hit);
        if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
            InteractionResult used = state.useWithoutItem(level, player, hit);
            if (used == InteractionResult.SUCCESS || used == InteractionResult.CONSUME) {
                return used;
            }
        } else if (result == ItemInteractionResult.SUCCESS || result == ItemInteractionResult.CONSUME) {
            return InteractionResult.valueOf(result.name());
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(player, hand, hit));
    }
}
