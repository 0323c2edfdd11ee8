package com.obnerel.tycoonretail.store;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.Level;

/**
 * A sign's price table: prices set once per store instead of once per shelf.
 *
 * <p>Precedence: this table's price, when set, wins; otherwise the product follows the market price
 * adjusted by the sign's markup. Prices are {@code long} cents.</p>
 *
 * <p>This class only stores and resolves prices.</p>
 */
public final class StorePrices {
    static final String TAG = "Prices";

    private static final String EXT = "Ext";
    private static final String PRICE = "Price";

    /**
     * Insertion order is kept, so save() writes entries in a stable order.
     */
    private final Map<Product, Long> prices = new LinkedHashMap<>();

    public long get(Product product) {
        // 0 means no price is set; price() then falls back to the market.
        return prices.getOrDefault(product, 0L);
    }

    public boolean has(Product product) {
        return prices.containsKey(product);
    }

    /** Sets a price; 0 (or less) clears it back to following the market. */
    public void set(Product product, long cents) {
        // Entries with an empty ext are never stored, because save() writes only the ext to
        // identify a product.
        if (cents <= 0 || product.ext().isEmpty()) {
            prices.remove(product);
        } else {
            prices.put(product, cents);
        }
    }

    public Map<Product, Long> all() {
        return Collections.unmodifiableMap(prices);
    }

    /**
     * What the store asks for {@code product}, in cents: its own price, else the market price plus the
     * markup, else -1 when no market price exists either.
     */
    public long price(Level level, Product product, int markupPercent) {
        long own = get(product);
        if (own > 0) return own;
        return marketPrice(product.market(level), markupPercent);
    }

    /** A {@code market} price ({@link Product#market}) at {@code percent} markup; -1 without one. */
    public static long marketPrice(long market, int percent) {
        if (market <= 0) return -1;
        // Example: market 200 at 25% gives 250. The floor of 1 catches markups that round to 0,
        // such as market 1 at -60%.
        return Math.max(1, Math.round(market * (100.0 + percent) / 100.0));
    }

    public ListTag save() {
        ListTag list = new ListTag();
        for (Map.Entry<Product, Long> e : prices.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putString(EXT, e.getKey().ext());
            t.putLong(PRICE, e.getValue());
            list.add(t);
        }
        return list;
    }

    public void load(CompoundTag parent) {
        // Clearing first keeps entries missing from the tag from lingering.
        prices.clear();
        // Reads the list the caller stored under TAG; a missing list reads as empty.
        ListTag list = parent.getList(TAG, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            // Entries go through set(), so non-positive prices and empty ext values are dropped on
            // load.
            CompoundTag t = list.getCompound(i);
            set(new Product(t.getString(EXT)), t.getLong(PRICE));
        }
    }
}
