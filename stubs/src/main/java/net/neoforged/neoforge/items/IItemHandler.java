// Stand-in for NeoForge's net.neoforged.neoforge.items.IItemHandler (NeoForge can't be had here).
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

/** Slots as pipes and hoppers see them. */
public interface IItemHandler {
    int getSlots();

    /** Puts as much of stack into the slot as fits; returns the rest. Simulating changes nothing. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    /** Takes up to amount from the slot; simulating changes nothing. */
    ItemStack extractItem(int slot, int amount, boolean simulate);
}
