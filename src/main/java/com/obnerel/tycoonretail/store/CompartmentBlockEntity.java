package com.obnerel.tycoonretail.store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A grid of compartments holding store goods.
 *
 * <p>Each compartment is an item slot. A compartment that holds a product is labeled with it; the
 * label stays after the stock runs out, so the compartment only takes that product until the label
 * is cleared. The item slots are exposed as a container ({@link CompartmentMenu} is the human view,
 * {@link Stock} the automation view).
 */
public abstract class CompartmentBlockEntity extends BlockEntity implements Owned, Stock {
    private static final String TAG_OWNER = "Owner";
    private static final String TAG_LABELS = "Labels";

    private final int columns;
    private final int rows;

    /** Item slots — this block's storage, containerized for menus and hoppers. */
    private final Compartments items;
    /** Per-compartment product identity (null = unlabeled). */
    private final String[] labels;
    /** A stack of each compartment's labeled product (EMPTY if unlabeled). */
    private final ItemStack[] samples;
    @Nullable
    private UUID owner;

    protected CompartmentBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
                                     int columns, int rows) {
        super(type, pos, state);
        this.columns = columns;
        this.rows = rows;
        // Items, labels and samples share one index per compartment, so all three arrays must have
        // exactly columns × rows entries.
        final int n = columns * rows;
        this.items = new Compartments(n);
        this.labels = new String[n];
        this.samples = new ItemStack[n];
        // Samples start as EMPTY, never null, so labelSample and capacity can read any index
        // without a null check.
        Arrays.fill(this.samples, ItemStack.EMPTY);
    }

    /** True if the item is a product the store trades. */
    public static boolean isGoods(ItemStack stack) {
        return !stack.isEmpty() && Product.of(stack) != null;
    }

    public int columns() { return this.columns; }
    public int rows() { return this.rows; }
    @Override public int compartments() { return this.columns * this.rows; }

    /** Compartments currently holding stock. */
    @Override
    public int filledCompartments() {
        int n = 0;
        for (int i = 0; i < compartments(); i++) if (!this.items.getItem(i).isEmpty()) n++;
        return n;
    }

    public SimpleContainer container() { return this.items; }

    public ItemStack item(int compartment) { return this.items.getItem(compartment); }

    @Nullable
    public Product product(int compartment) {
        final ItemStack stack = this.items.getItem(compartment);
        return stack.isEmpty() ? null : Product.of(stack);
    }

    /** The compartment's committed identity — survives the stack running out. */
    @Nullable
    public Product label(int compartment) {
        // A new Product is built from the stored ext string on each call.
        return this.labels[compartment] == null ? null : new Product(this.labels[compartment]);
    }

    /** A stack of the compartment's product (EMPTY if never labeled). */
    public ItemStack labelSample(int compartment) { return this.samples[compartment]; }

    /** True if the stack is goods and matches the compartment's label, if any. */
    public boolean fits(int compartment, ItemStack stack) {
        final Product p = stack.isEmpty() ? null : Product.of(stack);
        // A stack with no product never fits. An unlabeled compartment takes any goods. A labeled
        // one takes only a product with the same ext.
        return p != null && (this.labels[compartment] == null
                || this.labels[compartment].equals(p.ext()));
    }

    /** How many units the compartment can hold — the stack limit of its product. */
    public int capacity(int compartment) {
        final ItemStack here = this.items.getItem(compartment);
        // The limit comes from the live stack, else the label sample, else 0 for an unlabeled
        // empty compartment. For example, an empty compartment labeled with a 16-stacking product
        // still reports 16.
        return !here.isEmpty() ? here.getMaxStackSize()
                : !this.samples[compartment].isEmpty() ? this.samples[compartment].getMaxStackSize()
                : 0;
    }

    /** Clear an empty compartment's label. */
    public boolean clearLabel(int compartment) {
        // Only an empty compartment may lose its label. changed() relabels any stocked compartment
        // from its contents, so clearing a stocked one would not last.
        if (this.labels[compartment] != null && this.items.getItem(compartment).isEmpty()) {
            this.labels[compartment] = null;
            this.samples[compartment] = ItemStack.EMPTY;
            changed();
            return true;
        }
        return false;
    }

    /** Every unlabeled compartment with stock labels itself with its product. */
    private void labelContents() {
        for (int i = 0; i < this.labels.length; i++) {
            final ItemStack here = this.items.getItem(i);
            // An existing label is never overwritten, even if the contents now hold a different
            // product.
            if (this.labels[i] == null && !here.isEmpty()) {
                final Product p = Product.of(here);
                if (p != null) {
                    this.labels[i] = p.ext();
                    // The sample is a one-count copy with the same components, kept apart from the
                    // live stack that may later run out.
                    this.samples[i] = here.copyWithCount(1);
                }
            }
        }
    }

    // ── Stock (the automation view) ──────────────────────────────────────────
    // Reads scan all compartments, since one product may be spread over several.

    @Override
    public List<Product> products() {
        final List<Product> out = new ArrayList<>();
        for (int i = 0; i < compartments(); i++) {
            final Product p = product(i);
            if (p != null && !out.contains(p)) out.add(p);
        }
        return out;
    }

    @Override
    public int count(Product product) {
        int n = 0;
        for (int i = 0; i < compartments(); i++) {
            // product(i) may be null. Calling equals on the argument handles empty compartments.
            if (product.equals(product(i))) n += this.items.getItem(i).getCount();
        }
        return n;
    }

    @Override
    public int count() {
        int n = 0;
        for (int i = 0; i < compartments(); i++) n += this.items.getItem(i).getCount();
        return n;
    }

    @Override
    public boolean isEmpty() { return this.items.isEmpty(); }

    // ── Ownership ────────────────────────────────────────────────────────────

    @Nullable
    @Override
    public UUID owner() { return this.owner; }

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
        changed();
    }

    // ── Insertion (hoppers / shift-click) ────────────────────────────────────

    @Override
    public boolean accepts(ItemStack stack) {
        if (!isGoods(stack)) return false;
        for (int i = 0; i < compartments(); i++) {
            final ItemStack here = this.items.getItem(i);
            // An empty compartment must fit its label. An occupied one must hold the same item and
            // components and still have room.
            if (here.isEmpty() ? fits(i, stack)
                    : ItemStack.isSameItemSameComponents(here, stack)
                            && here.getCount() < here.getMaxStackSize()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int insert(ItemStack stack) {
        if (!isGoods(stack)) return 0;
        int moved = 0;
        // Top up existing stock, then labeled empty compartments, then unlabeled ones.
        for (int pass = 0; pass < 3 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < compartments() && !stack.isEmpty(); i++) {
                if (pass == 0 ? !this.items.getItem(i).isEmpty()
                        : this.items.getItem(i).isEmpty() && (this.labels[i] != null) == (pass == 1)) {
                    // move() takes units out of the caller's stack, so the stack shrinks by the
                    // returned count.
                    moved += move(i, stack);
                }
            }
        }
        // State is saved and resynced only when something actually moved.
        if (moved > 0) changed();
        return moved;
    }

    public int insertInto(int compartment, ItemStack stack) {
        final int moved = move(compartment, stack);
        if (moved > 0) changed();
        return moved;
    }

    @Override
    public ItemStack takeOne(Product product) {
        int best = -1;
        for (int i = 0; i < compartments(); i++) {
            // Strict > keeps the lowest index when counts tie.
            if (product.equals(product(i))
                    && (best < 0 || this.items.getItem(i).getCount() > this.items.getItem(best).getCount())) {
                best = i;
            }
        }
        if (best < 0) return ItemStack.EMPTY;
        // Take from the fullest matching compartment.
        final ItemStack one = this.items.getItem(best).split(1);
        changed();
        return one;
    }

    /** Drain every compartment, returning the stacks for drops. */
    public List<ItemStack> clearAll() {
        final List<ItemStack> all = new ArrayList<>();
        for (int i = 0; i < compartments(); i++) {
            final ItemStack stack = this.items.getItem(i);
            if (!stack.isEmpty()) all.add(stack);
            // The live stacks are handed out, and the slot is emptied so it no longer holds them.
            // Labels are kept.
            this.items.setItemQuietly(i, ItemStack.EMPTY);
        }
        changed();
        return all;
    }

    // ── Internals ────────────────────────────────────────────────────────────

    private int move(int i, ItemStack stack) {
        final ItemStack here = this.items.getItem(i);
        if (here.isEmpty()) {
            if (!fits(i, stack)) return 0;
            // An empty compartment takes at most one full stack. For example, 10 units with a
            // limit of 64 moves all 10.
            final int n = Math.min(stack.getCount(), stack.getMaxStackSize());
            this.items.setItemQuietly(i, stack.split(n));
            return n;
        }
        if (!ItemStack.isSameItemSameComponents(here, stack)) return 0;
        // Room is the limit minus the count. For example, 60 of 64 with 10 offered moves 4 and
        // leaves 6 in the stack.
        final int n = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
        if (n > 0) {
            here.grow(n);
            stack.shrink(n);
        }
        // An over-full stack gives negative room, which is reported as 0 moved.
        return Math.max(0, n);
    }

    /** Re-derive labels from contents and schedule a save + client sync. */
    private void changed() {
        // Labels are derived before saving, so the saved and synced state already holds the new
        // labels.
        labelContents();
        setChanged();
        if (this.level != null && !this.level.isClientSide) {
            // Flag 2 sends the block change to clients, which then pull the update tag.
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    // ── NBT ──────────────────────────────────────────────────────────────────

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (this.owner != null) tag.putUUID(TAG_OWNER, this.owner);
        // The true flag writes the Items list even when every slot is empty, so a client replacing
        // its state also receives an all-empty grid.
        ContainerHelper.saveAllItems(tag, this.items.getItems(), true, registries);

        final ListTag list = new ListTag();
        for (int i = 0; i < this.labels.length; i++) {
            if (this.labels[i] != null) {
                final CompoundTag t = new CompoundTag();
                // The slot index is written as a byte. Load keeps only indexes from 0 to
                // compartments − 1.
                t.putByte("Slot", (byte) i);
                t.putString("Ext", this.labels[i]);
                if (!this.samples[i].isEmpty()) t.put("Item", this.samples[i].save(registries));
                list.add(t);
            }
        }
        tag.put(TAG_LABELS, list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.owner = tag.hasUUID(TAG_OWNER) ? tag.getUUID(TAG_OWNER) : null;
        // A fresh list sized to this grid leaves any slot missing from the tag EMPTY.
        final NonNullList<ItemStack> loaded = NonNullList.withSize(compartments(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, loaded, registries);
        for (int i = 0; i < compartments(); i++) {
            // A quiet set avoids changed() while loading. The block may not yet be in a level.
            this.items.setItemQuietly(i, loaded.get(i));
            // Old labels are dropped so that labels absent from the tag do not survive a client
            // update.
            this.labels[i] = null;
            this.samples[i] = ItemStack.EMPTY;
        }

        final ListTag list = tag.getList(TAG_LABELS, Tag.TAG_COMPOUND);
        for (int k = 0; k < list.size(); k++) {
            final CompoundTag t = list.getCompound(k);
            final int slot = t.getByte("Slot");
            // Entries out of range or with an empty Ext are ignored.
            if (slot >= 0 && slot < this.labels.length && !t.getString("Ext").isEmpty()) {
                this.labels[slot] = t.getString("Ext");
                // A missing Item tag reads as an empty compound, which parses to EMPTY.
                this.samples[slot] = ItemStack.parseOptional(registries, t.getCompound("Item"));
            }
        }
        // Any stocked compartment that came without a saved label is labeled from its contents.
        labelContents();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        final CompoundTag tag = new CompoundTag();
        // Clients get the full save data, including the labels and samples the menu draws.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * {@link SimpleContainer} with label-aware slot policy: a slot is placeable only if the
     * product fits its label, and every change re-derives the labels.
     */
    private final class Compartments extends SimpleContainer {
        Compartments(int size) { super(size); }

        /** Quiet set for bulk rebuilds (no label re-derivation, no update packets). */
        void setItemQuietly(int slot, ItemStack stack) { getItems().set(slot, stack); }

        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            // Hoppers and menus ask this before placing, so the label rule also holds for
            // automation.
            return fits(slot, stack);
        }

        @Override
        public boolean stillValid(Player player) {
            // Only players who may manage the block, and are within reach, may use it.
            return !isRemoved() && mayManage(player)
                    && player.canInteractWithBlock(CompartmentBlockEntity.this.worldPosition, 4.0);
        }

        @Override
        public void setChanged() {
            super.setChanged();
            // Every container-side change goes through changed(), so labels, saving and sync stay
            // in step.
            CompartmentBlockEntity.this.changed();
        }
    }
}
