// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent (the game can't be had here).
package net.minecraft.sounds;

/** A sound; nothing here plays one. */
public final class SoundEvent {
}
