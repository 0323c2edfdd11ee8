package com.obnerel.tycoonretail.store;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tycoonretail.Config;
import com.obnerel.tycoonretail.TycoonRetail;
import com.obnerel.tycoonretail.registry.ModBlocks;

import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The star rating: the points of every part, the thresholds with hysteresis, the basics
 * without which there is no star, the stars in the traffic, the texts, a real store that
 * earns its stars, the terminal, the sign's saved rating and the terminal payload.
 *
 * <p>{@link StoreRating} judges {@link StoreRating.Facts}, so most of these tests hand it
 * facts built by hand. Where the tests need real blocks they build a store and let the
 * real scanner find it.
 */
@GameTestHolder("tycoonretail")
@PrefixGameTestTemplate(false)
public final class RatingGameTests {

    private static final BlockPos DOOR = new BlockPos(7, 2, 3);
    private static final BlockPos STOP = new BlockPos(4, 2, 1);
    private static final BlockPos SIGN = new BlockPos(3, 2, 4);
    private static final BlockPos REGISTER = new BlockPos(4, 2, 6);
    private static final BlockPos SHELF_A = new BlockPos(13, 2, 4);
    private static final BlockPos SHELF_B = new BlockPos(13, 2, 5);
    private static final BlockPos SHELF_C = new BlockPos(13, 2, 7);
    private static final BlockPos CABINET = new BlockPos(13, 2, 10);
    private static final BlockPos TERMINAL = new BlockPos(4, 3, 13);

    private RatingGameTests() {
    }

    // ===== the points as numbers ============================================================

    /**
     * The points the score is made of: the parts adding to 100, three categories of 40, 30
     * and 30, and a config key for every part.
     */
    @GameTest(template = "gametest_platform")
    public static void pointsAddUpToAHundred(GameTestHelper helper) {
        StoreGameTests.check(StoreRating.max(StoreRating.Category.RANGE) == 40
                        && StoreRating.max(StoreRating.Category.AMBIENCE) == 30
                        && StoreRating.max(StoreRating.Category.SERVICE) == 30
                        && StoreRating.maxScore() == 100,
                "40 + 30 + 30 = 100");

        // Points and keys are looked up by part ordinal, so both lists must be exactly PARTS long.
        StoreGameTests.check(Config.RATING_POINTS.size() == StoreRating.PARTS
                        && Config.RATING_POINT_KEYS.size() == StoreRating.PARTS,
                "a config key per part");
        for (StoreRating.Part part : StoreRating.Part.values()) {
            final String key = Config.RATING_POINT_KEYS.get(part.ordinal());
            // The key without its prefix must equal the part key without underscores, ignoring
            // case: a part key price_range matches rating.points.priceRange.
            StoreGameTests.check(key.replace("rating.points.", "")
                            .equalsIgnoreCase(part.key().replace("_", "")),
                    "key of " + part + ": " + key);
        }

        // the perfect store: every part full, no lever left over.
        final F full = new F();
        // The second argument is the stars held before; 0 leaves no star for the hysteresis to
        // keep.
        final StoreRating.Result r = StoreRating.judge(full.build(), 0);
        int sum = 0;
        for (StoreRating.Part part : StoreRating.Part.values()) {
            StoreGameTests.check(r.points(part) == part.max() && part.max() > 0,
                    part + " full in the perfect store: " + r.points(part) + "/" + part.max());
            StoreGameTests.check(r.levers().get(part.ordinal()).getString().isEmpty(),
                    "nothing left to win in " + part);
            sum += r.points(part);
        }
        StoreGameTests.check(r.score() == 100 && sum == 100 && r.stars() == 5 && r.gateOk(),
                "100 points, five stars: " + r.score());
        StoreGameTests.check(r.points(StoreRating.Category.RANGE) == 40
                        && r.points(StoreRating.Category.AMBIENCE) == 30
                        && r.points(StoreRating.Category.SERVICE) == 30,
                "the categories add up");

        // a store that sells nothing, with neither fixtures nor floor to speak of: no points
        // at all.
        final F none = new F();
        // The store stays open with an entrance, so basics 0 and 2 hold, yet every part is zeroed,
        // including satisfaction at reputation 0.5 and staff without a cashier.
        none.kinds = 0;
        none.categories = 0;
        none.stock = 0;
        none.priceBands = 0;
        none.luxuryValue = 0;
        none.luxuryCount = 0;
        none.fixtureKinds = 0;
        none.spots = 0;
        none.deko = 0;
        none.dekoKinds = 0;
        none.floor = 0;
        none.stockBlocks = 0;
        none.registers = 0;
        none.status = ShopScan.Status.NO_REGISTER;
        none.reputation = 0.5;
        none.cashier = false;
        StoreGameTests.check(none.score() == 0, "nothing there, no points: " + none.score());
        helper.succeed();
    }

