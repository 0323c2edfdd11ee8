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

    public List<AABB> toAabbs() {
        return boxes;
    }

    /** The box around all parts; the shape must not be empty. */
    public AABB bounds() {
        AABB b = boxes.get(0);
        for (AABB a : boxes) {
            b = new AABB(Math.min(a.minX, b.minX), Math.min(a.minY, b.minY), Math.min(a.minZ, b.minZ),
                    Math.max(a.maxX, b.maxX), Math.max(a.maxY, b.maxY), Math.max(a.maxZ, b.maxZ));
        }
        return b;
    }
}
