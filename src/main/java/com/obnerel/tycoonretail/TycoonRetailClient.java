/*
 * Loaded only on the physical client. It exposes NeoForge's generic configuration screen as the
 * mod's config screen and binds client visuals to types registered by the common side. Three block
 * entity types get renderers, and three menu types get screens. The shelf and the cabinet share
 * one screen class and differ only by a boolean flag.
 */
package com.obnerel.tycoonretail;

import com.obnerel.tycoonretail.registry.ModBlockEntities;
import com.obnerel.tycoonretail.registry.ModMenus;
import com.obnerel.tycoonretail.store.client.CompartmentScreen;
import com.obnerel.tycoonretail.store.client.GlassCabinetRenderer;
import com.obnerel.tycoonretail.store.client.GoodsShelfRenderer;
import com.obnerel.tycoonretail.store.client.StockRoomSignRenderer;
import com.obnerel.tycoonretail.store.client.StorageRackScreen;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/** Client-only wiring: config screen, block entity renderers and menu screens. */
@Mod(value = TycoonRetail.MODID, dist = Dist.CLIENT)
public class TycoonRetailClient {
    public TycoonRetailClient(ModContainer container) {
        // `ConfigurationScreen::new` builds the screen from this container's registered configs
        // when the mods list asks for one.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    @EventBusSubscriber(modid = TycoonRetail.MODID, value = Dist.CLIENT)
    public static class ClientModBusEvents {
        @SubscribeEvent
        static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // Storage racks get no renderer here, only a screen.
            event.registerBlockEntityRenderer(ModBlockEntities.GOODS_SHELF.get(),
                    GoodsShelfRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.GLASS_CABINET.get(),
                    GlassCabinetRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.STOCK_ROOM_SIGN.get(),
                    StockRoomSignRenderer::new);
        }

        @SubscribeEvent
        static void onRegisterScreens(RegisterMenuScreensEvent event) {
            // Goods shelf and glass cabinet use the same screen. The last argument is false for
            // the shelf and true for the cabinet.
            event.register(ModMenus.GOODS_SHELF.get(),
                    (m, inv, t) -> new CompartmentScreen<>(m, inv, t, false));
            event.register(ModMenus.GLASS_CABINET.get(),
                    (m, inv, t) -> new CompartmentScreen<>(m, inv, t, true));
            event.register(ModMenus.STORAGE_RACK.get(),
                    (m, inv, t) -> new StorageRackScreen(m, inv, t));
        }
    }
}