    /**
     * The range parts grow with the goods: more kinds and more categories, saturating where
     * the config says a store is complete, more stock, more price classes, luxury that shows.
     */
    @GameTest(template = "gametest_platform")
    public static void rangeGrowsWithTheGoods(GameTestHelper helper) {
        final F f = new F();

        // breadth.
        int last = -1;
        // Each step must add strictly more breadth, reaching the full points at 24 kinds.
        for (int kinds : new int[]{0, 1, 3, 6, 12, 24}) {
            f.kinds = kinds;
            StoreGameTests.check(f.points(StoreRating.Part.BREADTH) > last,
                    "breadth grows with the kinds: " + kinds + " -> "
                            + f.points(StoreRating.Part.BREADTH));
            last = f.points(StoreRating.Part.BREADTH);
        }
        StoreGameTests.check(last == StoreRating.Part.BREADTH.max(), "all breadth points at rating.fullKinds");
        f.kinds = 6;
        // Diminishing returns: the first kinds count most.
        StoreGameTests.check(f.points(StoreRating.Part.BREADTH) > StoreRating.Part.BREADTH.max() / 2,
                "the first kinds count most: 6 of 24 bring " + f.points(StoreRating.Part.BREADTH));
        // Far beyond the full count the points stay capped.
        f.kinds = 500;
        StoreGameTests.check(f.points(StoreRating.Part.BREADTH) == StoreRating.Part.BREADTH.max(),
                "never more than the maximum");

        // variety.
        f.categories = 0;
        StoreGameTests.check(f.points(StoreRating.Part.VARIETY) == 0, "no category, no variety");
        f.categories = 1;
        final int one = f.points(StoreRating.Part.VARIETY);
        f.categories = 3;
        StoreGameTests.check(one > 0 && f.points(StoreRating.Part.VARIETY) > one
                        && f.points(StoreRating.Part.VARIETY) < StoreRating.Part.VARIETY.max(),
                "variety grows with the categories");
        f.categories = Config.RATING_FULL_CATEGORIES.get();
        StoreGameTests.check(f.points(StoreRating.Part.VARIETY) == StoreRating.Part.VARIETY.max(),
                "all variety points at rating.fullCategories");

        // depth of the stock.
        f.stock = 0;
        StoreGameTests.check(f.points(StoreRating.Part.DEPTH) == 0, "no stock, no depth");
        f.stock = 20;
        final int some = f.points(StoreRating.Part.DEPTH);
        f.stock = 200;
        // 20 pieces must earn at least half the depth points (integer halving); 200 earn all of
        // them.
        StoreGameTests.check(some > StoreRating.Part.DEPTH.max() / 2 - 1
                        && f.points(StoreRating.Part.DEPTH) == StoreRating.Part.DEPTH.max(),
                "depth: 20 pieces " + some + ", 200 all");

        // the price classes: every factor of ten in credits is its own class, up to the fifth.
        StoreGameTests.check(StoreRating.priceBand(99) == 0 && StoreRating.priceBand(100) == 1
                        && StoreRating.priceBand(999) == 1 && StoreRating.priceBand(1000) == 2
                        && StoreRating.priceBand(10000) == 3
                        && StoreRating.priceBand(100000) == 4
                        && StoreRating.priceBand(150_000_000) == 4,
                "the five price classes");
        // The test reads priceBands as a bit set, one bit per price class: 4 (binary 100) is a
        // single class, 7 (111) three of five, 31 (11111) all five. priceBand maps a price to its
        // class, one per factor of ten from 100 up, capped at 4: 99 → 0, 100 and 999 → 1, 1000 →
        // 2, 150 000 000 → 4.
        f.priceBands = 4;
        StoreGameTests.check(f.points(StoreRating.Part.PRICE_RANGE) == 0, "one price class is no range");
        f.priceBands = 7;
        StoreGameTests.check(f.points(StoreRating.Part.PRICE_RANGE) == StoreRating.Part.PRICE_RANGE.max() / 2,
                "three of five: half");
        f.priceBands = 31;
        StoreGameTests.check(f.points(StoreRating.Part.PRICE_RANGE) == StoreRating.Part.PRICE_RANGE.max(),
                "all five: everything");

        // luxury: value and count, each its own share.
        f.luxuryValue = 0;
        // Values are in hundredths of a dollar, as the messages read 10 000 as $100. The value
        // share climbs a quarter per factor of ten: 10 000 gives about 0.26, 100 000 gives 0.5, 1
        // 000 000 gives 0.75, and 10 000 000 or more gives 1.
        f.luxuryCount = 0;
        StoreGameTests.check(f.points(StoreRating.Part.LUXURY) == 0,
                "an empty cabinet shows nothing");
        StoreGameTests.check(Math.abs(StoreRating.luxuryValueShare(10_000) - 0.26) < 0.01
                        && Math.abs(StoreRating.luxuryValueShare(100_000) - 0.5) < 0.01
                        && Math.abs(StoreRating.luxuryValueShare(1_000_000) - 0.75) < 0.01
                        && StoreRating.luxuryValueShare(10_000_000) == 1.0
                        && StoreRating.luxuryValueShare(150_000_000) == 1.0,
                "$100 a quarter, $1000 half, $10000 three quarters, $100000 all");
        // a single trophy brings the value points, not all.
        f.luxuryCount = 1;
        // 150 000 000 is $1.5 million, far past saturation, so the value share is full; a single
        // piece keeps the count share low, which leaves the total below max but at least 6.
        f.luxuryValue = 150_000_000;
        final int trophy = f.points(StoreRating.Part.LUXURY);
        StoreGameTests.check(trophy < StoreRating.Part.LUXURY.max() && trophy >= 6,
                "one piece for 1.5 million: the value points, not all: " + trophy);
        // dear and several: all.
        f.luxuryCount = Config.RATING_LUXURY_FULL_COUNT.get();
        StoreGameTests.check(f.points(StoreRating.Part.LUXURY) == StoreRating.Part.LUXURY.max(),
                "dear and several: all");
        // two modest pieces.
        f.luxuryValue = 80_000;
        // 80 000 is $800 in two pieces: both shares are partial, so the points land below the
        // single trophy.
        f.luxuryCount = 2;
        final int modest = f.points(StoreRating.Part.LUXURY);
        StoreGameTests.check(modest > 0 && modest < trophy, "two pieces for $800: " + modest);
        helper.succeed();
    }

    /**
     * The staff part: a hired cashier carries the six staff points of the service category.
     * Without him the same store is worth six points less, nothing else moves, and the tip
     * next to the score says so.
     */
    @GameTest(template = "gametest_platform")
    public static void staffNeedsACashier(GameTestHelper helper) {
        final F with = new F();
        final F without = new F();
        // The two stores differ only in the cashier, which is what makes the exact score gap below
        // hold.
        without.cashier = false;

        StoreGameTests.check(with.points(StoreRating.Part.STAFF) == StoreRating.Part.STAFF.max()
                        && StoreRating.Part.STAFF.max() == 6,
                "with a cashier: all points");
        StoreGameTests.check(without.points(StoreRating.Part.STAFF) == 0, "without: none");
        // Nothing else moves, so the score differs by exactly the staff points.
        StoreGameTests.check(with.score() - without.score() == StoreRating.Part.STAFF.max(),
                "the score differs by the staff points: " + with.score() + " / " + without.score());

        // the tip sits behind the part...
        final StoreRating.Result r = StoreRating.judge(without.build(), 0);
        // Levers are indexed by part ordinal; an empty text means nothing is left to win in that
        // part.
        StoreGameTests.check(!r.levers().get(StoreRating.Part.STAFF.ordinal()).getString().isEmpty(),
                "the tip says what to do");
        // ...and the category is short by the staff points.
        StoreGameTests.check(r.points(StoreRating.Category.SERVICE)
                        == StoreRating.max(StoreRating.Category.SERVICE) - StoreRating.Part.STAFF.max(),
                "service without staff: 24");
        StoreGameTests.check(StoreRating.judge(with.build(), 0).levers()
                        .get(StoreRating.Part.STAFF.ordinal()).getString().isEmpty(),
                "nothing left to win");
        helper.succeed();
    }

    /**
     * The ambience parts: fixtures of different kinds, light, decoration of different kinds,
     * floor for the crowd and shelves that are not empty.
     */
    @GameTest(template = "gametest_platform")
    public static void ambienceGrowsWithLightAndFixtures(GameTestHelper helper) {
        final F f = new F();

        // fixtures of different kinds: four kinds fill it.
        f.fixtureKinds = 0;
        // Fixture kinds fill the part at four: two give exactly half, and more than four still
        // give only the maximum.
        StoreGameTests.check(f.points(StoreRating.Part.FIXTURES) == 0, "no fixtures with goods");
        f.fixtureKinds = 2;
        StoreGameTests.check(f.points(StoreRating.Part.FIXTURES) == StoreRating.Part.FIXTURES.max() / 2,
                "two kinds of four: half");
        f.fixtureKinds = 5;
        StoreGameTests.check(f.points(StoreRating.Part.FIXTURES) == StoreRating.Part.FIXTURES.max(),
                "more kinds than needed: all");

        // light: the average up to "good light".
        f.spots = 0;
        StoreGameTests.check(f.points(StoreRating.Part.LIGHT) == 0, "no floor, no light points");
        f.spots = 100;
        // All 100 spots dark with average light 0.
        f.dark = f.spots;
        f.avgLight = 0;
        StoreGameTests.check(f.points(StoreRating.Part.LIGHT) == 0, "a dark store");
        f.dark = f.spots / 2;
        // Half the spots dark at average 6: some light points, but fewer than a store with no dark
        // spot at the minimum light.
        f.avgLight = 6;
        final int half = f.points(StoreRating.Part.LIGHT);
        f.dark = 0;
        // Just bright enough already counts.
        f.avgLight = StoreRating.minLight();
        final int dim = f.points(StoreRating.Part.LIGHT);
        f.avgLight = Config.RATING_GOOD_LIGHT.get();
        StoreGameTests.check(half > 0 && half < dim && dim < f.points(StoreRating.Part.LIGHT)
                        && f.points(StoreRating.Part.LIGHT) == StoreRating.Part.LIGHT.max(),
                "half dark " + half + ", just bright enough " + dim
                        + ", bright " + f.points(StoreRating.Part.LIGHT));

        // decoration, its variety included.
        f.deko = 0;
        f.dekoKinds = 0;
        StoreGameTests.check(f.points(StoreRating.Part.DEKO) == 0, "no decoration");
        f.deko = 8;
        f.dekoKinds = 1;
        final int sameKind = f.points(StoreRating.Part.DEKO);
        f.dekoKinds = 5;
        StoreGameTests.check(sameKind > 0 && sameKind < f.points(StoreRating.Part.DEKO)
                        && f.points(StoreRating.Part.DEKO) == StoreRating.Part.DEKO.max(),
                "eight of one kind " + sameKind + ", of five kinds all");

        // space grows with the floor; room for one customer earns nothing.
        f.floor = Config.FLOOR_PER_CUSTOMER.get();
        // Floor for exactly one customer earns 0 space points; 80 earns some and 300 all.
        StoreGameTests.check(f.points(StoreRating.Part.SPACE) == 0,
                "a store for one customer has no space points");
        f.floor = 80;
        final int medium = f.points(StoreRating.Part.SPACE);
        f.floor = 300;
        StoreGameTests.check(medium > 0 && medium < f.points(StoreRating.Part.SPACE)
                        && f.points(StoreRating.Part.SPACE) == StoreRating.Part.SPACE.max(),
                "space grows with the floor");

        // tidiness: the share of stocked shelves that are not empty.
        f.stockBlocks = 4;
        f.emptyBlocks = 4;
        StoreGameTests.check(f.points(StoreRating.Part.TIDY) == 0, "only empty shelves");
        f.emptyBlocks = 0;
        StoreGameTests.check(f.points(StoreRating.Part.TIDY) == StoreRating.Part.TIDY.max(),
                "no empty shelf");
        // No stocked shelves at all gives 0 tidiness, not full, even though none is empty.
        f.stockBlocks = 0;
        StoreGameTests.check(f.points(StoreRating.Part.TIDY) == 0,
                "no shelves at all are not tidy either");
        helper.succeed();
    }

