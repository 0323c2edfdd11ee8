package com.obnerel.tycoonretail.store;

import com.obnerel.money.api.AccountId;
import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tycoonretail.api.RetailAPI;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.Level;

/**
 * Synthetic goods and prices for headless checks. Each grid is a separate provider with its own category, item keys and prices.
 */
final class TestGoods implements RetailAPI.GoodsProvider {
    /** The broad grid — apple/bread/watch/trophy/resale registered here. */
    static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("tycoonretail", "test_goods");
    /** Narrow grid #1: one single-word category, two goods. */
    static final ResourceLocation STATIONERY = ResourceLocation.fromNamespaceAndPath("tycoonretail", "test_goods_stationery");
    /** Narrow grid #2: one single-word category, three goods. */
    static final ResourceLocation VALUABLES = ResourceLocation.fromNamespaceAndPath("tycoonretail", "test_goods_valuables");
    /** Narrow grid #3: keys come from the custom model data component, not the item type. */
    static final ResourceLocation CARDS = ResourceLocation.fromNamespaceAndPath("tycoonretail", "test_goods_cards");

    // Money constants, in cents, matching the grids' prices below.
    static final long PAPER = 50;
    /**
     * The prices in the grid maps below repeat these values as literals. Change both together, or
     * the checks will compare against stale numbers.
     */
    static final long APPLE = 100;
    static final long BREAD = 200;
    static final long BOOK = 800;
    static final long EMERALD = 2_000;
    static final long WATCH = 4_000;
    static final long INGOT = 5_000;
    static final long DIAMOND = 80_000;
    /**
     * 150,000,000 cents is $1,500,000. This is the largest price any grid holds.
     */
    static final long TROPHY = 150_000_000;

    /** What {@code sold()} returns for the "resale" good. */
    static final long RESALE_BASIS = 600;

    // One instance per grid, each registered under its own id and seeing only its own item map.
    private static final List<TestGoods> ALL = List.of(
            new TestGoods(
                    ID,
                    "test",
                    Map.of(
                            Items.APPLE, "apple",
                            Items.BREAD, "bread",
                            Items.CLOCK, "watch",
                            Items.COMPASS, "trophy",
                            Items.SPYGLASS, "resale"),
                    Map.of(
                            "apple", 100L,
                            "bread", 200L,
                            "watch", 4_000L,
                            "trophy", 150_000_000L,
                            "resale", 4_000L)),
            new TestGoods(STATIONERY, "stationery", Map.of(Items.PAPER, "paper", Items.BOOK, "book"), Map.of("paper", 50L, "book", 800L)),
            new TestGoods(
                    VALUABLES,
                    "valuables",
                    Map.of(
                            Items.EMERALD, "emerald",
                            Items.GOLD_INGOT, "ingot",
                            Items.DIAMOND, "diamond"),
                    Map.of(
                            "emerald", 2_000L,
                            "ingot", 5_000L,
                            "diamond", 80_000L)),
            new TestGoods(CARDS, "cards", Map.of(), Map.of()));

    /** key → what {@code sold()} was told was paid, last sale per key. */
    static final Map<String, Long> SOLD_FOR = new ConcurrentHashMap<>();
    /** account → summed income cents reported by the money API's income listener. */
    static final Map<AccountId, Long> INCOME = new ConcurrentHashMap<>();

    /**
     * Guarded by the class lock that ensure() holds, so it is only read or written under
     * synchronization.
     */
    private static boolean registered;

    private final ResourceLocation id;
    private final String category;
    private final Map<Item, String> keys;
    private final Map<String, Long> prices;

    /**
     * Each grid keeps the maps it is given. Here they come from Map.of, so they cannot be changed
     * afterwards.
     */
    private TestGoods(ResourceLocation id, String category, Map<Item, String> keys, Map<String, Long> prices) {
        this.id = id;
        this.category = category;
        this.keys = keys;
        this.prices = prices;
    }

    /** A renamed item: it can never sell as anything, whatever its type would have been worth. */
    static ItemStack junk() {
        // A custom name makes key() return null in every grid, including the cards grid, whatever
        // the stack's item type.
        ItemStack s = new ItemStack(Items.STICK);
        s.set(DataComponents.CUSTOM_NAME, Component.literal("junk"));
        return s;
    }

    /**
     * Does its work once per class load. Later calls return at once, so no grid is registered
     * twice and no second income listener is added; a second listener would double every INCOME
     * sum.
     */
    static synchronized void ensure() {
        if (registered) {
            return;
        }
        registered = true;
        for (TestGoods grid : ALL) {
            RetailAPI.registerFirst(grid.id, grid);
        }
        // Sums per account, so repeated income for one account accumulates rather than replacing
        // the earlier amount.
        MoneyAPI.addIncomeListener((server, account, cents, source) -> INCOME.merge(account, cents, Long::sum));
    }

    // ---- typed cards: the "really many variants" shape ---------------------
    //
    // Every card is the same item (a feather), with the card number in the CUSTOM_MODEL_DATA component so cards can be told apart.

    static ItemStack card(int n, int count) {
        ItemStack s = new ItemStack(Items.FEATHER, count);
        s.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(n));
        return s;
    }

    /** Deterministic and distinct per card number. */
    static long cardPrice(int n) {
        // For example, card 7 costs 107 cents and card 0 costs 100.
        return 100L + n;
    }

    /** The product for a test item, looked up across every grid's item map. */
    static Product kind(Item item) {
        // The first grid whose item map holds the item wins. The cards grid's map is empty, so a
        // feather always throws here.
        for (TestGoods grid : ALL) {
            String key = grid.keys.get(item);
            if (key != null) {
                // The id prints as namespace:path, giving for example
                // "tycoonretail:test_goods|apple".
                return new Product(grid.id + "|" + key);
            }
        }
        throw new IllegalArgumentException("no test goods: " + item);
    }

    @Override
    @Nullable
    public String key(ItemStack stack) {
        // Checked before anything else, so a renamed stack never has a key, even in the cards
        // grid.
        if (stack.has(DataComponents.CUSTOM_NAME)) {
            return null;
        }
        // The cards grid ignores its item map. A feather without model data, or any other item,
        // has no key.
        if (id.equals(CARDS)) {
            CustomModelData n = stack.get(DataComponents.CUSTOM_MODEL_DATA);
            return stack.is(Items.FEATHER) && n != null ? "card_" + n.value() : null;
        }
        return keys.get(stack.getItem());
    }

    @Override
    public long price(Level level, String key) {
        // Any key not of the form "card_<int>" gets -1, the same as unpriced keys in the other
        // grids. Digits outside the int range fail to parse and also give -1.
        if (id.equals(CARDS)) {
            try {
                return key.startsWith("card_") ? cardPrice(Integer.parseInt(key.substring("card_".length()))) : -1;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return prices.getOrDefault(key, -1L);
    }

    @Override
    public Component name(String key) {
        return Component.literal("Test " + key);
    }

    @Override
    public String category() {
        return category;
    }

    @Override
    public long sold(MinecraftServer server, AccountId account, ItemStack stack, long paid) {
        // The key is recomputed from the stack, so a renamed stack records nothing in SOLD_FOR. A
        // later sale of the same key overwrites the earlier entry.
        String key = key(stack);
        if (key != null) {
            SOLD_FOR.put(key, paid);
        }
        // Only "resale" reports a basis. It sells for 4,000 but reports 600, while every other key
        // reports 0.
        return "resale".equals(key) ? RESALE_BASIS : 0;
    }
}
