// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlagSet (the game can't be had here).
package net.minecraft.world.flag;

/** The experimental features a registered thing needs; none are told apart here. */
public final class FeatureFlagSet {
    FeatureFlagSet() {
    }
}
