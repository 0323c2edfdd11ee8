// Stand-in for Minecraft's net.minecraft.world.item.ItemDisplayContext (the game can't be had here).
package net.minecraft.world.item;

/** How an item is being drawn; FIXED is an item shown on a block, as in an item frame. */
public enum ItemDisplayContext {
    FIXED
}
