// Stand-in for Minecraft's net.minecraft.network.chat.ComponentContents (the game can't be had here).
package net.minecraft.network.chat;

/** What a component says before its siblings: a literal or a translation. */
public interface ComponentContents {
    /** The text as shown in the current language. */
    String getString();
}
