/*
 * Holds one store's 54-slot stock-room inventory, and only items that pass
 * CompartmentBlockEntity.isGoods are accepted. The goods go in through the container or through an
 * item-handler face that allows insertion but returns nothing on extraction. Slot changes in the
 * inner container are passed on to the block entity's own setChanged so they get saved. The owner
 * UUID and every slot are written by saveAdditional and read back by loadAdditional. The count,
 * product-listing and insert methods all read or fill that same container, which menus and
 * automation share.
 */
package com.obnerel.tycoonretail.store;

import com.obnerel.tycoonretail.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

/**
 * The storage rack's inventory: 54 {@linkplain CompartmentBlockEntity#isGoods sellable-goods} slots.
 * The {@link #insertOnly()} face accepts goods but never gives any out.
 */
public class StorageRackBlockEntity extends BlockEntity implements Owned {
    public static final int COLUMNS = 9;
    public static final int ROWS = 6;
    /**
     * SIZE bounds every loop over the container and the list rebuilt on load, so all 54 slots are
     * walked, empty ones included.
     */
    public static final int SIZE = COLUMNS * ROWS;

    private static final String TAG_OWNER = "Owner";

    /**
     * A single container backs both container() and the insertOnly wrapper, so stock placed
     * through either one is the same stock.
     */
    private final Slots items = new Slots();
    @Nullable
    private UUID owner;

    /** Inserts only: a rack is for stocking, not emptying. */
    private final IItemHandler insertOnly = new InvWrapper(items) {
        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Returns an empty stack for every slot and amount, even in simulation, so hoppers or
            // pipes pulling from this face get nothing.
            return ItemStack.EMPTY;
        }

        // Uses the same goods test as Slots, so handlers can reject non-goods before they attempt
        // an insert.
        public boolean isItemValid(int slot, ItemStack stack) {
            return CompartmentBlockEntity.isGoods(stack);
        }
    };

    public StorageRackBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STORAGE_RACK.get(), pos, state);
    }

    public SimpleContainer container() {
        return items;
    }

    public IItemHandler insertOnly() {
        return insertOnly;
    }

    @Override
    @Nullable
    public UUID owner() {
        return owner;
    }

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
        // Marking the entity changed makes sure the new owner is saved.
        setChanged();
    }

    /**
     * Adds up the units of every non-empty slot whose Product.of equals product. For example,
     * stacks of 64 and 10 of the same product give 74.
     */
    public int count(Product product) {
        int n = 0;
        for (int i = 0; i < SIZE; i++) {
            ItemStack stack = items.getItem(i);
            if (!stack.isEmpty() && product.equals(Product.of(stack))) {
                n += stack.getCount();
            }
        }
        return n;
    }

    public int count() {
        int n = 0;
        // Empty stacks count as 0, so this sum is the total number of units across all products.
        for (int i = 0; i < SIZE; i++) n += items.getItem(i).getCount();
        return n;
    }

    /** Distinct product kinds held, in slot order. */
    public List<Product> products() {
        List<Product> out = new ArrayList<>();
        for (int i = 0; i < SIZE; i++) {
            ItemStack stack = items.getItem(i);
            // Null marks an empty slot so it is skipped. The contains check keeps first-seen
            // order, so a product in slots 0 and 3 appears once, at its slot-0 position.
            Product p = stack.isEmpty() ? null : Product.of(stack);
            if (p != null && !out.contains(p)) out.add(p);
        }
        return out;
    }

    /** Stocks as much of {@code stack} as fits; returns the units accepted (0 if not sellable goods). */
    public int insert(ItemStack stack) {
        // Non-goods are turned away before the container is touched, and the caller's stack is
        // left as it was.
        if (!CompartmentBlockEntity.isGoods(stack)) return 0;
        int before = stack.getCount();
        // addItem works on a copy and returns what did not fit, and the caller's stack is then
        // shrunk to that remainder. For example, offering 64 units with room for 40 leaves 24 in
        // the stack and returns 40.
        ItemStack rest = items.addItem(stack.copy());
        stack.setCount(rest.getCount());
        return before - rest.getCount();
    }

    /** Empties the rack and returns the removed stacks. */
    public List<ItemStack> clearAll() {
        // Wrapping the result in a new ArrayList gives the caller a mutable list of its own, and
        // setChanged marks the emptied rack for saving.
        List<ItemStack> all = new ArrayList<>(items.removeAllItems());
        setChanged();
        return all;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The owner key is left out when owner is null, and loading reads its absence back as
        // null.
        if (owner != null) tag.putUUID(TAG_OWNER, owner);
        // The true flag writes the items tag even when every slot is empty.
        ContainerHelper.saveAllItems(tag, items.getItems(), true, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner = tag.hasUUID(TAG_OWNER) ? tag.getUUID(TAG_OWNER) : null;
        // Slots missing from the tag stay empty because this list starts all empty. Its entries
        // are then copied into the existing container list, since the container and the insertOnly
        // wrapper both hold that object.
        NonNullList<ItemStack> loaded = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, loaded, registries);
        for (int i = 0; i < SIZE; i++) {
            items.getItems().set(i, loaded.get(i));
        }
    }

    /** Only {@linkplain CompartmentBlockEntity#isGoods sellable goods} are accepted at all. */
    private final class Slots extends SimpleContainer {
        Slots() {
            super(SIZE);
        }

        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            // Menu slots refuse any item that is not sellable goods.
            return CompartmentBlockEntity.isGoods(stack);
        }

        @Override
        public boolean canAddItem(ItemStack stack) {
            // The goods check runs first, and SimpleContainer's room check runs only for goods.
            return CompartmentBlockEntity.isGoods(stack) && super.canAddItem(stack);
        }

        @Override
        public boolean stillValid(Player player) {
            // The menu closes once the rack is removed, the player fails mayManage, or the player
            // is beyond 4 blocks of interaction range from this position.
            return !StorageRackBlockEntity.this.isRemoved()
                    && StorageRackBlockEntity.this.mayManage(player)
                    && player.canInteractWithBlock(StorageRackBlockEntity.this.worldPosition, 4.0);
        }

        @Override
        public void setChanged() {
            // Passing the change on to the block entity marks it for saving whenever any slot
            // changes.
            super.setChanged();
            StorageRackBlockEntity.this.setChanged();
        }
    }
}
