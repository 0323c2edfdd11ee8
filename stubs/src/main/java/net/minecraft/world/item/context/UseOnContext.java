// Stand-in for Minecraft's net.minecraft.world.item.context.UseOnContext (the game can't be had here).
package net.minecraft.world.item.context;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/** A player using the item in a hand on a block face. */
public class UseOnContext {
    private final Player player;
    private final ItemStack itemStack;
    private final BlockHitResult hitResult;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
        this(player, player.getItemInHand(hand), hitResult);
    }

    protected UseOnContext(Player player, ItemStack itemStack, BlockHitResult hitResult) {
        this.player = player;
        this.itemStack = itemStack;
        this.hitResult = hitResult;
    }

    protected final BlockHitResult getHitResult() {
        return hitResult;
    }

    public BlockPos getClickedPos() {
        return hitResult.getBlockPos();
    }

    public Direction getClickedFace() {
        return hitResult.getDirection();
    }

    public ItemStack getItemInHand() {
        return itemStack;
    }

    public Player getPlayer() {
        return player;
    }

    public Level getLevel() {
        return player.level();
    }

    /** The horizontal direction the player looks in, from its yaw (0 south, 90 west, 180 north, 270 east). */
    public Direction getHorizontalDirection() {
        return List.of(Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST)
                .get(Math.floorMod(Math.round(player.getYRot() / 90), 4));
    }
}
