// Stand-in for Minecraft's net.minecraft.network.chat.contents.PlainTextContents (the game can't be had here).
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

/** A literal text. */
public record PlainTextContents(String text) implements ComponentContents {
    @Override
    public String getString() {
        return text;
    }
}
