// Stand-in for Minecraft's net.minecraft.core.NonNullList (the game can't be had here).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;

/** A list of fixed size ({@link #withSize}) or a growing one ({@link #create}). */
public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;

    private NonNullList(List<E> list) {
        this.list = list;
    }

    public static <E> NonNullList<E> create() {
        return new NonNullList<>(new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    public static <E> NonNullList<E> withSize(int size, E fill) {
        E[] items = (E[]) new Object[size];
        Arrays.fill(items, fill);
        return new NonNullList<>(Arrays.asList(items));
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public E set(int index, E value) {
        return list.set(index, value);
    }

    @Override
    public void add(int index, E value) {
        list.add(index, value);
    }

    @Override
    public E remove(int index) {
        return list.remove(index);
    }

    @Override
    public int size() {
        return list.size();
    }
}
