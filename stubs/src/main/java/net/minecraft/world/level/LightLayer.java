// Stand-in for Minecraft's net.minecraft.world.level.LightLayer (the game can't be had here).
package net.minecraft.world.level;

public enum LightLayer {
    BLOCK
}
