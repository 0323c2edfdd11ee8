package com.obnerel.tycoonretail.api;

import com.obnerel.money.api.AccountId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Lets other mods register store goods, fixtures and storages.
 *
 * <p>Goods providers ({@link GoodsProvider}, {@link #goods}) tell the store
 * which items are goods and what they cost.
 *
 * <p>Fixtures ({@link Fixture}, {@link #registerFixture}) and storages
 * ({@link Storage}, {@link #registerStorage}) are keyed by block entity type.
 *
 * <p>Provider order is first-match-wins. {@link #registerFirst} puts
 * a provider ahead of every other one.
 */
public final class RetailAPI {

    /** Which items the store treats as goods, what they cost, and what
     *  a sale is additionally worth. */
    public interface GoodsProvider {
        /** Goods key for the item, or null when it isn't one of yours.
         *  Must not contain '|'. */
        @Nullable String key(ItemStack stack);

        /** Price of the goods with this key at this level. */
        long price(Level level, String key);

        /** Display name of the goods with this key. */
        Component name(String key);

        /** Goods category; defaults to "goods". */
        default String category() { return "goods"; }

        /**
         * Called when {@code paid} was received for {@code item} on behalf
         * of {@code account}. Returns an extra amount, which
         * {@link RetailAPI#sold} clamps to between 0 and {@code paid}.
         * Default: nothing.
         */
        default long sold(MinecraftServer server,
                          AccountId account, ItemStack item, long paid) { return 0; }
    }

    /** A resolved store good: the owning provider plus its key. */
    public record Goods(ResourceLocation provider, String key) {
        /** The id {@code "provider|key"}; {@link RetailAPI#parse} restores it. */
        public String ext() { return provider + "|" + key; }
    }

    /**
     * Insertion order is the matching order used by goods(). Every access holds the class lock.
     */
    private static final Map<ResourceLocation, GoodsProvider> PROVIDERS = new LinkedHashMap<>();

    private RetailAPI() {}

    /** Register (or replace) a provider under {@code id}. */
    public static synchronized void register(ResourceLocation id, GoodsProvider provider) {
        // Replacing an existing id keeps that id's original position, because LinkedHashMap does
        // not reorder on re-put.
        PROVIDERS.put(id, provider);
    }

    /** As {@link #register}, but matched BEFORE every other provider. */
    public static synchronized void registerFirst(ResourceLocation id, GoodsProvider provider) {
        // Rebuilds the order with id at the front. For example, [a, b, c] followed by
        // registerFirst(c) gives [c, a, b].
        Map<ResourceLocation, GoodsProvider> rest = new LinkedHashMap<>(PROVIDERS);
        rest.remove(id);
        PROVIDERS.clear();
        PROVIDERS.put(id, provider);
        PROVIDERS.putAll(rest);
    }

    public static synchronized void unregister(ResourceLocation id) {
        PROVIDERS.remove(id);
    }

    public static synchronized List<ResourceLocation> providers() {
        // A snapshot, so later registrations do not change a list that has already been returned.
        return Collections.unmodifiableList(new ArrayList<>(PROVIDERS.keySet()));
    }

    @Nullable
    public static synchronized GoodsProvider provider(ResourceLocation id) {
        return PROVIDERS.get(id);
    }

    /** The item's store identity, or null when no provider claims it;
     *  providers are asked in registration order, first claim wins. */
    @Nullable
    public static Goods goods(ItemStack stack) {
        // An empty stack is never goods, and no provider is asked about it.
        if (stack.isEmpty()) return null;
        List<Map.Entry<ResourceLocation, GoodsProvider>> all;
        // Copies the entries under the lock, then calls providers without holding it.
        // Registrations made during the loop do not affect this lookup.
        synchronized (RetailAPI.class) { all = new ArrayList<>(PROVIDERS.entrySet()); }
        for (Map.Entry<ResourceLocation, GoodsProvider> e : all) {
            String key = e.getValue().key(stack);
            // A null key, an empty key, or a key containing '|' does not claim the item, and the
            // next provider is asked. A '|' in the key would break the ext()/parse round-trip.
            if (key != null && !key.isEmpty() && key.indexOf('|') < 0) {
                return new Goods(e.getKey(), key);
            }
        }
        return null;
    }

    /** Restore a goods identity (the inverse of {@link Goods#ext()}).
     *  Null off-shape. */
    @Nullable
    public static Goods parse(String ext) {
        // Splits at the first '|'. For example, "m:x|apple" gives (m:x, "apple"). Both "|apple"
        // and "m:x|" give null, as does a null ext.
        int bar = ext == null ? -1 : ext.indexOf('|');
        ResourceLocation id = bar <= 0 ? null : ResourceLocation.tryParse(ext.substring(0, bar));
        return id == null || bar + 1 >= ext.length() ? null : new Goods(id, ext.substring(bar + 1));
    }

    /** Price of a resolved goods at this level; -1 when its provider is
     *  not registered. */
    public static long price(Level level, Goods goods) {
        // -1 marks a missing provider. A registered provider's own value is returned as is.
        GoodsProvider p = provider(goods.provider());
        return p == null ? -1 : p.price(level, goods.key());
    }

    /** Name of a resolved goods; falls back to the raw key when its
     *  provider is not registered. */
    public static Component name(Goods goods) {
        GoodsProvider p = provider(goods.provider());
        // Falls back to the raw key as literal text, so goods from a removed provider still show
        // something.
        return p == null ? Component.literal(goods.key()) : p.name(goods.key());
    }

    /** Category of a resolved goods ("" for unknown providers). */
    public static String category(Goods goods) {
        GoodsProvider p = provider(goods.provider());
        return p == null ? "" : p.category();
    }

    /** Ask the item's provider for the extra amount of a sale (see
     *  {@link GoodsProvider#sold}); 0 when unclaimed. */
    public static long sold(MinecraftServer server, AccountId account,
                            ItemStack item, long paid) {
        // The provider is found by claiming the item again, so the first-match order applies. The
        // result is clamped: with paid 100, a provider returning 150 gives 100, and -5 gives 0.
        Goods goods = goods(item);
        GoodsProvider p = goods == null ? null : provider(goods.provider());
        // clamped: never above what was paid, never negative
        return p == null ? 0 : Math.max(0, Math.min(paid, p.sold(server, account, item, paid)));
    }

    /** A store fixture: a block entity whose goods can be listed, taken
     *  and put. */
    public interface Fixture {
        /** Goods currently in here. */
        List<ItemStack> goods(BlockEntity be);

        /** Take {@code stack}'s worth out and return what came out. */
        ItemStack take(BlockEntity be, ItemStack stack);

        /** Put {@code stack} into the fixture; true when it was accepted. */
        boolean put(BlockEntity be, ItemStack stack);

        /** Whether the fixture is locked; default false. */
        default boolean locked(BlockEntity be) { return false; }

        /** The fixture's owner, or null. */
        @Nullable UUID owner(BlockEntity be);

        /** Number of places the fixture offers; default 0. */
        default int places(BlockEntity be) { return 0; }

        /** The fixture's kind. */
        String kind();
    }

    /**
     * Looked up by the block entity's exact type. The last registration for a type replaces any
     * earlier one.
     */
    private static final Map<BlockEntityType<?>, Fixture> FIXTURES = new LinkedHashMap<>();

    /** Register a fixture type (last registration wins). */
    public static synchronized void registerFixture(BlockEntityType<?> type, Fixture fixture) {
        FIXTURES.put(type, fixture);
    }

    public static synchronized void unregisterFixture(BlockEntityType<?> type) {
        FIXTURES.remove(type);
    }

    @Nullable
    public static synchronized Fixture fixture(@Nullable BlockEntity be) {
        // A null block entity or an unregistered type gives null.
        return be == null ? null : FIXTURES.get(be.getType());
    }

    /** A storage block entity whose goods can be listed and taken. */
    public interface Storage {
        /** Goods currently in here. */
        List<ItemStack> goods(BlockEntity be);

        /** Take up to {@code count} of {@code stack} out and return what came out. */
        ItemStack take(BlockEntity be, ItemStack stack, int count);

        /** The storage's owner, or null. */
        @Nullable UUID owner(BlockEntity be);

        /** Put {@code stack} back and return the leftover; by default
         *  nothing is taken back. */
        default ItemStack putBack(BlockEntity be, ItemStack stack) { return stack; }
    }

    /**
     * Kept separate from FIXTURES, so one type can be registered both as a fixture and as a
     * storage.
     */
    private static final Map<BlockEntityType<?>, Storage> STORAGES = new LinkedHashMap<>();

    /** Register a storage type (last registration wins). */
    public static synchronized void registerStorage(BlockEntityType<?> type, Storage storage) {
        STORAGES.put(type, storage);
    }

    public static synchronized void unregisterStorage(BlockEntityType<?> type) {
        STORAGES.remove(type);
    }

    @Nullable
    public static synchronized Storage storage(@Nullable BlockEntity be) {
        // A null block entity or an unregistered type gives null.
        return be == null ? null : STORAGES.get(be.getType());
    }
}
