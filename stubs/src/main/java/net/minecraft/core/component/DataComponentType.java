// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType (the game can't be had here).
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

/** One kind of value an item stack can carry, and how it is saved. */
public final class DataComponentType<T> {
    private final Function<T, Tag> save;
    private final Function<Tag, T> load;

    public DataComponentType(Function<T, Tag> save, Function<Tag, T> load) {
        this.save = save;
        this.load = load;
    }

    public Tag save(T value) {
        return save.apply(value);
    }

    public T load(Tag tag) {
        return load.apply(tag);
    }
}
