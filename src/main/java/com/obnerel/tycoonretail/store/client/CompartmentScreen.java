package com.obnerel.tycoonretail.store.client;

import com.obnerel.tycoonretail.store.CompartmentMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The compartments of a shelf (2x2) or a glass cabinet (2x3) above the player's inventory, laid out
 * from {@link CompartmentMenu}. An empty compartment that keeps its label shows the labelled product
 * as a ghost; its tooltip names the label and tells that an empty-handed click frees it.
 */
public class CompartmentScreen<M extends CompartmentMenu> extends AbstractContainerScreen<M> {
    private static final int PANEL = 0xFFC6C6C6, LIGHT = 0xFFFFFFFF, SHADOW = 0xFF555555;
    // The front behind the grid: a wooden back with a board under each row, or glass in a steel frame.
    private static final int WOOD = 0xFF9C7A4E, BOARD = 0xFF6B4F2E, GLASS = 0xFFCFE6EC, STEEL = 0xFF7D8E96;
    /** Laid over a ghost item, as vanilla greys out a slot's placeholder. */
    private static final int GHOST = 0xA08B8B8B;

    private final boolean cabinet;

    public CompartmentScreen(M menu, Inventory inventory, Component title, boolean cabinet) {
        super(menu, inventory, title);
        this.cabinet = cabinet;
        imageWidth = CompartmentMenu.WIDTH;
        imageHeight = menu.height();
        // Twelve pixels above the inventory rows, as in the vanilla container screens.
        inventoryLabelY = menu.invY() - 12;
    }

    private int compartments() {
        return menu.columns() * menu.rows();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        panel(g, leftPos, topPos, imageWidth, imageHeight);
        int last = compartments() - 1;
        int x1 = leftPos + CompartmentMenu.GRID_X - 8, x2 = leftPos + menu.slotX(last) + 16 + 8;
        int y1 = topPos + CompartmentMenu.GRID_Y - 3, y2 = topPos + menu.slotY(last) + 16 + 3;
        g.fill(x1, y1, x2, y2, cabinet ? STEEL : BOARD);
        g.fill(x1 + 2, y1 + 2, x2 - 2, y2 - 2, cabinet ? GLASS : WOOD);
        if (!cabinet) {
            for (int row = 0; row < menu.rows(); row++) {
                int y = topPos + menu.slotY(row * menu.columns()) + 17;
                g.fill(x1 + 2, y, x2 - 2, y + 2, BOARD);
            }
        }
        for (Slot slot : menu.slots) {
            slot(g, leftPos + slot.x, topPos + slot.y);
        }
        for (int i = 0; i <= last; i++) {
            ItemStack label = menu.labelSample(i);
            if (!menu.getSlot(i).hasItem() && !label.isEmpty()) {
                int x = leftPos + menu.slotX(i), y = topPos + menu.slotY(i);
                g.renderItem(label, x, y);
                g.fill(x, y, x + 16, y + 16, GHOST);
            }
        }
    }

    /** Over an empty labelled compartment: the label, and with an empty cursor how to free it. */
    @Override
    protected void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        int i = hoveredSlot == null ? -1 : hoveredSlot.index;
        ItemStack label = i >= 0 && i < compartments() && !hoveredSlot.hasItem() ? menu.labelSample(i) : ItemStack.EMPTY;
        if (label.isEmpty()) {
            super.renderTooltip(g, mouseX, mouseY);
            return;
        }
        List<Component> tip = new ArrayList<>();
        tip.add(Component.translatable("tycoonretail.store.label", Component.translatable(label.getItem().getDescriptionId())));
        if (menu.getCarried().isEmpty()) {
            tip.add(Component.translatable("tycoonretail.store.label.clear").withStyle(ChatFormatting.GRAY));
        }
        g.renderComponentTooltip(font, tip, mouseX, mouseY);
    }

    /** The store screens' panel: black outline, grey face, light top/left and dark bottom/right bevel. */
    static void panel(GuiGraphics g, int left, int top, int w, int h) {
        g.fill(left, top, left + w, top + h, 0xFF000000);
        g.fill(left + 1, top + 1, left + w - 1, top + h - 1, PANEL);
        g.fill(left + 1, top + 1, left + w - 1, top + 2, LIGHT);
        g.fill(left + 1, top + 1, left + 2, top + h - 1, LIGHT);
        g.fill(left + 1, top + h - 2, left + w - 1, top + h - 1, SHADOW);
        g.fill(left + w - 2, top + 1, left + w - 1, top + h - 1, SHADOW);
    }

    /** A vanilla-looking sunken slot around the 16x16 item at (x, y). */
    static void slot(GuiGraphics g, int x, int y) {
        g.fill(x - 1, y - 1, x + 17, y + 17, 0xFF373737);
        g.fill(x, y, x + 17, y + 17, 0xFFFFFFFF);
        g.fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
    }
}
