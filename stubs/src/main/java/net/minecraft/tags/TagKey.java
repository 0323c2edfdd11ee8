// Stand-in for Minecraft's net.minecraft.tags.TagKey (the game can't be had here).
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A named tag of a registry, e.g. the blocks listed in data/ns/tags/block/path.json. */
public record TagKey<T>(ResourceLocation location) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(location);
    }
}
