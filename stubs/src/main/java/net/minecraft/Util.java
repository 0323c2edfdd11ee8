// Stand-in for Minecraft's net.minecraft.Util (the game can't be had here).
package net.minecraft;

import java.util.Collections;
import java.util.List;

import net.minecraft.util.RandomSource;

public final class Util {
    private Util() {
    }

    /** Shuffles in place (Fisher-Yates). */
    public static <T> void shuffle(List<T> list, RandomSource random) {
        for (int i = list.size(); i > 1; i--) {
            Collections.swap(list, i - 1, random.nextInt(i));
        }
    }
}