    /**
     * The service parts: fair prices, goods in the compartments, a checkout for the crowd and
     * the store's name.
     */
    @GameTest(template = "gametest_platform")
    public static void serviceGrowsWithPricesAndCheckout(GameTestHelper helper) {

        F f = new F();

        // fairness: full at the market, 70 % at okMarkup, 0 from maxMarkup.
        StoreGameTests.check(StoreRating.fairness(0.5) == 1.0
                        && StoreRating.fairness(1.0) == 1.0,
                "at or below the market: fair");
        // fairness by the price ratio to market: 1 up to a ratio of 1.0, 0.7 at okMarkup, 0 at
        // maxMarkup and beyond, as 3.0 shows.
        StoreGameTests.check(Math.abs(StoreRating.fairness(Config.OK_MARKUP.get()) - 0.7) < 1e-9,
                "at okMarkup still 70 %");
        StoreGameTests.check(StoreRating.fairness(Config.MAX_MARKUP.get()) == 0.0
                        && StoreRating.fairness(3.0) == 0.0,
                "at maxMarkup nothing");

        // the prices: fair, one kind too dear, everything too dear.
        f.avgRatio = 1.1;
        // 1.1 is 10 % over market. A single kind at 2.0 already lowers the points, and an average
        // of 2.0 takes all of them.
        f.dearestRatio = 1.1;
        final int fair = f.points(StoreRating.Part.PRICES);
        f.dearestRatio = 2.0;
        final int oneDear = f.points(StoreRating.Part.PRICES);
        f.avgRatio = 2.0;
        StoreGameTests.check(fair < StoreRating.Part.PRICES.max() && oneDear < fair
                        && f.points(StoreRating.Part.PRICES) == 0,
                "+10 % " + fair + ", one kind far too dear " + oneDear + ", everything too dear 0");
        // With stock 0, prices and availability are both 0 whatever the ratios and compartments
        // say.
        f.stock = 0;
        StoreGameTests.check(f.points(StoreRating.Part.PRICES) == 0
                        && f.points(StoreRating.Part.AVAILABILITY) == 0,
                "no goods: no price and no availability points");

        // availability: loaded compartments are available, the empty ones are the misses.
        f = new F();
        // 20 of the default 40 compartments empty: half, rounded.
        f.emptyCompartments = 20;
        StoreGameTests.check(f.points(StoreRating.Part.AVAILABILITY)
                        == Math.round(StoreRating.Part.AVAILABILITY.max() / 2.0),
                "half the compartments empty: half");
        f.emptyCompartments = 40;
        StoreGameTests.check(f.points(StoreRating.Part.AVAILABILITY) == 0, "all empty");

        // checkout for the crowd: the layout itself tells how many registers here are enough.
        f = new F();
        // The default floor of 300 needs two registers, so one register is short yet still earns
        // at least half.
        StoreGameTests.check(StoreRating.registersNeeded(300) == 2
                        && StoreRating.registersNeeded(49) == 1,
                "registers for the crowd");
        f.registers = 1;
        final int short1 = f.points(StoreRating.Part.CHECKOUT);
        StoreGameTests.check(short1 < StoreRating.Part.CHECKOUT.max()
                        && short1 >= StoreRating.Part.CHECKOUT.max() / 2,
                "one register for a big store: " + short1);
        // NO_REGISTER zeroes checkout even with a register counted.
        f.status = ShopScan.Status.NO_REGISTER;
        StoreGameTests.check(f.points(StoreRating.Part.CHECKOUT) == 0,
                "a register without room for the queue");

        // the name: reputation decides.
        f = new F();
        // Satisfaction runs from 0 at RATING_REPUTATION_ZERO to full at RATING_REPUTATION_FULL; a
        // new store at 1.0 sits in between.
        f.reputation = Config.RATING_REPUTATION_ZERO.get();
        StoreGameTests.check(f.points(StoreRating.Part.SATISFACTION) == 0, "a bad name");
        f.reputation = 1.0;
        final int fresh = f.points(StoreRating.Part.SATISFACTION);
        f.reputation = Config.RATING_REPUTATION_FULL.get();
        StoreGameTests.check(fresh > 0 && fresh < f.points(StoreRating.Part.SATISFACTION)
                        && f.points(StoreRating.Part.SATISFACTION) == StoreRating.Part.SATISFACTION.max(),
                "a new store " + fresh + ", a good name all");
        helper.succeed();
    }

    // ===== stars and traffic ================================================================

