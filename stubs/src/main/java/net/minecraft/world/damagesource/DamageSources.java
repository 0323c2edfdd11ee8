// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources (the game can't be had here).
package net.minecraft.world.damagesource;

public class DamageSources {
    public DamageSource generic() {
        return new DamageSource();
    }
}
