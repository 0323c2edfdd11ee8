/*
 * Sets up the mod on both client and server. The constructor hands each deferred register to the
 * mod event bus, so blocks, block entities, menus and the creative tab are created when the
 * registry events fire. It then adds listeners for store networking and for item-handler
 * capabilities, and registers the common config. The tab's icon and item list are lambdas, so
 * their `.get()` calls run only after the item registry has been filled.
 */
package com.obnerel.tycoonretail;

import com.mojang.logging.LogUtils;
import com.obnerel.tycoonretail.registry.ModBlockEntities;
import com.obnerel.tycoonretail.registry.ModBlocks;
import com.obnerel.tycoonretail.registry.ModMenus;
import com.obnerel.tycoonretail.store.StoreNetwork;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(TycoonRetail.MODID)
public class TycoonRetail {
    public static final String MODID = "tycoonretail";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Holds tab entries until the bus fires the creative-tab registry event; nothing inside exists
     * before that.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB =
            CREATIVE_MODE_TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.tycoonretail"))
                    // placed after the Combat tab
                    .withTabsBefore(CreativeModeTabs.COMBAT)
                    .icon(() -> ModBlocks.REGISTER_ITEM.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // Items show in the tab in the order they are accepted here.
                        output.accept(ModBlocks.SHOP_SIGN_ITEM.get());
                        output.accept(ModBlocks.REGISTER_ITEM.get());
                        output.accept(ModBlocks.CUSTOMER_SPAWN_ITEM.get());
                        output.accept(ModBlocks.GOODS_SHELF_ITEM.get());
                        output.accept(ModBlocks.GLASS_CABINET_ITEM.get());
                        output.accept(ModBlocks.STORE_MANAGER_ITEM.get());
                        output.accept(ModBlocks.STORE_RATING_TERMINAL_ITEM.get());
                        output.accept(ModBlocks.STORAGE_RACK_ITEM.get());
                        output.accept(ModBlocks.STOCK_ROOM_SIGN_ITEM.get());
                    })
                    .build());

    /**
     * The loader passes in this mod's own event bus and container. All later wiring goes through
     * them.
     */
    public TycoonRetail(IEventBus modEventBus, ModContainer modContainer) {
        // Blocks register before block entities and menus, but all the registers add their entries
        // during the same registry phase, so holders are only resolved later.
        ModBlocks.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModMenus.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);

        // The event type is taken from the parameter of `StoreNetwork.register`.
        modEventBus.addListener(StoreNetwork::register);

        // Storage racks answer item-handler queries with their insert-only
        // handler.
        modEventBus.addListener(RegisterCapabilitiesEvent.class, event ->
                event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                        ModBlockEntities.STORAGE_RACK.get(),
                        (be, side) -> be.insertOnly()));

        // The COMMON type loads this spec on both physical sides.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        LOGGER.info("{} loaded", TycoonRetail.MODID);
    }
}
