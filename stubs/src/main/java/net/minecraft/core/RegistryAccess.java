// Stand-in for Minecraft's net.minecraft.core.RegistryAccess (the game can't be had here).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
