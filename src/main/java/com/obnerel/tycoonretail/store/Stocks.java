package com.obnerel.tycoonretail.store;

import com.obnerel.tycoonretail.api.RetailAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Decides whether a block entity is a goods place for the store: either it is
 * a {@link Stock} itself or a fixture reported through {@link RetailAPI}.
 */
public final class Stocks {
    private Stocks() {}

    /** The goods space behind a block entity, or nothing. */
    @Nullable
    public static Stock at(Level level, BlockPos pos) {
        // Never looks at an unloaded position.
        return level.isLoaded(pos) ? of(level.getBlockEntity(pos)) : null;
    }

    /** The goods space of a block entity, or null if it has none or is removed. */
    @Nullable
    public static Stock of(@Nullable BlockEntity be) {
        if (be == null || be.isRemoved()) {
            return null;
        }
        // A block entity that is a Stock itself is used directly, so it is never wrapped as a
        // fixture too.
        if (be instanceof Stock stock) {
            return stock;
        }
        RetailAPI.Fixture fixture = RetailAPI.fixture(be);
        // A new wrapper is made on each call. It holds only the fixture and the block entity, so
        // every read goes back to the fixture.
        return fixture == null ? null : new FixtureStock(fixture, be);
    }

    /** Who owns this block entity, or null when nobody knows. */
    @Nullable
    public static UUID owner(@Nullable BlockEntity be) {
        // An Owned block entity answers for itself before any fixture is asked.
        if (be instanceof Owned owned) {
            return owned.owner();
        }
        RetailAPI.Fixture fixture = RetailAPI.fixture(be);
        return fixture == null ? null : fixture.owner(be);
    }

    /** A goods place another mod reported through the API. */
    static final class FixtureStock implements Stock {
        private final RetailAPI.Fixture fixture;
        private final BlockEntity be;

        FixtureStock(RetailAPI.Fixture fixture, BlockEntity be) {
            this.fixture = fixture;
            this.be = be;
        }

        private List<ItemStack> goods() {
            List<ItemStack> all = fixture.goods(be);
            // A fixture that reports null goods is treated as holding nothing.
            return all == null ? List.of() : all;
        }

        @Override
        public List<Product> products() {
            List<Product> out = new ArrayList<>();
            for (ItemStack stack : goods()) {
                Product p = stack.isEmpty() ? null : Product.of(stack);
                // Each product is kept once, in the order it is first found.
                if (p != null && !out.contains(p)) {
                    out.add(p);
                }
            }
            return out;
        }

        @Override
        public int count(Product product) {
            int n = 0;
            for (ItemStack stack : goods()) {
                if (!stack.isEmpty() && product.equals(Product.of(stack))) {
                    n += stack.getCount();
                }
            }
            return n;
        }

        @Override
        public int count() {
            int n = 0;
            for (ItemStack stack : goods()) {
                // Stacks that are not a known product do not count toward the total.
                if (!stack.isEmpty() && Product.of(stack) != null) {
                    n += stack.getCount();
                }
            }
            return n;
        }

        @Override
        public boolean isEmpty() {
            return count() == 0;
        }

        @Override
        public ItemStack takeOne(Product product) {
            for (ItemStack stack : goods()) {
                if (!stack.isEmpty() && product.equals(Product.of(stack))) {
                    // Only the first matching stack is taken from. How much comes back is up to
                    // the fixture, and null means nothing was taken.
                    ItemStack taken = fixture.take(be, stack);
                    return taken == null ? ItemStack.EMPTY : taken;
                }
            }
            return ItemStack.EMPTY;
        }

        @Override
        public boolean accepts(ItemStack stack) {
            return !stack.isEmpty() && Product.of(stack) != null;
        }

        @Override
        public int insert(ItemStack stack) {
            int moved = 0;
            // Units go one at a time until the fixture refuses one or the stack runs out. For a
            // stack of 5 where the fixture takes 3, this returns 3 and leaves 2 in the stack.
            while (accepts(stack) && fixture.put(be, stack.copyWithCount(1))) {
                stack.shrink(1);
                moved++;
            }
            return moved;
        }

        @Override
        public BlockPos getBlockPos() {
            return be.getBlockPos();
        }

        @Override
        public boolean locked() {
            return fixture.locked(be);
        }

        @Override
        public int compartments() {
            // A negative number of places is reported as 0.
            return Math.max(0, fixture.places(be));
        }

        @Override
        public int filledCompartments() {
            // Counts non-empty stacks, at most the number of places.
            int places = compartments();
            int filled = 0;
            for (ItemStack stack : goods()) {
                if (!stack.isEmpty()) {
                    filled++;
                }
            }
            // Stacks beyond the number of places are not counted. 5 stacks over 4 places gives 4.
            return Math.min(places, filled);
        }

        @Override
        public String fixtureKind() {
            String kind = fixture.kind();
            // A null or blank kind falls back to the fixture's class name, so the kind is never
            // empty.
            return kind == null || kind.isEmpty() ? fixture.getClass().getName() : kind;
        }

        @Override
        public boolean anySide() {
            // An API fixture is addressed as a whole, whatever the side.
            return true;
        }
    }
}
