// Stand-in for Minecraft's net.minecraft.world.item.TooltipFlag (the game can't be had here).
package net.minecraft.world.item;

/** Whether advanced tooltips (F3+H) are on; nothing here asks. */
public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {
    };
}
