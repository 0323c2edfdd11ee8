/*
 * Registers the mod's three menu types under the tycoonretail namespace through a DeferredRegister
 * that register attaches to the mod event bus.
 */
package com.obnerel.tycoonretail.registry;

import com.obnerel.tycoonretail.store.GlassCabinetMenu;
import com.obnerel.tycoonretail.store.GoodsShelfMenu;
import com.obnerel.tycoonretail.store.StorageRackMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {

    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "tycoonretail");

    /**
     * IMenuTypeExtension.create takes a factory that also receives a buffer, so these menus read
     * extra data sent when they are opened.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<GoodsShelfMenu>> GOODS_SHELF = MENUS.register(
            "goods_shelf", () -> IMenuTypeExtension.create(GoodsShelfMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<GlassCabinetMenu>> GLASS_CABINET = MENUS.register(
            "glass_cabinet", () -> IMenuTypeExtension.create(GlassCabinetMenu::new));

    /** The storage rack menu, registered the vanilla way without extra open data. */
    public static final DeferredHolder<MenuType<?>, MenuType<StorageRackMenu>> STORAGE_RACK = MENUS.register(
            "storage_rack", () -> new MenuType<>(StorageRackMenu::new, FeatureFlags.DEFAULT_FLAGS));

    private ModMenus() {}

    /**
     * Call once during mod construction so the holders are bound before any menu is opened.
     */
    public static void register(IEventBus modEventBus) {
        MENUS.register(modEventBus);
    }
}
