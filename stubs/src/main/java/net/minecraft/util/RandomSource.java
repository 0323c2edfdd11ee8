// Stand-in for Minecraft's net.minecraft.util.RandomSource (the game can't be had here).
package net.minecraft.util;

import java.util.Random;

/** A random generator; the same seed gives the same numbers. */
public interface RandomSource {
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public float nextFloat() {
                return random.nextFloat();
            }

            @Override
            public double nextDouble() {
                return random.nextDouble();
            }
        };
    }

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();
}
