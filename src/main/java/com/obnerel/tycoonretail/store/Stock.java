package com.obnerel.tycoonretail.store;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

/**
 * Anything a store's customer can take a product from: the shared stocking
 * interface. Sale is {@link #takeOne}, one unit out; restock is
 * {@link #insert}.
 */
public interface Stock {
    /** The products this fixture currently holds. */
    List<Product> products();

    /** How many units of {@code product} this fixture holds. */
    int count(Product product);

    /** Total units this fixture holds. */
    int count();

    boolean isEmpty();

    /** Takes one unit of {@code product} out and returns it. */
    ItemStack takeOne(Product product);

    /** Whether this fixture can hold the stack. */
    boolean accepts(ItemStack stack);

    /** Whether this fixture is locked; not locked by default. */
    default boolean locked() {
        return false;
    }

    /** The compartments this fixture has. */
    default int compartments() {
        return 1;
    }

    /** Compartments with anything in them. */
    default int filledCompartments() {
        // Matches the default of one compartment: it is either empty or filled.
        return isEmpty() ? 0 : 1;
    }

    /** Identifies the kind of fixture; the implementing class name by default. */
    default String fixtureKind() {
        // Tied to the class name, so renaming or moving the implementing class changes this value.
        return getClass().getName();
    }

    /** Whether the fixture can be used from any side; false by default. */
    default boolean anySide() {
        return false;
    }

    /**
     * This fixture's own fixed price for {@code product}, or {@code <0} to
     * defer to the store's price.
     */
    default long priceFor(Product product) {
        return -1L;
    }

    /**
     * The price this fixture asks in {@code sign}'s store for {@code product}:
     * its own fixed price when it has one, else the store's price.
     */
    default long priceIn(ShopSignBlockEntity sign, Product product) {
        long own = priceFor(product);
        // A fixed price of 0 counts as the fixture's own price; only below zero defers. The
        // store's price is itself -1 when the sign has no level.
        return own >= 0 ? own : sign.price(product);
    }

    /** Inserts as much of {@code stack} as fits. */
    int insert(ItemStack stack);

    /** Where the fixture is. */
    BlockPos getBlockPos();
}
