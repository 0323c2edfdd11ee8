// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.SlabType (the game can't be had here).
package net.minecraft.world.level.block.state.properties;

public enum SlabType {
    DOUBLE
}
