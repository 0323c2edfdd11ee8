// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlags (the game can't be had here).
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet DEFAULT_FLAGS = new FeatureFlagSet();

    private FeatureFlags() {
    }
}
