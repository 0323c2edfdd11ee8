// Stand-in for Minecraft's net.minecraft.core.NonNullList (the game can't be had here).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;

/** A list filled to a size ({@link #withSize}) or an empty one ({@link #create}). */
public class NonNullList<E> extends ArrayList<E> {
    private NonNullList() {
    }

    public static <E> NonNullList<E> create() {
        return new NonNullList<>();
    }

    public static <E> NonNullList<E> withSize(int size, E fill) {
        NonNullList<E> list = create();
        list.addAll(Collections.nCopies(size, fill));
        return list;
    }
}
