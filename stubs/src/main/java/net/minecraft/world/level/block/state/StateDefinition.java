// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition (the game can't be had here).
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

/** Every combination of an owner's property values, one shared state object each. */
public class StateDefinition<O, S> {
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new LinkedHashMap<>();

    private StateDefinition(O owner, List<Property<?>> properties, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        List<Map<Property<?>, Comparable<?>>> all = List.of(Map.of());
        for (Property<?> property : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> values : all) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> more = new HashMap<>(values);
                    more.put(property, value);
                    next.add(Map.copyOf(more));
                }
            }
            all = next;
        }
        for (Map<Property<?>, Comparable<?>> values : all) states.put(values, factory.apply(owner, values));
    }

    /** The state with each property at its first value. */
    public S any() {
        return states.values().iterator().next();
    }

    /** The state with exactly these values. */
    S get(Map<Property<?>, Comparable<?>> values) {
        return states.get(values);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /**
         * A duplicate or badly named property is not rejected here, unlike Minecraft, which throws
         * IllegalArgumentException.
         */
        public Builder<O, S> add(Property<?>... more) {
            properties.addAll(List.of(more));
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
