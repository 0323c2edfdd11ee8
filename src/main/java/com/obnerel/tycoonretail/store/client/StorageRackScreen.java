package com.obnerel.tycoonretail.store.client;

import com.obnerel.tycoonretail.store.StorageRackMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** The storage rack's 9x6 slots over the player's inventory, the size of a vanilla large chest. */
public class StorageRackScreen extends AbstractContainerScreen<StorageRackMenu> {
    /** Six rows of 18 pixels plus the title, the inventory and the hotbar: 222. */
    private static final int HEIGHT = 114 + 6 * 18;

    public StorageRackScreen(StorageRackMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageHeight = HEIGHT;
        inventoryLabelY = HEIGHT - 94;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        CompartmentScreen.panel(g, leftPos, topPos, imageWidth, imageHeight);
        for (Slot slot : menu.slots) {
            CompartmentScreen.slot(g, leftPos + slot.x, topPos + slot.y);
        }
    }
}
