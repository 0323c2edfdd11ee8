// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources (the game can't be had here).
package net.minecraft.world.damagesource;

public class DamageSources {
    private final DamageSource generic = new DamageSource("generic");

    public DamageSource generic() {
        return generic;
    }
}
