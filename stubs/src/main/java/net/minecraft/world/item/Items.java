// Stand-in for Minecraft's net.minecraft.world.item.Items (the game can't be had here).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla items the mod and its tests use, registered as minecraft:<name>. */
public class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item APPLE = register("apple", new Item.Properties());
    public static final Item BREAD = register("bread", new Item.Properties());
    public static final Item CLOCK = register("clock", new Item.Properties());
    public static final Item COMPASS = register("compass", new Item.Properties());
    public static final Item SPYGLASS = register("spyglass", new Item.Properties().stacksTo(1));
    public static final Item PAPER = register("paper", new Item.Properties());
    public static final Item BOOK = register("book", new Item.Properties());
    public static final Item EMERALD = register("emerald", new Item.Properties());
    public static final Item GOLD_INGOT = register("gold_ingot", new Item.Properties());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item FEATHER = register("feather", new Item.Properties());
    public static final Item STICK = register("stick", new Item.Properties());
    public static final Item NAUTILUS_SHELL = register("nautilus_shell", new Item.Properties());

    /**
     * Each item is made as a plain Item with only a stack size, so apple and bread are not food,
     * and compass and spyglass lack the game's own behaviour.
     */
    private static Item register(String name, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), new Item(properties));
    }
}
