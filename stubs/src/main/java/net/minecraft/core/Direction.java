// Stand-in for Minecraft's net.minecraft.core.Direction (the game can't be had here).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

/** The six faces, in vanilla order; y rotation SOUTH 0, WEST 90, NORTH 180, EAST 270. */
public enum Direction {
    DOWN(0, -1, 0, 0),
    UP(0, 1, 0, 0),
    NORTH(0, 0, -1, 180),
    SOUTH(0, 0, 1, 0),
    WEST(-1, 0, 0, 90),
    EAST(1, 0, 0, 270);

    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final float yRot;

    Direction(int stepX, int stepY, int stepZ, float yRot) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.yRot = yRot;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    /**
     * For DOWN and UP this stub gives 0, while Minecraft's Direction gives 270 for both vertical
     * directions.
     */
    public float toYRot() {
        return yRot;
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** Seen from above: NORTH, EAST, SOUTH, WEST and round. */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("no horizontal turn of " + this);
        };
    }

    public Direction getCounterClockWise() {
        return getClockWise().getOpposite();
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL;

        @Override
        public Iterator<Direction> iterator() {
            return List.of(NORTH, EAST, SOUTH, WEST).iterator();
        }
    }
}
