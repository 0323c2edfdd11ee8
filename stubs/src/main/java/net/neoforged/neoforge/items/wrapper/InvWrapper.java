// Stand-in for NeoForge's net.neoforged.neoforge.items.wrapper.InvWrapper (NeoForge can't be had here).
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/** A container's slots as an item handler; inserting honours canPlaceItem. */
public class InvWrapper implements IItemHandler {
    private final Container inv;

    public InvWrapper(Container inv) {
        this.inv = inv;
    }

    @Override
    public int getSlots() {
        return inv.getContainerSize();
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        ItemStack here = inv.getItem(slot);
        if (stack.isEmpty() || !inv.canPlaceItem(slot, stack)
                || !here.isEmpty() && !ItemStack.isSameItemSameComponents(here, stack)) return stack;
        int n = Math.min(stack.getCount(), Math.min(inv.getMaxStackSize(), stack.getMaxStackSize()) - here.getCount());
        if (n <= 0) return stack;
        // Unlike NeoForge's InvWrapper, this stub never calls setChanged on the container after
        // inserting or extracting.
        if (!simulate) inv.setItem(slot, stack.copyWithCount(here.getCount() + n));
        return stack.copyWithCount(stack.getCount() - n);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack here = inv.getItem(slot);
        if (amount <= 0 || here.isEmpty()) return ItemStack.EMPTY;
        return simulate ? here.copyWithCount(Math.min(amount, here.getCount())) : inv.removeItem(slot, amount);
    }
}
