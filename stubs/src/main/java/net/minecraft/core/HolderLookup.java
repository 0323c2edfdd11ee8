// Stand-in for Minecraft's net.minecraft.core.HolderLookup (the game can't be had here).
package net.minecraft.core;

public interface HolderLookup {
    /** What saving and loading are handed; nothing here reads from it. */
    interface Provider {
    }
}
