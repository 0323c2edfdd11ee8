// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec (NeoForge can't be had here).
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.IConfigSpec;

/** A config's entries in the order they were defined; each answers its default until a file is loaded. */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** Every entry, in definition order, for the loader and the config screen. */
    public List<ConfigValue<?>> getValues() {
        return values;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /** Comment lines for the file NeoForge writes; no file is written here. */
        public Builder comment(String... lines) {
            return this;
        }

        public IntValue defineInRange(String path, int def, int min, int max) {
            return add(new IntValue(path, def, min, max));
        }

        public DoubleValue defineInRange(String path, double def, double min, double max) {
            return add(new DoubleValue(path, def, min, max));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    /** One entry: a dotted path ("store.maxQueue"), its default and range. */
    public static class ConfigValue<T extends Comparable<T>> {
        private final String path;
        private final T def;
        private final T min;
        private final T max;
        private T value;

        ConfigValue(String path, T def, T min, T max) {
            this.path = path;
            this.def = def;
            this.min = min;
            this.max = max;
            this.value = def;
        }

        public String getPath() {
            return path;
        }

        public T get() {
            return value;
        }

        /** A value outside the range falls back to the default, as a corrected config file does. */
        public void set(T value) {
            this.value = value.compareTo(min) < 0 || value.compareTo(max) > 0 ? def : value;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int def, int min, int max) {
            super(path, def, min, max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double def, double min, double max) {
            super(path, def, min, max);
        }
    }
}
