// Stand-in for Minecraft's net.minecraft.world.level.LevelReader (the game can't be had here).
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
