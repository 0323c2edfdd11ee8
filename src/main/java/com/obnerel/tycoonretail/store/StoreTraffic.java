package com.obnerel.tycoonretail.store;

import com.obnerel.tycoonretail.Config;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;

/**
 * How busy a store is, and how busy it could be.
 *
 * <p>More distinct stocked products draw more shoppers ({@code kinds ^ VARIETY_EXPONENT}); with nothing
 * in stock nobody comes, and low stock dampens the crowd: stock ramps traffic from
 * {@link #lowStockFactor()} up to full at {@code FULL_STOCK} units. Reputation scales the rest.</p>
 */
public record StoreTraffic(int kinds, int stock, int floor, int capacity, double reputation,
        double perMinute, int stars) {

    /**
     * Encode and decode must keep the same field order, as with Row.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StoreTraffic> STREAM_CODEC = StreamCodec.of(
            (buf, t) -> {
                buf.writeVarInt(t.kinds());
                buf.writeVarInt(t.stock());
                buf.writeVarInt(t.floor());
                buf.writeVarInt(t.capacity());
                buf.writeDouble(t.reputation());
                buf.writeDouble(t.perMinute());
                buf.writeVarInt(t.stars());
            },
            buf -> new StoreTraffic(
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readVarInt()));

    /** The traffic-floor fraction (see {@link #perMinute(double, int, double)}). */
    public static double lowStockFactor() {
        return Config.LOW_STOCK_FACTOR.get();
    }

    /**
     * Counts the store's stock: products with a market price on loaded shelves; unloaded shelves are
     * skipped.
     */
    public static StoreTraffic of(ServerLevel level, ShopSignBlockEntity sign) {
        ShopScan scan = sign.scan();
        Set<Product> kinds = new HashSet<>();
        int stock = 0;
        for (BlockPos pos : scan.shelves()) {
            // Unloaded shelves are skipped, so counting never reaches into unloaded chunks.
            if (!level.isLoaded(pos) || !(Stocks.at(level, pos) instanceof Stock shelf)) continue;
            for (Product p : shelf.products()) {
                int n = shelf.count(p);
                // Products without a market price add neither kinds nor stock.
                if (n > 0 && p.market(level) > 0) {
                    kinds.add(p);
                    stock += n;
                }
            }
        }
        double reputation = sign.reputation().value();
        int stars = sign.rating();
        return new StoreTraffic(
                kinds.size(),
                stock,
                scan.floor(),
                capacity(scan.floor()),
                reputation,
                perMinute(kinds.size(), stock, reputation, stars),
                stars);
    }

    /** Customers per minute for a store with {@code kinds} products and {@code stock} units. */
    public static double perMinute(double kinds, int stock, double reputation) {
        // No products or no stock means no traffic, whatever the reputation.
        if (kinds <= 0 || stock <= 0) return 0;
        double variety = Math.pow(kinds, Config.VARIETY_EXPONENT.get());
        // Example: FULL_STOCK 100 and stock 50 give full = 0.5. With a low-stock factor of 0.3,
        // stocked = 0.3 + 0.7 × 0.5 = 0.65.
        double full = Math.min(1, stock / (double) Config.FULL_STOCK.get());
        double stocked = lowStockFactor() + (1 - lowStockFactor()) * full;
        return Config.CUSTOMERS_PER_MINUTE.get() * variety * stocked * reputation;
    }

    /**
     * {@link #perMinute(double, int, double)} scaled by the rating's {@linkplain
     * StoreRating#trafficFactor traffic multiplier}.
     */
    public static double perMinute(double kinds, int stock, double reputation, int stars) {
        return perMinute(kinds, stock, reputation) * StoreRating.trafficFactor(stars);
    }

    /** How many customers a {@code floor}-block interior holds at once. */
    public static int capacity(int floor) {
        int min = Config.CAPACITY_MIN.get();
        // If the configured maximum is below the minimum, the minimum is used as both bounds.
        int max = Math.max(min, Config.CAPACITY_MAX.get());
        // Integer division. Example: a 50-block floor at 10 per customer gives 5, then clamped to
        // [min, max].
        return Math.max(min, Math.min(max, floor / Config.FLOOR_PER_CUSTOMER.get()));
    }

    /** The raw walk-in chance per second, capped at 0.95. */
    public double chancePerSecond() {
        // Example: 30 per minute gives 0.5 per second. The cap keeps a walk-in from ever being
        // certain.
        return Math.min(0.95, perMinute / 60.0);
    }

}
