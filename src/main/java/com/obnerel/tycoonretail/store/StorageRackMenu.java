package com.obnerel.tycoonretail.store;

import com.obnerel.tycoonretail.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The rack's menu: its 54 goods-only slots in 9 x 6, like a large chest, then the player's 27 main
 * and 9 hotbar slots.
 */
public class StorageRackMenu extends AbstractContainerMenu {
    private static final int SIZE = StorageRackBlockEntity.SIZE;
    /** Player inventory top: below the six rows and a gap, as in a large chest. */
    private static final int INV_Y = 18 + StorageRackBlockEntity.ROWS * 18 + 13;

    private final Container rack;

    /** Client side: an empty container that menu sync fills. */
    public StorageRackMenu(int id, Inventory inventory) {
        this(id, inventory, new SimpleContainer(SIZE));
    }

    /** Server side: the rack's own container, which keeps strangers out. */
    public StorageRackMenu(int id, Inventory inventory, StorageRackBlockEntity rack) {
        this(id, inventory, rack.container());
    }

    private StorageRackMenu(int id, Inventory inventory, Container rack) {
        super(ModMenus.STORAGE_RACK.get(), id);
        this.rack = rack;
        rack.startOpen(inventory.player);
        for (int i = 0; i < SIZE; i++) {
            addSlot(new Slot(rack, i, 8 + i % 9 * 18, 18 + i / 9 * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // Plain slots ignore the container's own test; the client's container has none.
                    return CompartmentBlockEntity.isGoods(stack);
                }
            });
        }
        for (int i = 0; i < 27; i++) {
            // Inventory indexes 9 to 35 are the main rows, 0 to 8 the hotbar.
            addSlot(new Slot(inventory, i + 9, 8 + i % 9 * 18, INV_Y + i / 9 * 18));
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(inventory, i, 8 + i * 18, INV_Y + 58));
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return this.rack.stillValid(player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        this.rack.stopOpen(player);
    }

    /** Shift-click: rack to inventory, hotbar end first; inventory to rack, goods only. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        final Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        final ItemStack stack = slot.getItem();
        final ItemStack before = stack.copy();
        final boolean moved = index < SIZE
                ? moveItemStackTo(stack, SIZE, SIZE + 36, true)
                : moveItemStackTo(stack, 0, SIZE, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return before;
    }
}
