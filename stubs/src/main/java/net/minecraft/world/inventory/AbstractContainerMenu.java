// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu (the game can't be had here).
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Slots over containers and the stack on the cursor, moved by clicks as in the game. */
public abstract class AbstractContainerMenu {
    /** The slot id of a click outside the window. */
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected static void checkContainerSize(Container container, int minSize) {
        if (container.getContainerSize() < minSize) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + minSize);
        }
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    /** On the server, a stack left on the cursor goes into the inventory; what does not fit is dropped. */
    public void removed(Player player) {
        if (player instanceof ServerPlayer && !carried.isEmpty()) {
            drop(player, player.getInventory().addItem(carried));
            carried = ItemStack.EMPTY;
        }
    }

    /**
     * PICKUP: button 0 takes, places, merges or swaps the whole stack, button 1 takes half or places one; outside the
     * window it drops the cursor stack (or one). QUICK_MOVE repeats quickMoveStack while it moves the slot's item.
     * THROW drops one (button 0) or the stack from the slot. SWAP exchanges the slot with hotbar slot {@code button}.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty()) {
                drop(player, button == 0 ? carried : carried.split(1));
                if (button == 0) {
                    carried = ItemStack.EMPTY;
                }
            }
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack here = slot.getItem();
        if (clickType == ClickType.QUICK_MOVE) {
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && slot.getItem().is(moved.getItem())) {
                moved = quickMoveStack(player, slotId);
            }
            return;
        }
        if (clickType == ClickType.THROW) {
            if (carried.isEmpty() && !here.isEmpty()) {
                drop(player, slot.remove(button == 0 ? 1 : here.getCount()));
            }
            return;
        }
        if (clickType == ClickType.SWAP) {
            Inventory inventory = player.getInventory();
            ItemStack held = inventory.getItem(button);
            if (!held.isEmpty() && !slot.mayPlace(held)) {
                return;
            }
            if (held.getCount() > slot.getMaxStackSize(held)) {
                slot.setByPlayer(held.split(slot.getMaxStackSize(held)));
                drop(player, inventory.addItem(here));
            } else {
                inventory.setItem(button, here);
                slot.setByPlayer(held);
            }
            return;
        }
        if (here.isEmpty()) {
            place(slot, button == 0 ? carried.getCount() : 1);
        } else if (carried.isEmpty()) {
            carried = slot.remove(button == 0 ? here.getCount() : (here.getCount() + 1) / 2);
        } else if (slot.mayPlace(carried)) {
            if (ItemStack.isSameItemSameComponents(carried, here)) {
                place(slot, button == 0 ? carried.getCount() : 1);
            } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                slot.setByPlayer(carried);
                carried = here;
            }
        } else if (ItemStack.isSameItemSameComponents(carried, here) && carried.getCount() < carried.getMaxStackSize()) {
            carried.grow(slot.remove(carried.getMaxStackSize() - carried.getCount()).getCount());
        }
        slot.setChanged();
    }

    /** Throws the stack from the player's eyes, as an item entity. */
    private static void drop(Player player, ItemStack stack) {
        if (!stack.isEmpty()) {
            player.level().addFreshEntity(new ItemEntity(player.level(), player.getX(), player.getY() + 1.32, player.getZ(), stack));
        }
    }

    /** Puts up to {@code n} of the cursor stack into the slot, as far as it may take them. */
    private void place(Slot slot, int n) {
        ItemStack here = slot.getItem();
        if (carried.isEmpty() || !slot.mayPlace(carried)) {
            return;
        }
        int k = Math.min(n, slot.getMaxStackSize(carried) - here.getCount());
        if (k <= 0) {
            return;
        }
        if (here.isEmpty()) {
            slot.setByPlayer(carried.split(k));
        } else {
            carried.shrink(k);
            here.grow(k);
            slot.setByPlayer(here);
        }
    }

    /**
     * Merges the stack into matching stacks of slots start..end-1 (from the end when reverse), then puts the rest
     * into the first empty slot that may take it; true when anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = slots.get(i);
            ItemStack here = slot.getItem();
            int max = slot.getMaxStackSize(here);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here) && here.getCount() < max) {
                int k = Math.min(stack.getCount(), max - here.getCount());
                stack.shrink(k);
                here.grow(k);
                slot.setChanged();
                moved = true;
            }
        }
        for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = slots.get(i);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                return true;
            }
        }
        return moved;
    }
}
