// Stand-in for Minecraft's net.minecraft.world.inventory.ClickType (the game can't be had here).
package net.minecraft.world.inventory;

/** The kinds of slot click a menu handles. */
public enum ClickType {
    PICKUP,
    QUICK_MOVE,
    SWAP,
    THROW
}
