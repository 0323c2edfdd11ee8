// Stand-in for Minecraft's net.minecraft.core.component.DataComponents (the game can't be had here).
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomModelData;

/** The components the mod sets, registered as minecraft:<name>. A custom name is saved as its plain text. */
public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            name -> new StringTag(name.getString()), tag -> Component.literal(((StringTag) tag).value()));
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = register("custom_model_data",
            data -> new NumericTag(data.value()), tag -> new CustomModelData(((NumericTag) tag).value().intValue()));

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name, Function<T, Tag> save, Function<Tag, T> load) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name),
                new DataComponentType<>(save, load));
    }
}
