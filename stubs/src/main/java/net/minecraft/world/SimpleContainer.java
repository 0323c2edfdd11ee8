// Stand-in for Minecraft's net.minecraft.world.SimpleContainer (the game can't be had here).
package net.minecraft.world;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A container over a fixed list of slots. */
public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) {
        items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    /** The live slots; writing them directly skips setChanged. */
    public NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = getItem(slot).split(amount);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    /** Nobody listens here; subclasses hang their own work on it. */
    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    /** Whether some slot is empty or holds the same item with room left. */
    public boolean canAddItem(ItemStack stack) {
        for (ItemStack here : items) {
            if (here.isEmpty() || ItemStack.isSameItemSameComponents(here, stack)
                    && here.getCount() < Math.min(getMaxStackSize(), here.getMaxStackSize())) return true;
        }
        return false;
    }

    /** Tops up matching stacks, then fills empty slots; returns what did not fit. */
    public ItemStack addItem(ItemStack stack) {
        if (stack.isEmpty() || !canAddItem(stack)) return stack;
        ItemStack rest = stack.copy();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < items.size() && !rest.isEmpty(); i++) {
                ItemStack here = items.get(i);
                boolean fits = pass == 0 ? !here.isEmpty() && ItemStack.isSameItemSameComponents(here, rest) : here.isEmpty();
                int n = Math.min(rest.getCount(), Math.min(getMaxStackSize(), rest.getMaxStackSize()) - here.getCount());
                if (!fits || n <= 0 || !canPlaceItem(i, rest)) continue;
                items.set(i, rest.copyWithCount(here.getCount() + n));
                rest.shrink(n);
            }
        }
        if (rest.getCount() != stack.getCount()) setChanged();
        return rest;
    }

    /** Empties every slot and returns the stacks that were there. */
    public List<ItemStack> removeAllItems() {
        List<ItemStack> all = items.stream().filter(s -> !s.isEmpty()).toList();
        Collections.fill(items, ItemStack.EMPTY);
        setChanged();
        return all;
    }
}
