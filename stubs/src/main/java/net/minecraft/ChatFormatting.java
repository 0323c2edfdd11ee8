// Stand-in for Minecraft's net.minecraft.ChatFormatting (the game can't be had here).
package net.minecraft;

import javax.annotation.Nullable;

/** Text colours (with their RGB) and the bold format. */
public enum ChatFormatting {
    DARK_GREEN(0x00AA00),
    GOLD(0xFFAA00),
    GRAY(0xAAAAAA),
    DARK_GRAY(0x555555),
    GREEN(0x55FF55),
    RED(0xFF5555),
    YELLOW(0xFFFF55),
    BOLD(null);

    @Nullable
    private final Integer color;

    ChatFormatting(@Nullable Integer color) {
        this.color = color;
    }

    /** The RGB colour, null for a format such as BOLD. */
    @Nullable
    public Integer getColor() {
        return color;
    }
}
