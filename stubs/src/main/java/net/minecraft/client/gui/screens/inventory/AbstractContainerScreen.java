// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.AbstractContainerScreen (the game can't be had here).
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A screen over a menu: its slots drawn where the menu puts them, a click on a slot sent to the menu as
 * {@code clicked} (left/right button, Shift for QUICK_MOVE, outside the window -999). When the menu's server side runs in this
 * process (the player's open menu with the same id) clicks go to it, and this menu is refreshed from it
 * before each frame, as the game's sync does.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected int imageWidth = 176;
    protected int imageHeight;
    protected int leftPos;
    protected int topPos;
    protected int inventoryLabelY;
    protected final T menu;
    @Nullable
    protected Slot hoveredSlot;
    /** Whether this menu has been refreshed from a server side, so its cursor stack is only a copy. */
    private boolean mirrored;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Nullable
    private AbstractContainerMenu serverMenu() {
        AbstractContainerMenu open = minecraft.player.containerMenu;
        return open != null && open != menu && open.containerId == menu.containerId ? open : null;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        AbstractContainerMenu server = serverMenu();
        if (server != null) {
            for (int i = 0; i < menu.slots.size(); i++) {
                Slot from = server.getSlot(i);
                if (menu.getSlot(i).container != from.container) {
                    menu.getSlot(i).set(from.getItem().copy());
                }
            }
            menu.setCarried(server.getCarried().copy());
            mirrored = true;
        }
        super.render(g, mouseX, mouseY, partialTick);
        g.pose().pushPose();
        g.pose().translate(leftPos, topPos, 0);
        hoveredSlot = findSlot(mouseX, mouseY);
        for (Slot slot : menu.slots) {
            g.renderItem(slot.getItem(), slot.x, slot.y);
            g.renderItemDecorations(font, slot.getItem(), slot.x, slot.y);
        }
        if (hoveredSlot != null) {
            g.fill(hoveredSlot.x, hoveredSlot.y, hoveredSlot.x + 16, hoveredSlot.y + 16, 0x80FFFFFF);
        }
        g.drawString(font, title, 8, 6, 0x404040, false);
        g.drawString(font, Component.translatable("container.inventory"), 8, inventoryLabelY, 0x404040, false);
        g.renderItem(menu.getCarried(), mouseX - leftPos - 8, mouseY - topPos - 8);
        g.renderItemDecorations(font, menu.getCarried(), mouseX - leftPos - 8, mouseY - topPos - 8);
        g.pose().popPose();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        renderBg(g, partialTick, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY);

    /** The hovered item's name, when the cursor holds nothing. */
    protected void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        if (menu.getCarried().isEmpty() && hoveredSlot != null && hoveredSlot.hasItem()) {
            ItemStack stack = hoveredSlot.getItem();
            g.renderComponentTooltip(font, List.of(Component.translatable(stack.getItem().getDescriptionId())), mouseX, mouseY);
        }
    }

    @Nullable
    private Slot findSlot(double mouseX, double mouseY) {
        double x = mouseX - leftPos;
        double y = mouseY - topPos;
        for (Slot slot : menu.slots) {
            if (x >= slot.x - 1 && x < slot.x + 17 && y >= slot.y - 1 && y < slot.y + 17) {
                return slot;
            }
        }
        return null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        Slot slot = findSlot(mouseX, mouseY);
        boolean outside = mouseX < leftPos || mouseY < topPos || mouseX >= leftPos + imageWidth || mouseY >= topPos + imageHeight;
        if (slot != null || outside) {
            int slotId = slot != null ? slot.index : AbstractContainerMenu.SLOT_CLICKED_OUTSIDE;
            ClickType type = slot != null && hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP;
            AbstractContainerMenu server = serverMenu();
            (server != null ? server : menu).clicked(slotId, button, type, minecraft.player);
        }
        return true;
    }

    /** Closing the screen closes the menu, on the server side too when it runs here. */
    @Override
    public void removed() {
        if (mirrored) {
            menu.setCarried(ItemStack.EMPTY);
        }
        AbstractContainerMenu server = serverMenu();
        if (server != null) {
            server.removed(minecraft.player);
            minecraft.player.containerMenu = null;
        }
        menu.removed(minecraft.player);
    }
}
