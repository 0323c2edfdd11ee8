package com.obnerel.tycoonretail.store;

import com.obnerel.tycoonretail.Config;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The manager block: the store's GUI. One screen per store — pick a product and set its price; price 0
 * (the default) follows the market at the store's markup.
 *
 * <p>The list shows every product found in the store (carried, priced, or in the stock room) with its
 * market price, the store's price, and how much of it the store has.</p>
 */
public final class StoreManager {

    /** Catalog-size guard for the packet. */
    static final int MAX_LINES = 2048;

    /**
     * Eight blocks, squared, to compare with distanceToSqr from the manager block's center.
     */
    private static final double REACH_SQR = 8.0 * 8.0;

    private StoreManager() {
    }

    /** One list row: everything the menu shows for a product. */
    public record Row(
            Product product, Component name, String category, long market, long price, int stock, int stored) {
        /**
         * Encode and decode must keep the same field order; changing either means changing
         * StoreNetwork.VERSION.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Row> STREAM_CODEC = StreamCodec.of(
                (buf, r) -> {
                    Product.STREAM_CODEC.encode(buf, r.product());
                    ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, r.name());
                    buf.writeUtf(r.category());
                    buf.writeVarLong(r.market());
                    buf.writeVarLong(r.price());
                    buf.writeVarInt(r.stock());
                    buf.writeVarInt(r.stored());
                },
                buf -> new Row(
                        Product.STREAM_CODEC.decode(buf),
                        ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buf),
                        buf.readUtf(),
                        buf.readVarLong(),
                        buf.readVarLong(),
                        buf.readVarInt(),
                        buf.readVarInt()));
    }

    public record Line(Product product, long price) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Line> STREAM_CODEC = StreamCodec.composite(
                Product.STREAM_CODEC, Line::product,
                ByteBufCodecs.VAR_LONG, Line::price,
                Line::new);
    }

    /** Server → client: the menu to show. */
    public record Open(BlockPos pos, List<Row> rows, StoreTraffic traffic, int markupPercent,
            long patronCredit, long patronPerDay) implements CustomPacketPayload {
        public static final Type<Open> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("tycoonretail", "manager_open"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Open> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Open::pos,
                Row.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_LINES)), Open::rows,
                StoreTraffic.STREAM_CODEC, Open::traffic,
                ByteBufCodecs.VAR_INT, Open::markupPercent,
                ByteBufCodecs.VAR_LONG, Open::patronCredit,
                ByteBufCodecs.VAR_LONG, Open::patronPerDay,
                Open::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Client → server: price changes and the markup for the store. */
    public record Prices(BlockPos pos, List<Line> lines, int markupPercent) implements CustomPacketPayload {
        public static final Type<Prices> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("tycoonretail", "manager_prices"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Prices> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Prices::pos,
                Line.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_LINES)), Prices::lines,
                ByteBufCodecs.VAR_INT, Prices::markupPercent,
                Prices::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** The configured daily patron spend in cents, times the star count (never negative). */
    public static long patronPerDay(int stars) {
        // Example: a daily spend of 2.5 becomes 250 cents, times 3 stars gives 750. Negative stars
        // give 0.
        return Math.round(Config.PATRON_DAILY_SPEND.get() * 100.0) * Math.max(0, stars);
    }

    /** Collects the store's whole catalog — shelves, sign prices, stock room — into one menu. */
    public static Open open(ServerLevel level, BlockPos manager, ShopSignBlockEntity sign) {
        // Every product worth showing: what the shelves carry, what the sign prices, what the
        // stock room holds. Ordered by Product.ORDER.
        Set<Product> products = new LinkedHashSet<>(sign.prices().all().keySet());
        // The set drops duplicates across shelves, sign prices and the stock room.
        for (BlockPos pos : sign.scan().shelves()) {
            // Positions with no Stock behind them are skipped.
            if (Stocks.at(level, pos) instanceof Stock shelf) products.addAll(shelf.products());
        }
        // Stock-room products join the list even when no shelf carries them.
        Map<Product, Integer> stored = StockRoom.storedFor(level, sign);
        products.addAll(stored.keySet());

        List<Product> sorted = new ArrayList<>(products);
        // Sorting here decides display order, replacing the set's insertion order.
        sorted.sort(Product.ORDER);

        List<Row> rows = new ArrayList<>();
        for (Product p : sorted) {
            // Products sorting after the first MAX_LINES are left out so the packet stays within
            // the codec limit.
            if (rows.size() >= MAX_LINES) break;
            // A price of 0 in the row means the product follows the market at the store's markup.
            rows.add(new Row(
                    p,
                    p.name(),
                    p.category(),
                    p.market(level),
                    sign.prices().get(p),
                    sign.stock(p),
                    stored.getOrDefault(p, 0)));
        }
        return new Open(
                manager.immutable(),
                rows,
                StoreTraffic.of(level, sign),
                sign.markupPercent(),
                sign.patronCredit(level),
                patronPerDay(sign.rating()));
    }

    static void handlePrices(Prices payload, IPayloadContext context) {
        // The handler is called off the server thread, so the world is only touched inside
        // enqueueWork.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) apply(player, payload);
        });
    }

    static boolean apply(ServerPlayer player, Prices payload) {
        // Everything below rechecks the client's claims against the world: distance, a loaded
        // chunk, and a manager block at that position.
        if (!(player.level() instanceof ServerLevel level)) return false;
        // Freshly received, so verify everything against the live world.
        if (player.distanceToSqr(payload.pos().getCenter()) > REACH_SQR
                || !level.isLoaded(payload.pos())
                || !(level.getBlockState(payload.pos()).getBlock() instanceof StoreManagerBlock)) {
            return false;
        }
        ShopSignBlockEntity sign = StoreManagerBlock.findStore(level, payload.pos());
        // No store was found for this manager, or the player is not allowed to manage it.
        if (sign == null || !sign.mayManage(player)) return false;

        for (Line line : payload.lines()) {
            // Products that do not exist are skipped. Negative prices are raised to 0, which means
            // follow the market.
            if (line.product().exists()) sign.setPrice(line.product(), Math.max(0L, line.price()));
        }
        sign.setMarkupPercent(payload.markupPercent());
        return true;
    }
}
