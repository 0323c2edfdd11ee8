// Stand-in for Mojang's com.mojang.math.Axis (the game can't be had here).
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis; YP turns about +Y. */
@FunctionalInterface
public interface Axis {
    Axis YP = degrees -> new Quaternionf().rotationY((float) Math.toRadians(degrees));

    Quaternionf rotationDegrees(float degrees);
}
