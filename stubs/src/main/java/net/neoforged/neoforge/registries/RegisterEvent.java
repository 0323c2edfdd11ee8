// Stand-in for NeoForge's net.neoforged.neoforge.registries.RegisterEvent (NeoForge can't be had here).
package net.neoforged.neoforge.registries;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus once per registry, in BuiltInRegistries.all() order, to fill it. */
public class RegisterEvent extends Event implements IModBusEvent {
    private final Registry<?> registry;

    public RegisterEvent(Registry<?> registry) {
        this.registry = registry;
    }

    /** The registry being filled if it is the one the key names, else null. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> Registry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        return key.location().equals(registry.key().location()) ? (Registry<T>) registry : null;
    }
}
