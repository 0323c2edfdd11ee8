// Stand-in for Minecraft's net.minecraft.resources.ResourceKey (the game can't be had here).
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** The id of an object in a registry, or of a registry. */
public record ResourceKey<T>(ResourceLocation location) {
    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(location);
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new ResourceKey<>(location);
    }
}
