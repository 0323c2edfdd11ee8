// Stand-in for Minecraft's net.minecraft.world.ItemInteractionResult (the game can't be had here).
package net.minecraft.world;

public enum ItemInteractionResult {
    SUCCESS,
    CONSUME,
    PASS_TO_DEFAULT_BLOCK_INTERACTION
}