    /**
     * The bands: the points decide, the hysteresis keeps a star close to its threshold, and
     * without the bare minimum there is no star either - no matter the points.
     */
    @GameTest(template = "gametest_platform")
    public static void starsFollowTheThresholds(GameTestHelper helper) {
        // The loop below and the payload test rely on these defaults, so changed config defaults
        // fail here first.
        final int h = Config.RATING_HYSTERESIS.get();
        // the defaults of the config.
        StoreGameTests.check(StoreRating.threshold(1) == 20 && StoreRating.threshold(2) == 50
                        && StoreRating.threshold(3) == 65 && StoreRating.threshold(4) == 77
                        && StoreRating.threshold(5) == 92 && h == 2,
                "defaults 20/50/65/77/92, hysteresis 2");

        StoreGameTests.check(StoreRating.threshold(0) == 0
                        && StoreRating.starsFor(0) == 0 && StoreRating.starsFor(100) == 5,
                "the ends");

        // stars(score, basics, previous): a star is gained at its threshold t and, once held, kept
        // down to t - h. With the defaults ★3 comes at 65, is kept at 63 and lost at 62, while a
        // store at ★2 with 64 points stays ★2.
        for (int s = 1; s <= 5; s++) {
            final int t = StoreRating.threshold(s);
            StoreGameTests.check(StoreRating.starsFor(t) == s && StoreRating.starsFor(t - 1) == s - 1,
                    "★" + s + " from " + t + " points");
            // exactly at the threshold: the star exists.
            StoreGameTests.check(StoreRating.stars(t, true, 0) == s, "★" + s + " earned at " + t);
            // still held h points below.
            StoreGameTests.check(StoreRating.stars(t - h, true, s) == s,
                    "★" + s + " kept " + h + " points below");
            // one point fewer and it is gone.
            StoreGameTests.check(StoreRating.stars(t - h - 1, true, s) == s - 1,
                    "★" + s + " lost further down");
            // climbing up happens at the plain threshold.
            StoreGameTests.check(StoreRating.stars(t - 1, true, s - 1) == s - 1,
                    "no star gained below the threshold");
            // and nothing of it without the basics.
            StoreGameTests.check(StoreRating.stars(100, false, s) == 0, "no star without the basics");
        }

        // the gate: one missing basic costs the star, and its hint names exactly that basic.
        for (int b = 0; b < 4; b++) {
            // Basics by index: 0 open, 1 a register (from the scan status), 2 an entrance, 3
            // goods. Each pass breaks exactly one of them on the perfect store.
            final F f = new F();
            switch (b) {
                case 0 -> f.open = false;
                case 1 -> f.status = ShopScan.Status.NO_REGISTER;
                case 2 -> f.entrance = false;
                case 3 -> {
                    f.kinds = 0;
                    f.stock = 0;
                }
                default -> {
                }
            }
            // Previous stars 5 give the hysteresis something to hold; a missing basic still drops
            // the result to zero.
            final StoreRating.Result r = StoreRating.judge(f.build(), 5);
            StoreGameTests.check(r.stars() == 0 && !r.has(b) && !r.gateOk(),
                    "basic " + b + " missing: no star - " + r.gateHints().get(b).getString());
            for (int other = 0; other < 4; other++) {
                StoreGameTests.check(other == b || r.has(other), "and only that one: " + other);
            }
        }
        // an open room counts neither as open nor as having a register.
        final F leaky = new F();
        // OPEN_ROOM fails basic 0 and basic 1 together, whereas NO_REGISTER fails only basic 1.
        leaky.status = ShopScan.Status.OPEN_ROOM;
        StoreGameTests.check(!StoreRating.judge(leaky.build(), 5).has(0)
                        && !StoreRating.judge(leaky.build(), 5).has(1),
                "an open room is neither open nor has a register");

        // a complete small shop: ★2.
        final F small = smallShop();
        final StoreRating.Result r = StoreRating.judge(small.build(), 0);
        StoreGameTests.check(r.stars() == 2,
                "a small proper store: ★2 (" + r.score() + " points)");
        // without light it scores less.
        StoreGameTests.check(StoreRating.judge(darkStore(), 0).score() < r.score(),
                "without light it has fewer points");
        helper.succeed();
    }

    /** The traffic rules as a table: the stars feed the well-off, the rich, the collectors
     *  and the patrons - each customer type from its own star. */
    @GameTest(template = "gametest_platform")
    public static void starsBringCustomers(GameTestHelper helper) {
        // the factor: 1, then +10 % per star, capped at five stars.
        StoreGameTests.check(StoreRating.trafficFactor(0) == 1.0
                        && Math.abs(StoreRating.trafficFactor(5) - 1.5) < 1e-9
                        && StoreRating.trafficFactor(9) == StoreRating.trafficFactor(5),
                "+10 % a star, five at most");

        // trafficFactor is 1 plus 0.1 per star, capped at five: 5 and 9 both give 1.5. unlock
        // returns the kind itself once unlocked. patronPerDay is stars times the daily spend in
        // hundredths, rounded: a spend of 2.5 would give 250 per star.
        for (int stars = 0; stars <= 5; stars++) {
            // the well-off from two stars.
            StoreGameTests.check((StoreRating.unlock(Shopper.Kind.WEALTHY, stars) == Shopper.Kind.WEALTHY) == (stars >= 2),
                    "the well-off from ★2: " + stars);
            // the rich from three.
            StoreGameTests.check((StoreRating.unlock(Shopper.Kind.RICH, stars) == Shopper.Kind.RICH) == (stars >= 3),
                    "the rich from ★3: " + stars);
            // the collectors from two.
            StoreGameTests.check(StoreRating.collectorsCome(stars) == (stars >= 2),
                    "collectors from ★2: " + stars);
            // the others do not depend on the stars.
            StoreGameTests.check(StoreRating.unlock(Shopper.Kind.SMALL, stars) == Shopper.Kind.SMALL
                            && StoreRating.unlock(Shopper.Kind.NORMAL, stars) == Shopper.Kind.NORMAL,
                    "everyone else always");
            // the credit for the patrons is pure arithmetic of the one config rate.
            StoreGameTests.check(StoreManager.patronPerDay(stars)
                            == stars * Math.round(Config.PATRON_DAILY_SPEND.get() * 100),
                    "patron credit per star");
        }
        // patrons from three stars, by default.
        StoreGameTests.check(Config.PATRON_STARS.get() == 3, "patrons from ★3");
        helper.succeed();
    }

    // ===== the texts ========================================================================

