// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape (the game can't be had here).
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

/** A block's shape as boxes within the unit cube; no boxes is the empty shape. */
public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /** Whether one part fills the whole block. */
    public boolean isFullBlock() {
        for (AABB b : boxes) {
            if (b.minX <= 0 && b.minY <= 0 && b.minZ <= 0 && b.maxX >= 1 && b.maxY >= 1 && b.maxZ >= 1) return true;
        }
        return false;
    }

    public List<AABB> toAabbs() {
        return boxes;
    }
}
