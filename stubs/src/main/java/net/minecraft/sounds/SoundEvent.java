// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent (the game can't be had here).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
}
