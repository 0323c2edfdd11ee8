package com.obnerel.tycoonretail.store;

import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tycoonretail.Config;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Turns a shop's measured {@link Facts} into its star rating, 0 to 5 stars.

 * One pure function — {@link #judge} — returns the score together with the per-part status text and
 * "what to do" levers, so the screen shows exactly what the rating was built from.
 *
 * <p>The rating combines two things:
 * <ul>
 *   <li><b>Basics:</b> four gates (an open, enclosed room; a register; an entrance; goods on sale). If any is
 *       missing, the shop stays at 0 stars.</li>
 *   <li><b>Ability:</b> fifteen parts in three categories (range, ambience, service). Their points add up to the
 *       score that the configured star thresholds are measured against.</li>
 * </ul>
 *
 * <p>Stars keep a small configured hysteresis so a score sitting right on a threshold doesn't flicker; a missing
 * gate drops the stars to 0 immediately.
 */
public final class StoreRating {

    /** The star ceiling. */
    public static final int MAX_STARS = 5;

    /** The ability categories — three sections on the screen, five parts each. */
    public enum Category {
        /** Range: breadth, variety, depth, price range, luxury. */
        RANGE("range"),
        /** Ambience: fixtures, light, decoration, space, tidiness. */
        AMBIENCE("ambience"),
        /** Service: prices, availability, checkout, satisfaction, staff. */
        SERVICE("service");

        private final String key;

        Category(final String key) {
            this.key = key;
        }

        public String key() {
            return this.key;
        }
    }

    /** The fifteen factors; the ordinal indexes the per-part lists. */
    public enum Part {
        // Range
        BREADTH(Category.RANGE, "breadth"),
        VARIETY(Category.RANGE, "variety"),
        DEPTH(Category.RANGE, "depth"),
        PRICE_RANGE(Category.RANGE, "price_range"),
        LUXURY(Category.RANGE, "luxury"),
        // Ambience
        FIXTURES(Category.AMBIENCE, "fixtures"),
        LIGHT(Category.AMBIENCE, "light"),
        DEKO(Category.AMBIENCE, "deko"),
        SPACE(Category.AMBIENCE, "space"),
        TIDY(Category.AMBIENCE, "tidy"),
        // Service
        PRICES(Category.SERVICE, "prices"),
        AVAILABILITY(Category.SERVICE, "availability"),
        CHECKOUT(Category.SERVICE, "checkout"),
        SATISFACTION(Category.SERVICE, "satisfaction"),
        STAFF(Category.SERVICE, "staff");

        private final Category category;

        private final String   key;

        Part(final Category category, final String key) {
            this.category = category;
            this.key = key;
        }

        public Category category() {
            return this.category;
        }

        public String key() {
            return this.key;
        }

        /** Its maximum points, from the config. */
        public int max() {
            // The config list is read by ordinal, so the constant order must match the
            // RATING_POINTS entries. Moving or inserting a constant also shifts every per-part
            // list in Result and Open, which server and client both index by ordinal.
            return Config.RATING_POINTS.get(this.ordinal()).get();
        }
    }

    /** The number of factors; the length of the {@code points} array (index order == {@link Part#ordinal}). */
    public static final int  PARTS          = Part.values().length;

    /** Gate bit: the shop is open and its room is enclosed. */
    public static final int GATE_OPEN = 0;

    /** Gate bit: the room has a register. */
    public static final int GATE_REGISTER = 1;

    /** Gate bit: a customer entrance serves the shop. */
    public static final int GATE_ENTRANCE = 2;

    /** Gate bit: goods are on sale. */
    public static final int GATE_GOODS = 3;

    /** The number of basics (gate bits). */
    public static final int GATES = 4;

    /** All four basics met — the {@code gate} bits that allow a non-zero star count. */
    public static final int  ALL_GATES      = (1 << GATES) - 1;

    /** The number of price bands (decades of market price) counted for the price range. */
    public static final int PRICE_BANDS = 5;

    /** Small tolerance for floating-point comparisons. */
    private static final double EPS = 1e-9;

    /**
     * Re-added before rounding to offset accumulated floating-point error, so a share meant to land exactly
     * on a half point doesn't fall a hair under it and round down.
     */
    private static final double ROUNDING = 1e-6;

    private StoreRating() {
    }

    /** The light level below which a spot counts as dark, from the config. */
    public static int minLight() {
        return Config.RATING_MIN_LIGHT.get();
    }

    /** The score needed for {@code star} stars; 0 at or below 0 stars, unreachable above the maximum. */
    public static int threshold(final int star) {
        // Stars of 0 or fewer need nothing, so they always count as cleared. Above MAX_STARS the
        // threshold is Integer.MAX_VALUE, which an int score can only reach at its own maximum.
        return switch (star) {
            case 1 -> Config.RATING_STAR_1.get();
            case 2 -> Config.RATING_STAR_2.get();
            case 3 -> Config.RATING_STAR_3.get();
            case 4 -> Config.RATING_STAR_4.get();
            case 5 -> Config.RATING_STAR_5.get();
            default -> star <= 0 ? 0 : Integer.MAX_VALUE;
        };
    }

    /** The maximum total for one {@code category}, derived from the {@link Part#max()} sums. */
    public static int max(final Category category) {
        int sum = 0;
        for (final Part p : Part.values()) {
            if (p.category == category) {
                sum += p.max();
            }
        }
        return sum;
    }

    /** The maximum total score: the sum of every part's {@link Part#max()}. */
    public static int maxScore() {
        int sum = 0;
        for (final Part p : Part.values()) {
            sum += p.max();
        }
        return sum;
    }

    /**
     * The {@link #PRICE_BANDS price band} index for a market price in {@code cents}: band 0 below 100 cents,
     * then one band per tenfold step, capped at the last band.
     */
    public static int priceBand(final long cents) {
        // Example: 99 cents is band 0, 100 to 999 band 1, 1000 to 9999 band 2, 10000 to 99999 band
        // 3, and 100000 or more band 4. The loop stops at the last band, so limit never grows past
        // 100000 and cannot overflow. Zero and negative cents stay in band 0.
        int band = 0;
        long limit = 100;
        while (band < PRICE_BANDS - 1 && cents >= limit) {
            band++;
            limit *= 10;
        }
        return band;
    }

    /** The measured inputs of a rating, gathered by {@link #facts}. */
    public record Facts(
            boolean open, // whether the shop sign is open
            ShopScan.Status status, // the scanned room's status
            int registers, // registers found in the room
            boolean entrance, // whether a customer spawn serves this shop
            int kinds, // distinct products on sale with a market value
            int categories, // distinct product categories on sale
            int stock, // items on sale across the shop
            int priceBands, // a bitmask of the price bands the goods span
            long luxuryValue, // market value of the goods on locked shelves, in cents
            int luxuryCount, // items on locked shelves
            int fixtureKinds, // distinct fixture kinds among the non-empty stock blocks
            int spots, // light spots checked
            int dark, // spots below the minimum light
            @Nullable BlockPos darkSpot, // one of the dark spots (null = none)
            int darkLight, // the light at that spot
            double avgLight, // mean light across the spots
            int deko, // decorations counted
            int dekoKinds, // distinct decoration kinds
            int floor, // floor area of the room
            int stockBlocks, // stock blocks scanned
            int emptyBlocks, // stock blocks holding nothing
            double avgRatio, // mean price to market value ratio
            @Nullable Component dearest, // name of the dearest product relative to its market value (null = none)
            double dearestRatio, // that product's price to market value ratio
            int compartments, // shelf compartments
            int emptyCompartments, // compartments holding nothing
            double reputation, // the shop's reputation value
            boolean cashier) { // whether any register has a cashier
    }

    /** Gathers the rating {@link Facts} from the live shop: its {@code sign} and its measured {@code scan}. */
    public static Facts facts(final ServerLevel level, final ShopSignBlockEntity sign, final ShopScan scan) {
        final Set<Product> kinds = new HashSet<>(); // Distinct sellable products.
        final Set<String> categories = new HashSet<>(); // Distinct product categories.
        final Set<String> fixtureKinds = new HashSet<>(); // Distinct shop-fixture kinds in the store.
        int stock = 0;
        int bands = 0; // Price-band bitmask.
        long luxuryValue = 0;
        int luxuryCount = 0;
        int stockBlocks = 0;
        int emptyBlocks = 0;
        int compartments = 0;
        int emptyCompartments = 0;
        double ratioSum = 0;
        int ratioCount = 0;
        Component dearest = null;
        double dearestRatio = 0;
        for (final BlockPos pos : scan.shelves()) {
            if (!level.isLoaded(pos) || !(Stocks.at(level, pos) instanceof final Stock shelf)) {
                continue;
                // An unloaded position or no stock block there.
            }
            stockBlocks++;
            if (shelf.isEmpty()) {
                emptyBlocks++;
            } else {
                // An empty block adds no fixture kind, but it still counts toward stockBlocks and
                // emptyBlocks.
                fixtureKinds.add(shelf.fixtureKind());
            }
            // Compartments count for every stock block, whatever the market value of its goods.
            final int places = shelf.compartments();
            if (places > 0) {
                compartments += places;
                // Math.max keeps the empty count from going negative if filledCompartments reports
                // more than places.
                emptyCompartments += Math.max(0, places - shelf.filledCompartments());
            }
            for (final Product p : shelf.products()) { // Only stocked products with a market value count.
                final int n = shelf.count(p);
                // The market value is looked up only for products actually in stock. -1 marks an
                // empty product, so the next check skips it along with products that have no
                // positive market value.
                final long market = n > 0 ? p.market(level) : -1;
                if (market <= 0) {
                    continue;
                }
                kinds.add(p);
                final String category = p.category();
                if (!category.isEmpty()) {
                    categories.add(category);
                }
                stock += n;
                bands |= 1 << StoreRating.priceBand(market);
                // What the customer pays vs the market value; a product with no positive price counts as fair.
                final long price = shelf.priceIn(sign, p);
                // market is positive here, so ratio is always above 0 and the first counted
                // product always becomes dearest. On a tie the earlier product stays.
                final double ratio = price <= 0 ? 1 : (double) price / market;
                ratioSum += ratio;
                ratioCount++;
                if (ratio > dearestRatio) {
                    dearestRatio = ratio;
                    dearest = p.name();
                }
                // Goods on a locked shelf count as luxury.
                if (shelf.locked()) {
                    // Saturating, so a huge market value times a large count pins at
                    // Long.MAX_VALUE instead of wrapping negative.
                    luxuryValue = StoreRating.saturatingAdd(luxuryValue, StoreRating.saturatingMultiply(market, n));
                    luxuryCount += n;
                }
            }
        }
        boolean cashier = false;
        // A register in an unloaded chunk cannot prove a cashier, yet it still counts in the
        // registers total passed to Facts.
        for (final BlockPos pos : scan.registers()) {
            if (!level.isLoaded(pos)) {
                continue;
            }
            if (level.getBlockEntity(pos) instanceof final RegisterBlockEntity register && register.cashier() != null) {
                cashier = true;
            }
        }
        final ShopScan.Fixtures fx = scan.fixtures();
        // With no counted product, the average ratio is 1 (fair) and dearest stays null with a
        // ratio of 0.
        return new Facts(
                sign.isOpen(),
                scan.status(),
                scan.registers().size(),
                StoreRating.hasEntrance(level, sign.getBlockPos()),
                kinds.size(),
                categories.size(),
                stock,
                bands,
                luxuryValue,
                luxuryCount,
                fixtureKinds.size(),
                fx.spots(),
                fx.dark(),
                fx.darkSpot(),
                fx.darkLight(),
                fx.averageLight(),
                fx.deko(),
                fx.dekoKinds(),
                scan.floor(),
                stockBlocks,
                emptyBlocks,
                ratioCount == 0 ? 1 : ratioSum / ratioCount,
                dearest,
                dearestRatio,
                compartments,
                emptyCompartments,
                sign.reputation().value(),
                cashier);
    }

    /* Overflow-safe saturating product/sum for the luxury value total. */

    private static long saturatingMultiply(final long a, final long b) {
        // Both arguments are non-negative here, and a > 0 guards the division. Example: 10^12 ×
        // 10^7 exceeds Long.MAX_VALUE (about 9.2 × 10^18), so the result pins there.
        return a > 0 && b > Long.MAX_VALUE / a ? Long.MAX_VALUE : a * b;
    }

    private static long saturatingAdd(final long a, final long b) {
        // Written for a non-negative b, which is all the luxury total passes in.
        return a > Long.MAX_VALUE - b ? Long.MAX_VALUE : a + b;
    }

    /**
     * Whether the shop has an entrance — a loaded {@link CustomerSpawnBlockEntity} within its range whose
     * {@link CustomerSpawnBlockEntity#nearestShop nearest shop} is this one.
     * Checks the block entities of the chunks around the shop that could hold one in range; chunks that are not
     * loaded are skipped.
     */
    static boolean hasEntrance(final ServerLevel level, final BlockPos sign) {
        final int range = CustomerSpawnBlockEntity.range();
        // A spawn within range blocks can sit in any chunk up to range / 16 + 1 away. Example: a
        // range of 24 gives r = 2, a 5 × 5 block of chunks around the sign's chunk.
        final int r = (range >> 4) + 1; // Chunks that could contain a spawn in reach.
        final int cx = sign.getX() >> 4;
        final int cz = sign.getZ() >> 4;
        for (int x = cx - r; x <= cx + r; x++) {
            for (int z = cz - r; z <= cz + r; z++) {
                // getChunkNow returns null for a chunk that is not loaded and does not load it, so
                // checking for an entrance never loads terrain.
                final LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
                if (chunk == null) {
                    continue;
                }
                for (final BlockEntity be : chunk.getBlockEntities().values()) {
                    if (!(be instanceof final CustomerSpawnBlockEntity stop)) {
                        continue;
                    }
                    // Being in range is not enough: the spawn must pick this sign as its nearest
                    // shop, so one spawn serves only one shop.
                    if (be.getBlockPos().distSqr(sign) <= (double) range * range
                            && sign.equals(CustomerSpawnBlockEntity.nearestShop(level, be.getBlockPos(), stop.owner()))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A full rating verdict.
     *
     * @param stars     the star count, 0 to {@link #MAX_STARS}
     * @param score     the sum of all part points
     * @param gate      the bitmask of the basics met
     * @param points    per-factor points, indexed by {@link Part#ordinal()}
     * @param info      the player-facing status text, one line per factor, indexed by {@link Part#ordinal()}
     * @param levers    the per-factor "what to do" tip, indexed by {@link Part#ordinal()};
     *                  {@link Component#empty()} for a factor at full points
     * @param gateHints per-basic status line ({@link #GATES}), in the same order as the gate bits
     */
    public record Result(
            int stars,
            int score,
            int gate,
            List<Integer> points,
            List<Component> info,
            List<Component> levers,
            List<Component> gateHints) {
        /** No verdict yet — zero stars, every gate unmet, empty texts. */
        public static final Result NONE =
                new Result(0, 0, 0, Collections.nCopies(PARTS, 0), Collections.nCopies(PARTS, Component.empty()),
                        Collections.nCopies(PARTS, Component.empty()), Collections.nCopies(GATES, Component.empty()));

        /** A factor's points — {@code 0} for an unknown / out-of-range factor. */
        public int points(final Part part) {
            // A list shorter than PARTS reads 0 for the missing factors instead of throwing.
            return part.ordinal() < this.points.size() ? this.points.get(part.ordinal()) : 0;
        }

        /** The total points of a {@code category} — the sum of its parts' {@link #points(Part)}. */
        public int points(final Category category) {
            int sum = 0;
            for (final Part p : Part.values()) {
                if (p.category() == category) {
                    sum += this.points(p);
                }
            }
            return sum;
        }

        public boolean gateOk() {
            // Every one of the four bits must be set: ALL_GATES is 0b1111 = 15.
            return this.gate == ALL_GATES;
        }

        public boolean has(final int gateBit) {
            // gateBit is a bit index (GATE_OPEN to GATE_GOODS), not a mask.
            return (this.gate & (1 << gateBit)) != 0;
        }
    }

    /**
     * The number of star thresholds a {@code score} clears — {@code 0–5}, without gates or hysteresis.
     */
    public static int starsFor(final int score) {
        int stars = 0;
        for (int s = 1; s <= MAX_STARS; s++) {
            // There is no break here: the highest star whose threshold is cleared wins, even when
            // a lower threshold is not.
            if (score >= StoreRating.threshold(s)) {
                stars = s;
            }
        }
        return stars;
    }

    /**
     * The stars for {@code score}: 0 unless all {@code basics} are met; otherwise the thresholds cleared, or the
     * {@code previous} stars while the score stays within the configured hysteresis below their threshold.
     */
    public static int stars(final int score, final boolean basics, final int previous) {
        // A missing basic drops to 0 at once, with no hysteresis.
        if (!basics) {
            return 0;
        }
        // Example with threshold(3) at 60, hysteresis 5 and previous 3: a score of 56 clears only
        // two thresholds yet keeps 3 stars, while 54 drops to 2. Only the previous count itself is
        // held, never a count in between. A previous above MAX_STARS, or one not above the fresh
        // count, is ignored.
        final int stars = StoreRating.starsFor(score);
        // Sticky ceiling: previously earned stars are held while the score has not fallen more than the
        // configured hysteresis below their threshold.
        if (previous > stars && previous <= MAX_STARS && score >= StoreRating.threshold(previous)
                - Config.RATING_HYSTERESIS.get()) {
            return previous;
        }
        return stars;
    }

    /**
     * The bitmask of the basics {@code f} meets.
     */
    public static int gate(final Facts f) {
        // NO_REGISTER still counts as an enclosed room for the open gate, but the register gate
        // below needs status OK.
        final boolean room = f.status() == ShopScan.Status.OK || f.status() == ShopScan.Status.NO_REGISTER;
        int gate = 0;
        // Bit indexes 0 to 3 are GATE_OPEN to GATE_GOODS. has(), gateHints and the screen read the
        // same bits, so both sides must change together.
        gate |= StoreRating.bit(StoreRating.GATE_OPEN, f.open() && room); // open, in an enclosed room
        gate |= StoreRating.bit(StoreRating.GATE_REGISTER, f.status() == ShopScan.Status.OK && f.registers() > 0); // a register
        gate |= StoreRating.bit(StoreRating.GATE_ENTRANCE, f.entrance()); // an entrance
        gate |= StoreRating.bit(StoreRating.GATE_GOODS, f.kinds() > 0 && f.stock() > 0); // goods on sale
        return gate;
    }

    /**
     * The rounded points every factor of {@code f} earns, indexed by {@link Part#ordinal()}.
     */
    public static int[] points(final Facts f) {
        final int[] out = new int[PARTS];
        for (final Part p : Part.values()) {
            // Math.round rounds halves up, and ROUNDING lifts a product such as 10 × 0.25 that
            // lands at 2.4999999 back over 2.5, so it earns 3 rather than 2. clamp turns a
            // negative share or a NaN into 0 and anything over 1 into the full max, so every share
            // function may return out-of-range values.
            out[p.ordinal()] = (int) Math.round(p.max() * StoreRating.clamp(StoreRating.share(p, f)) + ROUNDING);
        }
        return out;
    }

    public static Result judge(final Facts f, final int previous) {
        final int[] pts = StoreRating.points(f);
        int score = 0;
        final List<Integer> points = new ArrayList<>(StoreRating.PARTS);
        final List<Component> info = new ArrayList<>(StoreRating.PARTS);
        final List<Component> levers = new ArrayList<>(StoreRating.PARTS);
        for (final Part p : Part.values()) {
            final int v = pts[p.ordinal()];
            score += v;
            points.add(v);
            info.add(StoreRating.info(p, f));
            // A factor at full points gets no lever; below full, the lever is rendered here, server-side.
            levers.add(v >= p.max() ? Component.empty() : StoreRating.lever(p, f));
        }
        final int gate = StoreRating.gate(f);
        // Hysteresis from previous applies only when every gate is met. All lists are copied so
        // the Result cannot change after it is built.
        return new Result(StoreRating.stars(score, gate == StoreRating.ALL_GATES, previous), score, gate, List.copyOf(points),
                List.copyOf(info), List.copyOf(levers), StoreRating.gateHints(f, gate));
    }

    private static int bit(final int b, final boolean on) {
        return on ? 1 << b : 0;
    }

    private static double clamp(final double v) {
        // A NaN, such as 0/0 from a zero full-mark with nothing measured, scores 0 instead of
        // poisoning the sum.
        return Double.isNaN(v) ? 0 : Math.max(0, Math.min(1, v));
    }

    // ── One factor = measured fact × configured full-mark ─────────────────────────────────────

    /** {@code log(1+v) / log(1+full)} clamped to {@code [0, 1]} — the diminishing-returns ramp, 0 at 0 and full at {@code full}+. */
    private static double logShare(final double value, final double full) {
        // Example: 9 kinds against a full mark of 99 gives log 10 / log 100 = 0.5. Each tenfold
        // step is worth the same, so early items count most.
        if (value <= 0) {
            return 0;
        }
        return StoreRating.clamp(Math.log1p(value) / Math.log1p(full));
    }

    /**
     * The luxury value scored on the <em>dollar</em> scale: {@code log10(1 + dollars/10)} against the same
     * ramp at {@link Config#RATING_LUXURY_FULL_VALUE}, clamped to {@code [0, 1]}.
     */
    public static double luxuryValueShare(final long cents) {
        // Example: with a full value of 990 dollars the denominator is log10(100) = 2, so 90
        // dollars (9000 cents) scores log10(10) / 2 = 0.5. No luxury value scores 0.
        final double dollars = cents / 100.0;
        final double full = Config.RATING_LUXURY_FULL_VALUE.get();
        return StoreRating.clamp(Math.log10(1 + dollars / 10) / Math.log10(1 + full / 10));
    }

    /**
     * How fair a price {@code ratio} (price over market value) scores, in {@code [0,1]}: full at or below market,
     * falling to 0.7 at the configured OK markup, then to 0 at the configured maximum markup.
     */
    static double fairness(final double ratio) {
        // Example with ok 1.5 and max 3: a ratio of 1.25 scores 0.85, 1.5 scores 0.7, 2.25 scores
        // 0.35, and 3 or more scores 0. A price at or below market value never scores above 1.
        final double ok = Config.OK_MARKUP.get();
        final double max = Math.max(ok + EPS, Config.MAX_MARKUP.get()); // Guard a misconfigured OK >= MAX.
        if (ratio <= 1 + EPS) {
            return 1;
        }
        if (ratio <= ok) {
            return 1 - 0.3 * (ratio - 1) / Math.max(EPS, ok - 1);
        }
        return StoreRating.clamp(0.7 * (max - ratio) / (max - ok));
    }

    /** One factor's fill fraction: its measured {@link Facts} fact against its configured full-mark. */
    static double share(final Part p, final Facts f) {
        return switch (p) {
            case BREADTH -> StoreRating.logShare(f.kinds(), Config.RATING_FULL_KINDS.get());
            // A count above the mark gives a share over 1, which points() clamps to full. Zero
            // categories against a zero mark gives NaN, which clamp turns into 0.
            case VARIETY -> (double) f.categories() / Config.RATING_FULL_CATEGORIES.get();
            case DEPTH -> StoreRating.logShare(f.stock(), Config.RATING_FULL_STOCK.get());
            // One band scores 0, all five score 1, and each further band adds 0.25. An empty mask
            // gives -0.25, which points() clamps to 0.
            case PRICE_RANGE -> (Integer.bitCount(f.priceBands()) - 1) / (double) (StoreRating.PRICE_BANDS - 1);
            // Value weighs three times as much as item count. The count half is clamped on its
            // own, so a large count cannot make up for a low value.
            case LUXURY -> 0.75 * StoreRating.luxuryValueShare(f.luxuryValue()) + 0.25 * StoreRating.clamp(
                    (double) f.luxuryCount() / Config.RATING_LUXURY_FULL_COUNT.get());
            // Distinct shop-fixture kinds used: more kinds, more points.
            case FIXTURES -> (double) f.fixtureKinds() / Config.RATING_FULL_FIXTURE_KINDS.get();
            // Mostly the share of spots that aren't dark, partly the mean light between the minimum and the
            // configured good light; no spots scores 0.
            case LIGHT -> f.spots() <= 0 ? 0 : 5.0 / 7 * (f.spots() - f.dark()) / f.spots()
                    + 2.0 / 7 * StoreRating.clamp(
                            (f.avgLight() - StoreRating.minLight()) / Math.max(1.0, Config.RATING_GOOD_LIGHT.get() - StoreRating.minLight()));
            // Two parts: how much decoration, and how varied it is; each ramps on its own configured mark.
            case DEKO -> 2.0 / 3 * StoreRating.clamp((double) f.deko() / Config.RATING_FULL_DEKO.get())
                    + 1.0 / 3 * StoreRating.clamp((double) f.dekoKinds() / Config.RATING_FULL_DEKO_KINDS.get());
            // Floor area as a log ramp from the floor per customer up to the configured full floor.
            case SPACE -> {
                // Example with 10 floor per customer and a full floor of 160: a floor of 40 scores
                // log 4 / log 16 = 0.5. A floor of 10 or less scores 0. full is kept above per so
                // that log(full / per) stays positive.
                final double per = Config.FLOOR_PER_CUSTOMER.get();
                final double full = Math.max(per + 1, Config.RATING_FULL_FLOOR.get());
                yield f.floor() <= per ? 0 : Math.log(f.floor() / per) / Math.log(full / per);
            }
            // The share of stock blocks holding something.
            case TIDY -> f.stockBlocks() <= 0 ? 0 : 1 - (double) f.emptyBlocks() / f.stockBlocks();
            // 70% the average price ratio, 30% the single dearest item — both through one fairness ramp.
            case PRICES -> f.stock() <= 0 ? 0 : 0.7 * StoreRating.fairness(f.avgRatio()) + 0.3 * StoreRating.fairness(f.dearestRatio());
            // The share of filled compartments; nothing on sale scores 0, stock without compartments scores full.
            case AVAILABILITY -> f.stock() <= 0 ? 0
                    : f.compartments() <= 0 ? 1 : 1 - (double) f.emptyCompartments() / f.compartments();
            // Half the points for a working register, the other half scaled by the registers against those
            // the floor's customer capacity needs.
            case CHECKOUT -> {
                if (f.status() == ShopScan.Status.OK && f.registers() > 0) {
                    // Example: a capacity of 12 customers at 4 per register needs 3 registers, so
                    // 2 registers score 0.5 + 0.5 × 2/3 ≈ 0.83. EPS keeps a quotient that lands a
                    // hair over a whole number from rounding up to one register more. Math.max(1,
                    // …) avoids dividing by 0 when the capacity is 0.
                    final double needed = (double) StoreTraffic.capacity(f.floor()) / Config.RATING_CUSTOMERS_PER_REGISTER.get();
                    yield 0.5 + 0.5 * StoreRating.clamp(f.registers() / Math.max(1, Math.ceil(needed - EPS)));
                } else {
                    yield 0;
                }
            }
            // Reputation, scaled between the configured zero and full marks.
            case SATISFACTION -> {
                final double zero = Config.RATING_REPUTATION_ZERO.get(), full = Math.max(zero + EPS, Config.RATING_REPUTATION_FULL.get());
                // Not clamped here; points() clamps, so a reputation below zero scores 0 and one
                // above full scores full. full is kept above zero so the division never hits 0.
                yield (f.reputation() - zero) / (full - zero);
            }
            // A cashier at any register.
            case STAFF -> f.cashier() ? 1 : 0;
        };
    }

    /**
     * The registers a shop with {@code floor} deserves — its customer capacity over the configured customers per
     * register, rounded up; never below one.
     */
    static int registersNeeded(final int floor) {
        // Same rounding as the CHECKOUT share, so the target shown in the lever is exactly the
        // register count that earns full points there.
        return (int) Math.max(1L, (long) Math.ceil((double) StoreTraffic.capacity(floor) / Config.RATING_CUSTOMERS_PER_REGISTER.get() - StoreRating.EPS));
    }

    // ── The status text ──────────────────────────────────────────────────────────────────────
    // Player-facing, so translatable lang keys (`tycoonretail.rating.*`); numbers go in as arguments,
    // pre-formatted with the helpers below.

    private static Component tr(final String key, final Object... args) {
        return Component.translatable("tycoonretail.rating." + key, args);
    }

    /** A measure for display: a whole number bare, a fraction to one decimal. */
    private static String num(final double v) {
        // Whole values print without a decimal (12.0 → "12", 12.4 → "12.4"). Locale.ROOT keeps the
        // dot as the decimal separator whatever the server locale.
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.1f", v);
    }

    /** A reputation value for display to 2 decimal places. */
    private static String rep(final double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** A ratio as a signed whole-number percent over the fair price ({@code 1.5} → {@code 50}, {@code 1} → {@code 0}). */
    private static long percent(final double ratio) {
        // A price below market value gives a negative percent: 0.8 → -20.
        return Math.round((ratio - 1) * 100);
    }

    /** Cents formatted through the money API — for display only. */
    private static String money(final long cents) {
        return MoneyAPI.format(cents);
    }

    /** The player-facing status text for one factor — the measured fact. */
    static Component info(final Part p, final Facts f) {
        return switch (p) {
            case BREADTH -> StoreRating.tr("info.breadth", f.kinds());
            case VARIETY -> StoreRating.tr("info.variety", f.categories());
            case DEPTH -> StoreRating.tr("info.depth", f.stock());
            case PRICE_RANGE -> StoreRating.tr("info.price_range", Integer.bitCount(f.priceBands()), StoreRating.PRICE_BANDS);
            case LUXURY -> StoreRating.tr("info.luxury", f.luxuryCount(), StoreRating.money(f.luxuryValue()));
            case FIXTURES -> StoreRating.tr("info.fixtures", f.fixtureKinds());
            // Rounding to one decimal first makes a mean such as 11.96 show as "12" rather than
            // "12.0".
            case LIGHT -> f.spots() <= 0
                    ? StoreRating.tr("info.light.no_spots")
                    : StoreRating.tr("info.light", f.spots() - f.dark(), f.spots(), StoreRating.num(Math.round(f.avgLight() * 10) / 10.0));
            case DEKO -> StoreRating.tr("info.deko", f.deko(), f.dekoKinds());
            case SPACE -> StoreRating.tr("info.space", f.floor(), StoreTraffic.capacity(f.floor()));
            case TIDY -> StoreRating.tr("info.tidy", f.emptyBlocks(), f.stockBlocks());
            case PRICES -> f.stock() <= 0
                    ? StoreRating.tr("info.prices.none")
                    : StoreRating.tr("info.prices", StoreRating.percent(f.avgRatio()), StoreRating.percent(f.dearestRatio()));
            // Filled compartments out of all.
            case AVAILABILITY -> StoreRating.tr("info.availability", f.compartments() - f.emptyCompartments(), f.compartments());
            case CHECKOUT -> StoreRating.tr("info.checkout", f.registers(), StoreTraffic.capacity(f.floor()));
            case SATISFACTION -> StoreRating.tr("info.satisfaction", StoreRating.rep(f.reputation()));
            case STAFF -> StoreRating.tr(f.cashier() ? "info.staff.cashier" : "info.staff.no_cashier");
        };
    }

    // ── The levers — what to do to earn more points. ───────────────────

    /**
     * The lever text of one factor: a translatable tip filled with the measured fact and the configured
     * reference mark. Used for a factor below full points (see {@link #judge}).
     */
    static Component lever(final Part p, final Facts f) {
        return switch (p) {
            case BREADTH -> StoreRating.tr("lever.breadth", f.kinds(), StoreRating.num(Config.RATING_FULL_KINDS.get()));
            case VARIETY -> StoreRating.tr("lever.variety", f.categories(), Config.RATING_FULL_CATEGORIES.get());
            case DEPTH -> StoreRating.tr("lever.depth", f.stock(), Config.RATING_FULL_STOCK.get());
            case PRICE_RANGE -> StoreRating.tr("lever.price_range", Integer.bitCount(f.priceBands()), StoreRating.PRICE_BANDS);
            case LUXURY -> StoreRating.tr("lever.luxury", f.luxuryCount(), StoreRating.money(f.luxuryValue()));
            case FIXTURES -> StoreRating.tr("lever.fixtures", f.fixtureKinds(), Config.RATING_FULL_FIXTURE_KINDS.get());
            // Coordinates are given only when a dark spot was recorded; otherwise the tip asks for
            // brighter light up to the configured good level.
            case LIGHT -> f.spots() <= 0
                    ? StoreRating.tr("info.light.no_spots")
                    : f.dark() > 0 && f.darkSpot() != null
                        ? StoreRating.tr("lever.light.dark", f.dark(), f.darkSpot().getX(), f.darkSpot().getY(), f.darkSpot().getZ())
                        : StoreRating.tr("lever.light.brighter", StoreRating.num(Math.round(f.avgLight() * 10) / 10.0), Config.RATING_GOOD_LIGHT.get());
            case DEKO -> StoreRating.tr("lever.deko", f.deko(), f.dekoKinds());
            case SPACE -> StoreRating.tr("lever.space", f.floor(), Config.RATING_FULL_FLOOR.get());
            case TIDY -> StoreRating.tr("lever.tidy", f.emptyBlocks(), f.stockBlocks());
            case PRICES -> f.stock() <= 0 || f.dearest() == null
                    ? StoreRating.tr("lever.prices.none")
                    : StoreRating.tr("lever.prices", f.dearest(), StoreRating.percent(f.dearestRatio()), StoreRating.percent(f.avgRatio()));
            // Empty compartments out of all.
            case AVAILABILITY -> f.stock() <= 0 ? StoreRating.tr("lever.prices.none")
                    : StoreRating.tr("lever.availability", f.emptyCompartments(), f.compartments());
            case CHECKOUT -> f.status() == ShopScan.Status.OK && f.registers() > 0
                    ? StoreRating.tr("lever.checkout", f.registers(), StoreRating.registersNeeded(f.floor()))
                    : StoreRating.tr("lever.checkout.none");
            case SATISFACTION -> StoreRating.tr("lever.satisfaction", StoreRating.rep(f.reputation()), StoreRating.rep(Config.RATING_REPUTATION_FULL.get()));
            // STAFF is at full points only with a cashier, so this lever appears only without one
            // and always asks for one.
            case STAFF -> StoreRating.tr("lever.staff.cashier");
        };
    }

    /**
     * One status line per basic, in gate-bit order: a confirmation when the basic is met, otherwise the reason
     * it is not.
     */
    private static List<Component> gateHints(final Facts f, final int gate) {
        final List<Component> out = new ArrayList<>(StoreRating.GATES);
        // Reasons are checked in the order they must be fixed: a closed sign before a missing door
        // before an open room.
        final boolean open = (gate & (1 << StoreRating.GATE_OPEN)) != 0;
        out.add(open ? StoreRating.tr("hint.open")
                : !f.open() ? StoreRating.tr("hint.closed")
                : f.status() == ShopScan.Status.NO_DOOR ? StoreRating.tr("hint.no_door")
                : StoreRating.tr("hint.open_room"));
        final boolean register = (gate & (1 << StoreRating.GATE_REGISTER)) != 0;
        // A room problem is reported before anything about registers, since the register gate
        // needs status OK. With registers present but the status not OK, the hint is
        // hint.no_queue.
        out.add(register ? StoreRating.tr("hint.register", f.registers())
                : f.status() == ShopScan.Status.OPEN_ROOM || f.status() == ShopScan.Status.NO_DOOR ? StoreRating.tr("hint.room_first")
                : f.registers() == 0 ? StoreRating.tr("hint.no_register")
                : StoreRating.tr("hint.no_queue"));
        out.add((gate & (1 << StoreRating.GATE_ENTRANCE)) != 0 ? StoreRating.tr("hint.entrance")
                : StoreRating.tr("hint.no_entrance", CustomerSpawnBlockEntity.range()));
        out.add((gate & (1 << StoreRating.GATE_GOODS)) != 0 ? StoreRating.tr("hint.goods", f.kinds()) : StoreRating.tr("hint.no_goods"));
        return List.copyOf(out);
    }

    /**
     * The shop's traffic weight for its stars: {@code 1 + RATING_BONUS_PER_STAR × stars}, with {@code stars}
     * clamped to {@code [0, 5]}.
     */
    public static double trafficFactor(final int stars) {
        // Example: a bonus of 0.1 per star and 3 stars gives 1.3. Star counts outside 0 to 5 are
        // clamped, so 7 weighs the same as 5.
        return 1 + Config.RATING_BONUS_PER_STAR.get() * Math.max(0, Math.min(MAX_STARS, stars));
    }

    /**
     * The customer kind a shop with {@code stars} may serve: a rich or wealthy {@code kind} falls back to normal
     * unless the shop has the configured stars for it.
     */
    public static Shopper.Kind unlock(final Shopper.Kind kind, final int stars) {
        // && binds before ||, so each kind is checked against its own star setting. Any other kind
        // passes unchanged.
        if (kind == Shopper.Kind.RICH && stars < Config.RATING_RICH_STARS.get()
                || kind == Shopper.Kind.WEALTHY && stars < Config.RATING_WEALTHY_STARS.get()) {
            return Shopper.Kind.NORMAL;
        }
        return kind;
    }

    public static boolean collectorsCome(final int stars) {
        return stars >= Config.RATING_COLLECTOR_STARS.get();
    }

    /**
     * The snapshot sent to the rating screen when it opens: the stars and score, the per-factor points, maxima,
     * status text and levers, the gate bitmask and hints, the star thresholds, the traffic bonus per star, and
     * the stars that unlock collectors, wealthy, rich and patron customers.
     */
    public record Open(
            BlockPos pos,
            int stars,
            int score,
            int gate,
            List<Integer> points,
            List<Integer> max,
            List<Component> info,
            List<Component> levers,
            List<Component> gateHints,
            List<Integer> thresholds,
            int bonusPercent,
            int collectorStars,
            int wealthyStars,
            int richStars,
            int patronStars)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Open>
                TYPE =
                        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tycoonretail", "rating_open"));

        // The lists are size-bounded well above their fixed counts.
        private static final StreamCodec<ByteBuf, List<Integer>> INTS = ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(64));

        /**
         * Both list codecs reject more than 64 elements when decoding, well above the PARTS, GATES
         * and MAX_STARS sizes they carry.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, List<Component>>
                TEXTS = ComponentSerialization.TRUSTED_STREAM_CODEC.apply(ByteBufCodecs.list(64));

        public static final StreamCodec<RegistryFriendlyByteBuf, Open>
                STREAM_CODEC =
                        StreamCodec.of(
                                (buf, o) -> {
                                    // The decoder reads the fields in exactly this order. Adding,
                                    // removing or reordering a field means changing both lambdas
                                    // together.
                                    BlockPos.STREAM_CODEC.encode(buf, o.pos());
                                    buf.writeVarInt(o.stars());
                                    buf.writeVarInt(o.score());
                                    buf.writeVarInt(o.gate());
                                    Open.INTS.encode(buf, o.points());
                                    Open.INTS.encode(buf, o.max());
                                    Open.TEXTS.encode(buf, o.info());
                                    Open.TEXTS.encode(buf, o.levers());
                                    Open.TEXTS.encode(buf, o.gateHints());
                                    Open.INTS.encode(buf, o.thresholds());
                                    buf.writeVarInt(o.bonusPercent());
                                    buf.writeVarInt(o.collectorStars());
                                    buf.writeVarInt(o.wealthyStars());
                                    buf.writeVarInt(o.richStars());
                                    buf.writeVarInt(o.patronStars());
                                },
                                buf ->
                                        new Open(
                                                BlockPos.STREAM_CODEC.decode(buf),
                                                buf.readVarInt(),
                                                buf.readVarInt(),
                                                buf.readVarInt(),
                                                Open.INTS.decode(buf),
                                                Open.INTS.decode(buf),
                                                Open.TEXTS.decode(buf),
                                                Open.TEXTS.decode(buf),
                                                Open.TEXTS.decode(buf),
                                                Open.INTS.decode(buf),
                                                buf.readVarInt(),
                                                buf.readVarInt(),
                                                buf.readVarInt(),
                                                buf.readVarInt(),
                                                buf.readVarInt()));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /** Per-factor points; 0 for an unknown factor. */
        public int points(final Part part) {
            // Guards against a received list shorter than PARTS; a missing factor reads as 0.
            return part.ordinal() < this.points.size() ? this.points.get(part.ordinal()) : 0;
        }

        /** Per-factor maximum; 0 for an unknown factor. */
        public int max(final Part part) {
            return part.ordinal() < this.max.size() ? this.max.get(part.ordinal()) : 0;
        }

        /** The total points of a {@code category} — the sum of its parts' {@link #points(Part)}. */
        public int points(final Category category) {
            int sum = 0;
            for (final Part p : Part.values()) {
                if (p.category() == category) {
                    sum += this.points(p);
                }
            }
            return sum;
        }

        /** The ceiling of a {@code category} — the sum of its parts' {@link #max(Part)}. */
        public int max(final Category category) {
            int sum = 0;
            for (final Part p : Part.values()) {
                if (p.category() == category) {
                    sum += this.max(p);
                }
            }
            return sum;
        }

        /** The ceiling of all factors — the sum of {@link #max()}. */
        public int maxScore() {
            int sum = 0;
            for (final int m : this.max) {
                sum += m;
            }
            return sum;
        }

        public boolean has(final int gateBit) {
            return (this.gate & (1 << gateBit)) != 0;
        }

        /** Player-facing status line for one factor; empty for an unknown factor. */
        public Component info(final Part part) {
            return part.ordinal() < this.info.size() ? this.info.get(part.ordinal()) : Component.empty();
        }

        /** Player-facing lever for one factor; empty at full points or for an unknown factor. */
        public Component lever(final Part part) {
            return part.ordinal() < this.levers.size() ? this.levers.get(part.ordinal()) : Component.empty();
        }
    }


    /** Builds the snapshot for a shop. */
    public static Open open(final BlockPos pos, final ShopSignBlockEntity sign) {
        // The stars come from sign.rating(), while score, gate, points and texts come from the
        // sign's stored Result.
        final Result r = sign.ratingResult();
        final List<Integer> max = new ArrayList<>(StoreRating.PARTS);
        for (final Part p : Part.values()) {
            max.add(p.max());
        }
        final List<Integer> thresholds = new ArrayList<>(StoreRating.MAX_STARS);
        for (int s = 1; s <= StoreRating.MAX_STARS; s++) {
            thresholds.add(StoreRating.threshold(s));
        }
        // The bonus is sent as a whole percent: 0.15 per star goes out as 15.
        return new Open(
                pos.immutable(),
                sign.rating(),
                r.score(),
                r.gate(),
                r.points(),
                List.copyOf(max),
                r.info(),
                r.levers(),
                r.gateHints(),
                List.copyOf(thresholds),
                (int) Math.round(Config.RATING_BONUS_PER_STAR.get() * 100),
                Config.RATING_COLLECTOR_STARS.get(),
                Config.RATING_WEALTHY_STARS.get(),
                Config.RATING_RICH_STARS.get(),
                Config.PATRON_STARS.get());
    }
}