    /** Reads the language file of the given code into a map of key to text. */
    static Map<String, String> lang(String code) throws IOException {
        // LinkedHashMap keeps the file order, so the key listing in difference follows it.
        final Map<String, String> out = new LinkedHashMap<>();
        try (InputStream in = RatingGameTests.class.getResourceAsStream(
                "/assets/tycoonretail/lang/" + code + ".json")) {
            StoreGameTests.check(in != null, "language file " + code);
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                final JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                for (Map.Entry<String, com.google.gson.JsonElement> e : json.entrySet()) {
                    // Every value must be a JSON string; getAsString fails on an object or an
                    // array.
                    out.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
        return out;
    }

    private static final java.util.regex.Pattern PLACEHOLDER =
            java.util.regex.Pattern.compile("%(\\d+\\$)?s");

    /**
     * The argument positions a format text uses, one entry per placeholder, duplicates kept, in
     * sorted order.
     */
    private static List<String> placeholders(String text) {
        final List<String> out = new ArrayList<>();
        // Doubled percent signs are dropped first, so a literal "%%" followed by an s is not taken
        // for a placeholder: "%%s" becomes "s".
        final java.util.regex.Matcher m = PLACEHOLDER.matcher(text.replace("%%", ""));
        int plain = 0;
        while (m.find()) {
            final String s;
            // A plain %s takes the next position in order of appearance, so "%s and %s" yields 1
            // and 2, the same as "%1$s and %2$s".
            if (m.group(1) == null) {
                plain++;
                s = String.valueOf(plain);
            } else {
                s = m.group(1).replace("$", "");
            }
            out.add(s);
        }
        // Sorting lets the two languages place their numbered placeholders in a different order;
        // only the set of positions, with counts, has to match. The sort is by string, which is
        // fine as both sides are sorted alike.
        out.sort(null);
        return out;
    }

    /** The key of a component - or an empty string when it was no translatable text. */
    private static String key(Component c) {
        // An empty key fails the non-empty check below, so a literal text where a translation
        // belongs is caught.
        return c.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents t
                ? t.getKey() : "";
    }

    /** Both languages hold the same keys with the same placeholders, and every text the mod
     *  speaks exists in both: the rating's own dialog, every hint, every point and its lever. */
    @GameTest(template = "gametest_platform")
    public static void everyTextIsTranslated(GameTestHelper helper) throws IOException {

        final Map<String, String> en = lang("en_us");
        final Map<String, String> de = lang("de_de");
        // The key sets must match exactly; the message lists what only one side has.
        StoreGameTests.check(en.keySet().equals(de.keySet()),
                "the same keys in en_us and de_de: " + difference(en, de));
        for (String k : en.keySet()) {
            StoreGameTests.check(placeholders(en.get(k)).equals(placeholders(de.get(k))),
                    "same placeholders in both languages: " + k);
            StoreGameTests.check(!en.get(k).isBlank() && !de.get(k).isBlank(), "not empty: " + k);
        }

        // the keys the code names.
        final List<String> keys = new ArrayList<>();
        for (String k : List.of("title", "close", "no_store", "score", "next", "effect", "gate",
                "gate_title", "levers", "levers.none", "lever", "threshold",
                "unlock.collectors", "unlock.wealthy", "unlock.rich", "unlock.patrons")) {
            keys.add("tycoonretail.rating." + k);
        }
        for (String k : List.of("no_store", "search", "no_match", "empty", "your_price",
                "step_hint", "market_button", "market_tooltip", "all_markup", "apply",
                "apply_tooltip", "col.product", "col.market", "col.price", "col.chance",
                "col.stock", "no_market", "hint", "price_now", "traffic",
                "traffic.stars", "traffic.kinds", "traffic.floor", "traffic.rate",
                "traffic.reputation", "traffic.rating", "patron", "patron_tooltip",
                "stored", "stored_short")) {
            keys.add("tycoonretail.store.manager." + k);
        }
        for (String block : List.of("shop_sign", "register", "customer_spawn", "goods_shelf",
                "glass_cabinet", "store_manager", "storage_rack", "store_rating_terminal")) {
            keys.add("block.tycoonretail." + block);
            keys.add("block.tycoonretail." + block + ".tooltip.1");
            keys.add("block.tycoonretail." + block + ".tooltip.2");
        }
        // The terminal, the shelf and the cabinet have a third tooltip line (only the terminal's is
        // checked here); the stock room sign is listed apart with its three.
        keys.add("block.tycoonretail.store_rating_terminal.tooltip.3");
        keys.add("block.tycoonretail.stock_room_sign");
        for (int i = 1; i <= 3; i++) {
            keys.add("block.tycoonretail.stock_room_sign.tooltip." + i);
        }
        for (String k : List.of("not_owner", "status.ok", "status.no_room", "status.no_storage",
                "value", "summary", "shop", "no_shop", "switch", "on", "off", "switch.tooltip",
                "col.kind", "col.pieces", "col.value", "more", "other", "empty",
                "sign.no_room", "sign.no_storage", "sign.refill_on", "sign.refill_off")) {
            keys.add("tycoonretail.stockroom." + k);
        }
        keys.addAll(List.of("tycoonretail.money.thousand", "tycoonretail.money.million",
                "tycoonretail.money.billion", "tycoonretail.store.label",
                "tycoonretail.store.label.clear"));

        for (StoreRating.Category c : StoreRating.Category.values()) {
            keys.add("tycoonretail.rating.category." + c.key());
        }
        for (StoreRating.Part p : StoreRating.Part.values()) {
            keys.add("tycoonretail.rating.part." + p.key());
            keys.add("tycoonretail.rating.part_info." + p.key());
        }

        // and the texts of the states a store can be in: info and lever of every part, and
        // the hint of every basic.
        final List<StoreRating.Facts> facts = new ArrayList<>(List.of(
                new F().build(), smallShop().build(), darkStore()));
        // Each variant drives info, lever or gate hint into another branch so that every key they
        // can name is collected: no floor, stock or kinds in an open room; closed without entrance
        // or register; no door; no register.
        final F odd = smallShop();
        odd.spots = 0;
        odd.stock = 0;
        odd.kinds = 0;
        odd.status = ShopScan.Status.OPEN_ROOM;
        odd.registers = 0;
        facts.add(odd.build());
        final F other = smallShop();
        other.open = false;
        other.entrance = false;
        other.status = ShopScan.Status.NO_REGISTER;
        facts.add(other.build());
        final F third = smallShop();
        third.status = ShopScan.Status.NO_DOOR;
        third.registers = 0;
        facts.add(third.build());
        final F fourth = smallShop();
        fourth.status = ShopScan.Status.NO_REGISTER;
        fourth.registers = 0;
        facts.add(fourth.build());
        // Judged with no previous stars, only for the gate hints.
        for (StoreRating.Facts f : facts) {
            final StoreRating.Result r = StoreRating.judge(f, 0);
            for (StoreRating.Part p : StoreRating.Part.values()) {
                keys.add(key(StoreRating.info(p, f)));
                keys.add(key(StoreRating.lever(p, f)));
            }
            for (Component g : r.gateHints()) {
                keys.add(key(g));
            }
        }

        for (String k : keys) {
            StoreGameTests.check(!k.isEmpty(), "a translated text");
            StoreGameTests.check(en.containsKey(k) && de.containsKey(k),
                    "translated in en_us and de_de: " + k);
        }
        helper.succeed();
    }

    /**
     * Lists the keys only one map has, labelled by language, for the failure message; a is en_us,
     * b de_de.
     */
    private static String difference(Map<String, String> a, Map<String, String> b) {
        final List<String> out = new ArrayList<>();
        for (String k : a.keySet()) {
            if (!b.containsKey(k)) {
                out.add("only en: " + k);
            }
        }
        for (String k : b.keySet()) {
            if (!a.containsKey(k)) {
                out.add("only de: " + k);
            }
        }
        return out.toString();
    }

    // ===== the game test of an actual store =================================================

    /** A small, complete store that scores ★2. */
    private static F smallShop() {
        // One register, five kinds of one category, 40 pieces, price classes 6 (binary 110, two
        // classes), one fixture kind, light 11, no decoration, floor 80 and 2 of 8 compartments
        // empty at reputation 1.0. Everything else, cashier and 100 spots included, keeps the
        // perfect-store defaults.
        final F f = new F();
        f.registers = 1;
        f.kinds = 5;
        f.categories = 1;
        f.stock = 40;
        f.priceBands = 6;
        f.luxuryValue = 0;
        f.luxuryCount = 0;
        f.fixtureKinds = 1;
        f.avgLight = 11;
        f.deko = 0;
        f.dekoKinds = 0;
        f.floor = 80;
        f.stockBlocks = 2;
        f.avgRatio = 1.1;
        f.dearestRatio = 1.1;
        f.compartments = 8;
        f.emptyCompartments = 2;
        f.reputation = 1.0;
        return f;
    }

    /** The same small shop in the dark. */
    private static StoreRating.Facts darkStore() {
        final F f = smallShop();
        // Every one of the 100 spots dark, the darkest at light 0.
        f.dark = f.spots;
        f.darkSpot = new BlockPos(1, 2, 3);
        f.darkLight = 0;
        f.avgLight = 0;
        return f.build();
    }

    /**
     * A closed room: walls at x 1 and 14 and at z 3 and 14, air inside from y 2 to 5, sea lanterns
     * across all of y 6. The inside is 12 × 10 = 120 blocks, which the facts check reads as floor
     * >= 120.
     */
    private static void buildRoom(GameTestHelper helper) {
        TestGoods.ensure();
        // a closed room with stone brick walls and a roof of sea lanterns.
        for (int x = 1; x <= 14; x++) {
            for (int z = 3; z <= 14; z++) {
                for (int y = 2; y <= 6; y++) {
                    final boolean wall = x == 1 || x == 14 || z == 3 || z == 14;
                    final BlockState state = y == 6
                            ? Blocks.SEA_LANTERN.defaultBlockState()
                            : (wall ? Blocks.STONE_BRICKS.defaultBlockState()
                                    : Blocks.AIR.defaultBlockState());
                    helper.setBlock(x, y, z, state);
                }
            }
        }
        StoreGameTests.door(helper, DOOR);
        helper.setBlock(SIGN, ModBlocks.SHOP_SIGN.get().defaultBlockState());
        helper.setBlock(REGISTER, ModBlocks.REGISTER.get().defaultBlockState()
                .setValue(RegisterBlock.FACING, Direction.EAST));
        helper.setBlock(STOP, ModBlocks.CUSTOMER_SPAWN.get().defaultBlockState());
        // The terminal sits at z 13 against the wall at z 14 and faces north into the room.
        helper.setBlock(TERMINAL, ModBlocks.STORE_RATING_TERMINAL.get().defaultBlockState()
                .setValue(StoreRatingBlock.FACING, Direction.NORTH));
    }

    /**
     * One log line: stars, score, the three categories and every part as points/max.
     */
    private static String line(String what, StoreRating.Result r) {
        final StringBuilder parts = new StringBuilder();
        for (StoreRating.Part p : StoreRating.Part.values()) {
            parts.append(' ').append(p.key()).append(' ')
                    .append(r.points(p)).append('/').append(p.max());
        }
        return what + ": ★" + r.stars() + ", " + r.score() + " points (range "
                + r.points(StoreRating.Category.RANGE) + ", ambience "
                + r.points(StoreRating.Category.AMBIENCE) + ", service "
                + r.points(StoreRating.Category.SERVICE) + ") -" + parts;
    }

    /**
     * On an actual store the rating is what the numbers say about it: ★0 closed and empty,
     * no star while open without goods, ★1 with two kinds, ★2 for the small proper shop, ★3
     * with a glass cabinet, and fewer points for greed.
     *
     * <p>The calibration is logged: what every stage of the store scores.
     */
    @GameTest(template = "gametest_platform", timeoutTicks = 400)
    public static void storeEarnsItsStars(GameTestHelper helper) {
        buildRoom(helper);
        final ServerLevel level = helper.getLevel();
        final ServerPlayer owner = StoreGameTests.player(helper, "rating_owner");
        final ShopSignBlockEntity sign = helper.getBlockEntity(SIGN);
        // Both the sign and the customer stop get the same owner.
        sign.setOwner(owner);
        ((CustomerSpawnBlockEntity) helper.getBlockEntity(STOP)).setOwner(owner.getUUID());
        final GoodsShelfBlockEntity a = StoreGameTests.shelf(helper, SHELF_A);

        // wait a moment before the first look.
        helper.runAfterDelay(40, () -> {
            final List<String> log = new ArrayList<>();
            try {

                // closed and empty: no star.
                sign.scanNow();
                // The rating only changes on a scan, so every stage calls scanNow before reading
                // ratingResult.
                StoreRating.Result r = sign.ratingResult();
                log.add(line("closed, empty", r));
                // Closed and without goods, basics 0 and 3 fail; the register and door of
                // buildRoom already satisfy 1 and 2.
                StoreGameTests.check(sign.rating() == 0 && !r.has(0) && !r.has(3)
                                && r.has(1) && r.has(2),
                        "closed and empty: no star, gate " + r.gate());

                // the roof of lanterns lights the floor.
                StoreGameTests.check(r.points(StoreRating.Part.LIGHT) == StoreRating.Part.LIGHT.max() - 1
                                || r.points(StoreRating.Part.LIGHT) == StoreRating.Part.LIGHT.max(),
                        "under a roof of lanterns it is bright: "
                                + r.info().get(StoreRating.Part.LIGHT.ordinal()).getString());

                // open and empty: still no star, and nothing for the range.
                sign.toggle(owner);
                StoreGameTests.check(sign.isOpen(), "the store opens: " + sign.scan().status());
                r = sign.ratingResult();
                log.add(line("open, empty", r));
                StoreGameTests.check(sign.rating() == 0 && r.has(0) && !r.has(3),
                        "open without goods: no star");
                StoreGameTests.check(r.points(StoreRating.Category.RANGE) == 0
                                && r.points(StoreRating.Part.TIDY) == 0
                                && r.points(StoreRating.Part.PRICES) == 0,
                        "and nothing for the range");
                // nobody is hired yet - no staff points.
                StoreGameTests.check(r.points(StoreRating.Part.STAFF) == 0,
                        "nobody hired: no staff points");

                MoneyAPI.deposit(level.getServer(), sign.account(), 1_000_000);
                StoreGameTests.check(Cashier.hire(level, owner, (RegisterBlockEntity)
                        helper.getBlockEntity(REGISTER)) == Cashier.Result.HIRED,
                        "the cashier is hired");
                // A fresh scan so that the hire shows in the staff points.
                sign.scanNow();
                r = sign.ratingResult();
                log.add(line("open, empty, cashier hired", r));
                StoreGameTests.check(r.points(StoreRating.Part.STAFF) == StoreRating.Part.STAFF.max(),
                        "a hired cashier: all staff points");

                // two kinds of goods: ★1.
                a.insert(new ItemStack(Items.BREAD, 6));
                a.insert(new ItemStack(Items.APPLE, 6));
                sign.scanNow();
                r = sign.ratingResult();
                log.add(line("two kinds, 12 pieces", r));
                StoreGameTests.check(sign.rating() == 1 && r.gateOk(),
                        "two kinds on one shelf: ★1 - " + r.score());
                // The terminal's STARS state mirrors the sign's rating after the scan.
                StoreGameTests.check(helper.getBlockState(TERMINAL).getValue(StoreRatingBlock.STARS)
                        == sign.rating(), "the terminal shows the stars");

                // and the scan counts what it counts.
                StoreRating.Facts f = StoreRating.facts(level, sign, sign.scan());
                // Two kinds take two of the four compartments of the one shelf, hence 4 with 2
                // empty; there is one register and one fixture kind so far.
                StoreGameTests.check(f.kinds() == 2 && f.categories() == 1 && f.stock() == 12
                                && f.priceBands() == 2 && f.fixtureKinds() == 1
                                && f.stockBlocks() == 1 && f.emptyBlocks() == 0
                                && f.compartments() == 4 && f.emptyCompartments() == 2
                                && f.registers() == 1 && f.entrance() && f.floor() >= 120
                                && f.luxuryCount() == 0 && Math.abs(f.avgRatio() - 1.1) < 1e-9,
                        "the facts of the store: " + f);

                // a small proper shop: four kinds of one category on one shelf: ★2.
                a.insert(new ItemStack(Items.BREAD, 14));
                a.insert(new ItemStack(Items.APPLE, 14));
                a.insert(new ItemStack(Items.CLOCK, 4));
                a.insert(new ItemStack(Items.SPYGLASS));
                sign.scanNow();
                r = sign.ratingResult();
                final int small = r.score();
                log.add(line("small store: four kinds of one category, one register", r));
                StoreGameTests.check(sign.rating() == 2,
                        "a small proper store: ★2 - " + r.score());

                // broader: more kinds of more categories on more shelves, more points, still ★2.
                final GoodsShelfBlockEntity b = StoreGameTests.shelf(helper, SHELF_B);
                // Paper, book, emerald and gold on shelves B and C bring the store to eight kinds
                // in three categories.
                b.insert(new ItemStack(Items.PAPER, 30));
                b.insert(new ItemStack(Items.BOOK, 12));
                final GoodsShelfBlockEntity c = StoreGameTests.shelf(helper, SHELF_C);
                c.insert(new ItemStack(Items.EMERALD, 10));
                c.insert(new ItemStack(Items.GOLD_INGOT, 6));
                sign.scanNow();
                r = sign.ratingResult();
                log.add(line("eight kinds of three categories on three shelves", r));
                StoreGameTests.check(r.score() > small
                                && r.points(StoreRating.Part.VARIETY) > 2 && sign.rating() == 2,
                        "more kinds and categories, still ★2: " + r.score());
                final int shelves = r.score();

                // with a glass cabinet: luxury goods show themselves, the fixtures have a kind
                // of their own, and it grows to ★3.
                GlassCabinetBlockEntity cabinet = StoreGameTests.cabinet(helper, CABINET);
                cabinet.insert(new ItemStack(Items.DIAMOND, 2));
                cabinet.insert(new ItemStack(Items.GOLD_INGOT, 2));
                sign.scanNow();
                r = sign.ratingResult();
                log.add(line("with a glass cabinet: two diamonds, two ingots", r));
                f = StoreRating.facts(level, sign, sign.scan());
                // Two diamonds and two gold ingots add 170 000 ($1700) of luxury value and four
                // pieces. Gold ingots already lie on shelf C, so only the diamond is a new kind: 8
                // + 1 = 9. The cabinet is a second fixture kind, half of the four that fill
                // FIXTURES.
                StoreGameTests.check(f.luxuryCount() == 4 && f.luxuryValue() == 170_000
                                && f.fixtureKinds() == 2 && f.kinds() == 9 && f.categories() == 3,
                        "the cabinet's goods are showpieces: " + f);
                StoreGameTests.check(r.score() > shelves
                                && r.points(StoreRating.Part.LUXURY) > 0
                                && r.points(StoreRating.Part.FIXTURES) == StoreRating.Part.FIXTURES.max() / 2
                                && sign.rating() == 3,
                        "with a cabinet: ★3 - " + r.score());
                final int withCabinet = r.score();

                // decoration: eight pieces of six kinds.
                helper.setBlock(8, 2, 13, Blocks.LANTERN.defaultBlockState());
                // Lantern, flower pot, two bookshelves, decorated pot, soul lantern and two red
                // carpets: eight pieces of six kinds, enough for full decoration points.
                helper.setBlock(9, 2, 13, Blocks.FLOWER_POT.defaultBlockState());
                helper.setBlock(10, 2, 13, Blocks.BOOKSHELF.defaultBlockState());
                helper.setBlock(10, 3, 13, Blocks.BOOKSHELF.defaultBlockState());
                helper.setBlock(11, 2, 13, Blocks.DECORATED_POT.defaultBlockState());
                helper.setBlock(12, 2, 13, Blocks.SOUL_LANTERN.defaultBlockState());
                helper.setBlock(8, 2, 12, Blocks.RED_CARPET.defaultBlockState());
                helper.setBlock(9, 2, 12, Blocks.RED_CARPET.defaultBlockState());
                sign.scanNow();
                r = sign.ratingResult();
                log.add(line("decorated: eight pieces of six kinds", r));
                // the decoration is complete - but with two kinds of fixtures of four the
                // store stays at the third band.
                StoreGameTests.check(r.points(StoreRating.Part.DEKO) == StoreRating.Part.DEKO.max()
                                && r.score() > withCabinet && sign.rating() == 3,
                        "decorated, but two kinds of furniture of four: still ★3, "
                                + "one point short of ★4 - " + r.score());
                StoreGameTests.check(helper.getBlockState(TERMINAL)
                                .getValue(StoreRatingBlock.STARS) == sign.rating(),
                        "the terminal shows the stars");
                // the sign keeps the score, and five stars are far away.
                StoreGameTests.check(sign.ratingScore() == r.score() && sign.rating() < 5,
                        "five stars take much more");

                // greed costs points, and the complaints as well.
                sign.setMarkupPercent(60);
                // A 60 % markup and 20 complaints must leave prices at most 1 point and
                // satisfaction at 0, while the sign still shows ★3.
                for (int i = 0; i < 20; i++) {
                    sign.complaint();
                }
                sign.scanNow();
                r = sign.ratingResult();
                log.add(line("everything 60 % over market, reputation "
                        + sign.reputation().value(), r));
                StoreGameTests.check(r.points(StoreRating.Part.PRICES) <= 1
                                && r.points(StoreRating.Part.SATISFACTION) == 0
                                && sign.rating() == 3 && r.score() < 76,
                        "greed costs points: " + r.score());

                // and closed means star zero - and the terminal goes dark as well.
                sign.toggle(owner);
                // No scanNow here: closing alone drops the rating and the terminal's STARS to 0.
                StoreGameTests.check(!sign.isOpen() && sign.rating() == 0
                                && helper.getBlockState(TERMINAL).getValue(StoreRatingBlock.STARS) == 0,
                        "a closed store has no stars");
            } finally {
                // dismiss a hired cashier and log the calibration.
                final BlockEntity blockEntity = helper.getBlockEntity(REGISTER);
                // In finally, so a hired cashier does not outlive a failed check and the
                // calibration log is written either way; helper.succeed after the block is reached
                // only when nothing threw.
                if (blockEntity instanceof RegisterBlockEntity reg && reg.cashier() != null) {
                    Cashier.dismiss(level, reg, null);
                }
                TycoonRetail.LOGGER.info("Store rating, calibration:\n  {}",
                        String.join("\n  ", log));
            }
            helper.succeed();
        });
    }

    // ===== the terminal =====================================================================

    /** The terminal hangs on a wall, shows the stars of its own store, is not placed without
     *  a wall and falls off when its wall goes. */
    @GameTest(template = "gametest_platform")
    public static void terminalHangsOnTheWallAndShowsTheStars(GameTestHelper helper) {
        // the store of StoreGameTests.
        StoreGameTests.buildStore(helper);
        // Unlike storeEarnsItsStars, this uses the store and sign position of StoreGameTests.
        final ServerLevel level = helper.getLevel();
        final ShopSignBlockEntity sign = helper.getBlockEntity(StoreGameTests.SIGN);
        final ServerPlayer player = StoreGameTests.player(helper, "terminal_owner");

        // place it on the east face of the wall.
        final BlockPos wall = new BlockPos(2, 3, 7);
        final BlockPos at = wall.east();
        player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(ModBlocks.STORE_RATING_TERMINAL_ITEM.get()));
        final BlockPos abs = helper.absolutePos(wall);
        // Half a block east of the wall's centre: a point on its east face, which the hit result
        // pairs with Direction.EAST.
        final Vec3 hit = Vec3.atCenterOf(abs).add(0.5, 0.0, 0.0);
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(hit, Direction.EAST, abs, false)));
        BlockState state = helper.getBlockState(at);
        StoreGameTests.check(state.is(ModBlocks.STORE_RATING_TERMINAL.get())
                        && state.getValue(StoreRatingBlock.FACING) == Direction.EAST,
                "on the wall, facing into the room: " + state);
        // Scan positions are absolute, so the relative spot is converted before comparing.
        StoreGameTests.check(sign.scanNow().fixtures().terminals()
                        .contains(helper.absolutePos(at)),
                "the scan finds it");
        // it finds the store it hangs in.
        StoreGameTests.check(StoreRatingBlock.findStore(level, helper.absolutePos(at)) == sign,
                "it finds its store");
        // the stars are read from the block state.
        StoreGameTests.check(helper.getBlockState(at).getValue(StoreRatingBlock.STARS) == sign.rating(),
                "it shows the sign's stars");
        // show writes STARS into the block state directly, independent of the sign.
        StoreRatingBlock.show(level, helper.absolutePos(at), 3, 0);
        StoreGameTests.check(helper.getBlockState(at).getValue(StoreRatingBlock.STARS) == 3,
                "and lights what it is told");

