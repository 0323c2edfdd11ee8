// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource (the game can't be had here).
package net.minecraft.world.damagesource;

/** What hurt an entity; nothing here tells sources apart. */
public final class DamageSource {
}
