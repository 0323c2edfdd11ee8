// Stand-in for Minecraft's net.minecraft.ChatFormatting (the game can't be had here).
package net.minecraft;

/** Text colours and the bold format. */
public enum ChatFormatting {
    DARK_GREEN,
    GOLD,
    GRAY,
    DARK_GRAY,
    GREEN,
    RED,
    YELLOW,
    BOLD
}
