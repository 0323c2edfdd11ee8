// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.DoubleBlockHalf (the game can't be had here).
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    LOWER,
    UPPER
}
