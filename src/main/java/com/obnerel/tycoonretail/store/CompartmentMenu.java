package com.obnerel.tycoonretail.store;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu for {@link CompartmentBlockEntity}: a grid of compartment slots above the player's
 * inventory (9 x 3 main + 9 hotbar). {@link #height()} derives the whole window height from the
 * grid shape. A click with an empty cursor on an empty, labeled compartment clears its label.
 */
public abstract class CompartmentMenu extends AbstractContainerMenu {
    /** Window width — the vanilla inventory width. */
    public static final int WIDTH = 176;
    /** Compartment grid origin and steps. */
    public static final int GRID_X = 62;
    public static final int GRID_Y = 18;
    public static final int GRID_STEP_X = 36;
    public static final int GRID_STEP_Y = 20;
    /** Player-inventory origin. */
    public static final int INV_X = 8;

    private final Container compartments;

    /** The backing block entity; {@code null} when none with a matching shape was found. */
    @Nullable
    private final CompartmentBlockEntity be;
    private final int columns;
    private final int rows;
    private final int compartmentCount;

    /** BE-backed menu (server). */
    protected CompartmentMenu(MenuType<?> type, int id, Inventory inventory, CompartmentBlockEntity be) {
        this(type, id, inventory, be, be.container(), be.columns(), be.rows());
    }

    /** Client menu: uses the local block entity only if its shape matches. */
    protected CompartmentMenu(MenuType<?> type, int id, Inventory inventory, BlockPos pos,
                              int columns, int rows) {
        // On the client, the local block entity is used only when its grid shape matches the one
        // sent. Otherwise be stays null. Slot contents come from menu sync into this separate
        // SimpleContainer.
        this(type, id, inventory, inventory.player.level().getBlockEntity(pos)
                        instanceof CompartmentBlockEntity c && c.columns() == columns && c.rows() == rows
                ? c : null,
                new SimpleContainer(columns * rows), columns, rows);
    }

    private CompartmentMenu(MenuType<?> type, int id, Inventory inventory,
                            @Nullable CompartmentBlockEntity be, Container compartments,
                            int columns, int rows) {
        super(type, id);
        this.compartments = compartments;
        this.be = be;
        this.columns = columns;
        this.rows = rows;
        this.compartmentCount = columns * rows;
        // This fails if the container has fewer than columns × rows slots.
        checkContainerSize(compartments, this.compartmentCount);
        // It is paired with stopOpen in removed().
        compartments.startOpen(inventory.player);

        // Compartments first: a slot accepts only what fits its label.
        for (int i = 0; i < this.compartmentCount; i++) {
            final int compartment = i;
            addSlot(new Slot(compartments, i, slotX(i), slotY(i)) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // Without a block entity, any goods may be placed.
                    return CompartmentMenu.this.be == null
                            ? CompartmentBlockEntity.isGoods(stack)
                            : CompartmentMenu.this.be.fits(compartment, stack);
                }
            });
        }

        // Player inventory: main 3 rows, then hotbar.
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Inventory indexes 9 to 35 are the main rows. Indexes 0 to 8 are the hotbar.
                addSlot(new Slot(inventory, col + row * 9 + 9, INV_X + col * 18, invY() + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            addSlot(new Slot(inventory, col, INV_X + col * 18, hotbarY()));
        }

    }

    public int columns() { return this.columns; }
    public int rows() { return this.rows; }

    /** The compartment's label sample; EMPTY if never labeled or no block entity. */
    public ItemStack labelSample(int compartment) {
        return this.be == null || compartment < 0 || compartment >= this.compartmentCount
                ? ItemStack.EMPTY : this.be.labelSample(compartment);
    }

    /** Window height, derived from the grid shape. */
    public int height() {
        // For example, 3 rows gives 18 + 60 + 16 + 82 = 176. The inventory then starts at 94 and
        // the hotbar at 152, which is 3 rows of 18 plus a 4-pixel gap below.
        return GRID_Y + this.rows * GRID_STEP_Y + 16 + 82;
    }

    public int invY() { return height() - 82; }
    public int hotbarY() { return height() - 24; }
    /**
     * For example, with 3 columns, compartment 4 sits at x = 62 + 36 = 98 and y = 18 + 20 = 38.
     */
    public int slotX(int compartment) { return GRID_X + (compartment % this.columns) * GRID_STEP_X; }
    public int slotY(int compartment) { return GRID_Y + (compartment / this.columns) * GRID_STEP_Y; }

    @Override
    public boolean stillValid(Player player) {
        return this.compartments.stillValid(player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        this.compartments.stopOpen(player);
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // A click on an empty, labeled compartment with an empty cursor clears its label.
        if (slotId >= 0 && slotId < this.compartmentCount && clickType == ClickType.PICKUP
                && getCarried().isEmpty() && !this.slots.get(slotId).hasItem()
                && this.be != null && !this.be.labelSample(slotId).isEmpty()) {
            // Only the server clears the label, and only for a player who may manage the block.
            // changed() then syncs the result.
            if (!player.level().isClientSide && this.be.mayManage(player)) {
                this.be.clearLabel(slotId);
            }
            // The click is consumed on both sides, even when no clear happens, so no pickup is
            // predicted.
            return;
        }
        super.clicked(slotId, button, clickType, player);
    }

    /**
     * Quick-move: goods route into the compartments; anything else moves between the main
     * inventory and the hotbar.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        final int invStart = this.compartmentCount;
        final int invEnd = this.compartmentCount + 27;
        final int all = this.compartmentCount + 36;
        final Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;

        final ItemStack stack = slot.getItem();
        final ItemStack before = stack.copy();
        final boolean moved;
        if (index < invStart) {
            // With reverse set to true, the hotbar end fills first.
            moved = moveItemStackTo(stack, invStart, all, true);   // compartments → inventory
        } else if (CompartmentBlockEntity.isGoods(stack)) {
            // Goods from either inventory section go only to the compartments, each slot applying
            // mayPlace. If none fits, nothing moves.
            moved = moveItemStackTo(stack, 0, invStart, false);    // goods → compartments
        } else if (index < invEnd) {
            moved = moveItemStackTo(stack, invEnd, all, false);    // main → hotbar
        } else {
            moved = moveItemStackTo(stack, invStart, invEnd, false); // hotbar → main
        }
        // Returning EMPTY stops the shift-click loop. Returning the copy made before the move
        // signals that something moved.
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return before;
    }

}
