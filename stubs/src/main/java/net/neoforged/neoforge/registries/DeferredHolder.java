// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder (NeoForge can't be had here).
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** An object a DeferredRegister will create; get() gives it once its registry has been filled. */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    protected DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return value;
    }

    public ResourceLocation getId() {
        return id;
    }
}