        // no wall, no terminal: a click into the floor places nothing.
        player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(ModBlocks.STORE_RATING_TERMINAL_ITEM.get()));
        // A click on the top face of the floor block at y 1 would place at y 2, which is where the
        // check looks.
        final BlockPos floor = helper.absolutePos(new BlockPos(6, 1, 8));
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor).add(0.0, 0.5, 0.0),
                        Direction.UP, floor, false)));
        StoreGameTests.check(helper.getBlockState(new BlockPos(6, 2, 8)).isAir(),
                "no wall, no terminal");

        // without its wall it falls off, and you get it back.
        helper.setBlock(wall, Blocks.AIR.defaultBlockState());
        StoreGameTests.check(helper.getBlockState(at).isAir(), "without its wall it falls off");
        // The dropped item is looked for within two blocks of the terminal's old spot.
        helper.assertItemEntityPresent(ModBlocks.STORE_RATING_TERMINAL_ITEM.get(),
                at, 2.0);
        helper.succeed();
    }

    // ===== persistence: the sign's old file ==================================================

    /** The store rating joins the sign's NBT without disturbing what is there: a sign without
     *  rating loads as it always did, and a rating survives as it was - nothing beyond it. */
    @GameTest(template = "gametest_platform")
    public static void signsWithoutARatingLoadUnchanged(GameTestHelper helper) {
        StoreGameTests.buildStore(helper);
        final ServerLevel level = helper.getLevel();
        final ShopSignBlockEntity sign = helper.getBlockEntity(StoreGameTests.SIGN);

        // fill in the whole rest: prices, reputation, markup.
        final Product kind = TestGoods.kind(Items.CLOCK);
        sign.setPrice(kind, 321);
        sign.reputation().set(1.25);
        sign.setMarkupPercent(15);
        sign.setRating(4);
        // The rating is saved under the keys Rating and RatingScore.
        final CompoundTag saved = sign.saveCustomOnly(level.registryAccess());
        StoreGameTests.check(saved.getInt("Rating") == 4 && saved.contains("RatingScore"),
                "saved as Rating and RatingScore: " + saved.getAllKeys());

        // an old file, without the rating keys: everything arrives, the stars are zero.
        final CompoundTag old = saved.copy();
        // Removing both keys from a copy gives a sign tag that holds no rating.
        old.remove("Rating");
        old.remove("RatingScore");
        sign.loadCustomOnly(old, level.registryAccess());
        StoreGameTests.check(sign.rating() == 0 && sign.ratingScore() == 0,
                "a sign without a rating: no stars, no points");
        StoreGameTests.check(sign.prices().get(kind) == 321 && sign.reputation().value() == 1.25
                        && sign.markupPercent() == 15,
                "everything else as it was");
        // and saved again, every old key keeps its value.
        final CompoundTag again = sign.saveCustomOnly(level.registryAccess());
        // Every key of the rating-free tag must come back with an equal value, so the rating keys
        // change nothing else in the saved tag.
        for (String key : old.getAllKeys()) {
            StoreGameTests.check(again.contains(key) && again.get(key).equals(old.get(key)),
                    "key " + key + " saved unchanged");
        }

        // the saved rating loads, and the next scan rates the store anew.
        sign.loadCustomOnly(saved, level.registryAccess());
        // Loading restores the stars as saved; the scan that follows replaces them, and this store
        // is closed, so the result is 0.
        StoreGameTests.check(sign.rating() == 4, "a rated sign loads its stars");
        sign.scanNow();
        StoreGameTests.check(sign.rating() == 0 && sign.ratingResult().score() == sign.ratingScore(),
                "the first scan rates it as it is (closed: no stars)");
        helper.succeed();
    }

    // ===== the payload ======================================================================

    /** The terminal payload carries stars, score, per-point levels and texts for the screen. */
    @GameTest(template = "gametest_platform")
    public static void terminalPayloadRoundTrips(GameTestHelper helper) {
        final ServerLevel level = helper.getLevel();
        final StoreRating.Result r = StoreRating.judge(darkStore(), 0);
        final List<Integer> max = new ArrayList<>();
        for (StoreRating.Part p : StoreRating.Part.values()) {
            max.add(p.max());
        }
        // Thresholds 20/50/65/77/92, a 10 % bonus per star and the unlock stars 2, 2, 3, 3 for
        // collectors, the well-off, the rich and the patrons, as the checks read them back.
        final StoreRating.Open open = new StoreRating.Open(new BlockPos(1, 2, 3),
                r.stars(), r.score(), r.gate(), r.points(), max, r.info(), r.levers(),
                r.gateHints(), List.of(20, 50, 65, 77, 92), 10, 2, 2, 3, 3);
        final RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
        // Encoded and decoded on the same buffer, so the decode reads from the start what encode
        // just wrote.
        StoreRating.Open.STREAM_CODEC.encode(buf, open);
        final StoreRating.Open back = StoreRating.Open.STREAM_CODEC.decode(buf);
        StoreGameTests.check(back.pos().equals(open.pos()) && back.stars() == open.stars()
                        && back.score() == open.score() && back.gate() == open.gate()
                        && back.points().equals(open.points()) && back.max().equals(max)
                        && back.thresholds().equals(open.thresholds())
                        && back.bonusPercent() == 10 && back.collectorStars() == 2
                        && back.wealthyStars() == 2 && back.richStars() == 3
                        && back.patronStars() == 3,
                "the same numbers after the trip: " + back);
        StoreGameTests.check(back.points(StoreRating.Category.RANGE)
                        == r.points(StoreRating.Category.RANGE)
                        && back.max(StoreRating.Category.RANGE) == 40
                        && back.maxScore() == 100,
                "categories on the client");
        for (StoreRating.Part p : StoreRating.Part.values()) {
            // Texts are compared as resolved strings.
            StoreGameTests.check(back.info(p).getString().equals(open.info(p).getString())
                            && back.lever(p).getString().equals(open.lever(p).getString()),
                    "texts of " + p + " after the trip");
        }
        // One hint per basic, four in all.
        StoreGameTests.check(back.gateHints().size() == 4, "a hint per basic");

        // and built from a store it shows precisely what the scan determined.
        StoreGameTests.buildStore(helper);
        final ShopSignBlockEntity sign = helper.getBlockEntity(StoreGameTests.SIGN);
        sign.scanNow();
        // The scan just before makes the sign's rating and score the ones the payload is built
        // from.
        final StoreRating.Open real = StoreRating.open(helper.absolutePos(StoreGameTests.SIGN), sign);
        StoreGameTests.check(real.stars() == sign.rating() && real.score() == sign.ratingScore()
                        && real.max().equals(max)
                        && real.thresholds().equals(List.of(20, 50, 65, 77, 92))
                        && real.patronStars() == Config.PATRON_STARS.get(),
                "the terminal's screen shows the sign's rating: " + real);
        helper.succeed();
    }

    // ===== the test store ===================================================================

    /** The facts of a store for {@link StoreRating}; the defaults are the perfect store. */
    private static final class F {
        /**
         * Open, status OK, two registers and an entrance: all four basics hold.
         */
        boolean open = true;
        ShopScan.Status status = ShopScan.Status.OK;
        /**
         * Two registers, which is what registersNeeded gives for the floor of 300.
         */
        int registers = 2;
        boolean entrance = true;
        /**
         * 24 kinds, 200 pieces and all five price classes (31 is binary 11111) fill breadth, depth
         * and price range.
         */
        int kinds = 24;
        int categories = 5;
        int stock = 200;
        int priceBands = 31;
        /**
         * 1 000 000 000 is $10 million, past the point where the value share reaches 1; six pieces
         * fill the count share.
         */
        long luxuryValue = 1_000_000_000L;
        int luxuryCount = 6;
        int fixtureKinds = 4;
        /**
         * 100 spots with none dark at light 14 give full light points.
         */
        int spots = 100;
        int dark = 0;
        BlockPos darkSpot = null;
        int darkLight = 14;
        double avgLight = 14;
        int deko = 8;
        int dekoKinds = 5;
        int floor = 300;
        int stockBlocks = 10;
        int emptyBlocks = 0;
        double avgRatio = 1.0;
        double dearestRatio = 1.0;
        int compartments = 40;
        int emptyCompartments = 0;
        /**
         * Reputation 1.8 earns full satisfaction, as the perfect-store check shows.
         */
        double reputation = 1.8;
        boolean cashier = true;

        /**
         * The dearest item's name is a fixed literal text.
         */
        StoreRating.Facts build() {
            return new StoreRating.Facts(open, status, registers, entrance, kinds, categories,
                    stock, priceBands, luxuryValue, luxuryCount, fixtureKinds, spots, dark,
                    darkSpot, darkLight, avgLight, deko, dekoKinds, floor, stockBlocks,
                    emptyBlocks, avgRatio, Component.literal("Dear Thing"), dearestRatio,
                    compartments, emptyCompartments, reputation, cashier);
        }

        /**
         * points returns one entry per part, indexed by ordinal.
         */
        int points(StoreRating.Part p) {
            return StoreRating.points(build())[p.ordinal()];
        }

        /**
         * Judged with no previous stars; only the score is read.
         */
        int score() {
            return StoreRating.judge(build(), 0).score();
        }
    }
}
