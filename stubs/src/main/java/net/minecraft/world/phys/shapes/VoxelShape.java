// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape (the game can't be had here).
package net.minecraft.world.phys.shapes;

import javax.annotation.Nullable;

import net.minecraft.world.phys.AABB;

/** A block's shape: one box within the unit cube, or none for the empty shape. */
public final class VoxelShape {
    @Nullable
    private final AABB box;

    VoxelShape(@Nullable AABB box) {
        this.box = box;
    }

    public boolean isEmpty() {
        return box == null;
    }

    /** Whether the box fills the whole block. */
    public boolean isFullBlock() {
        return box != null && box.minX <= 0 && box.minY <= 0 && box.minZ <= 0 && box.maxX >= 1 && box.maxY >= 1 && box.maxZ >= 1;
    }
}
