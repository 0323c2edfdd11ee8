// Stand-in for Minecraft's net.minecraft.world.level.GameType (the game can't be had here).
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE
}
