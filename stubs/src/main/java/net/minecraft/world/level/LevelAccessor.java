// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor (the game can't be had here).
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {
}
