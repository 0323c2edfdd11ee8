// Stand-in for Minecraft's net.minecraft.resources.ResourceKey (the game can't be had here).
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** The id of an object in a registry (for a registry's own key, the registry is minecraft:root). */
public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
    private static final ResourceLocation ROOT = ResourceLocation.fromNamespaceAndPath("minecraft", "root");

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(ROOT, location);
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new ResourceKey<>(registry.location(), location);
    }
}
