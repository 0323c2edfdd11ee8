// Stand-in for Minecraft's net.minecraft.network.chat.Style (the game can't be had here).
package net.minecraft.network.chat;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

/** A component's colour and boldness; null means unset (inherited). */
public record Style(@Nullable ChatFormatting color, @Nullable Boolean bold) {
    public static final Style EMPTY = new Style(null, null);

    public Style withColor(ChatFormatting color) {
        return new Style(color, bold);
    }

    public Style withBold(Boolean bold) {
        return new Style(color, bold);
    }
}
