// Stand-in for Minecraft's net.minecraft.core.Position (the game can't be had here).
package net.minecraft.core;

/** A point in the world. */
public interface Position {
    double x();

    double y();

    double z();
}
