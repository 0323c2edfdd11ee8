/*
 * Declares every tunable value of the retail simulation on one NeoForge ModConfigSpec: store model
 * values under dotted keys starting with store. and rating values under keys starting with rating.
 * Each value has a type, a default and an allowed range. Class initialisation runs in text order:
 * the shared builder and the RATING_PARTS table are set up first. The static block then defines
 * each entry on that builder, turns the table into one points entry per row, and builds SPEC last.
 * The public static finals are the handles through which values are read, and the class holds no
 * other state.
 */
package com.obnerel.tycoonretail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {
    /**
     * The static block and ratingPoints() both use this builder, so it must be initialised before
     * either runs; its place above the static block ensures that. Each define call adds an entry
     * under its dotted path, so store.* and rating.* keys fall into separate sections of the
     * config.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // One row per item: key, default points, explanatory comment lines.
    private static final Object[][] RATING_PARTS = {
            {"breadth", 12,
                    "Range: different kinds of goods (rating.fullKinds for all points, logarithmic)."},
            {"variety", 8, "Range: goods of many categories - what their providers call them (rating.fullCategories)."},
            {"depth", 6, "Range: pieces in stock (rating.fullStock, logarithmic)."},
            {"priceRange", 6, "Range: goods in many price classes (under $1, $1-10, $10-100, $100-1000, over $1000)."},
            {"luxury", 8, "Range: showpieces - the goods locked in glass cabinets - by market value, diminishing",
                    "(rating.luxuryFullValue, 6 of 8), and their number (rating.luxuryFullCount, 2 of 8)."},
            {"fixtures", 8, "Ambience: kinds of fixtures holding goods - goods shelf, glass cabinet ... (rating.fullFixtureKinds)."},
            {"light", 8, "Ambience: no dark spots (rating.minLight, 5 of 7) and bright light on average (rating.goodLight, 2 of 7)."},
            {"deko", 7, "Ambience: decoration blocks (tag tycoonretail:decoration; rating.fullDeko, 4 of 6) and different ones",
                    "(rating.fullDekoKinds, 2 of 6)."},
            {"space", 4, "Ambience: floor space (rating.fullFloor)."},
            {"tidy", 3, "Ambience: no empty shelves or cabinets."},
            {"prices", 8, "Service: fair prices against the market (store.okMarkup, store.maxMarkup): the average (70 %) and",
                    "the dearest kind (30 %)."},
            {"availability", 6, "Service: compartments of the shelves and cabinets that are not empty."},
            {"checkout", 5, "Service: a register with room for the queue (half), and enough of them (rating.customersPerRegister)."},
            {"satisfaction", 5, "Service: the reputation happy and unhappy customers gave the store (rating.reputationZero",
                    "to rating.reputationFull)."},
            {"staff", 6, "Service: a hired cashier at one of the registers (all or nothing)."},
    };

    // --- Store model ---
    public static final ModConfigSpec.DoubleValue CUSTOMERS_PER_MINUTE;
    /**
     * Like every public field here, this is a blank final that the static block assigns exactly
     * once. DoubleValue and IntValue are handles whose get() returns the value currently loaded.
     */
    public static final ModConfigSpec.DoubleValue VARIETY_EXPONENT;
    public static final ModConfigSpec.IntValue FULL_STOCK;
    public static final ModConfigSpec.IntValue FLOOR_PER_CUSTOMER;
    public static final ModConfigSpec.IntValue CAPACITY_MIN;
    public static final ModConfigSpec.IntValue CAPACITY_MAX;
    public static final ModConfigSpec.DoubleValue REPUTATION_GAIN;
    public static final ModConfigSpec.DoubleValue REPUTATION_LOSS;
    public static final ModConfigSpec.DoubleValue LOW_STOCK_FACTOR;
    public static final ModConfigSpec.DoubleValue REPUTATION_MIN;
    public static final ModConfigSpec.DoubleValue REPUTATION_MAX;

    static {
        // Runs once, after BUILDER and RATING_PARTS exist. SPEC is built at the very end, so any
        // entry must be defined before that line to be part of it. The range allows 0.0, which
        // gives a store no new customers from this base rate.
        CUSTOMERS_PER_MINUTE = BUILDER
                .comment("New customers per minute for a store with one kind of goods in stock (open, daytime, reputation 1.0).",
                        "1.0: one customer about every minute.")
                .defineInRange("store.customersPerMinute", 1.0, 0.0, 60.0);
        // Worked from the rate x kinds^exponent rule: at the default 0.8, five kinds give 5^0.8 ≈
        // 3.6 times the one-kind rate. At 0.0 every store counts as one kind, and at the upper
        // bound 1.0 the rate grows in step with the kinds.
        VARIETY_EXPONENT = BUILDER
                .comment("How much more customers each further kind in stock brings: rate x kinds^this.",
                        "1.0 = every kind as much as the first, 0.5 = square root. 0.8: 10 kinds about 6x, 20 kinds about 11x.")
                .defineInRange("store.varietyExponent", 0.8, 0.0, 1.0);
        // store.fullStock (default 10 pieces, for the customer rate) is a separate key from
        // rating.fullStock (default 200 pieces, for depth points) further down.
        FULL_STOCK = BUILDER
                .comment("Pieces in the whole store from which on little stock no longer slows customers down.",
                        "Below, the rate falls towards store.lowStockFactor of it.")
                .defineInRange("store.fullStock", 10, 1, 10000);
        // At the default of 20 floor blocks per customer, a store with 200 floor blocks has room
        // for 10 customers at once.
        FLOOR_PER_CUSTOMER = BUILDER
                .comment("Blocks of floor (room blocks standing on something solid) per customer in the store at the same time.")
                .defineInRange("store.floorPerCustomer", 20, 1, 1000);
        // capacityMin and capacityMax each have their own range of 1..64; the defaults 2 and 16
        // keep the minimum below the maximum.
        CAPACITY_MIN = BUILDER
                .comment("Customers at the same time even in the smallest store.")
                .defineInRange("store.capacityMin", 2, 1, 64);
        CAPACITY_MAX = BUILDER
                .comment("Customers at the same time in the largest store, at most - the hard cap.")
                .defineInRange("store.capacityMax", 16, 1, 64);
        // At the defaults, three paid purchases (3 x 0.01) balance one customer lost (0.03).
        // Climbing from the starting 1.0 to the 2.0 cap takes 100 purchases more than losses can
        // offset at that rate.
        REPUTATION_GAIN = BUILDER
                .comment("Reputation (0.5 - 2.0, start 1.0, multiplies the customers per minute) a paid purchase adds.")
                .defineInRange("store.reputationGain", 0.01, 0.0, 0.5);
        REPUTATION_LOSS = BUILDER
                .comment("Reputation a customer takes away who leaves without buying because it was too dear,",
                        "or who gives up waiting at the register.")
                .defineInRange("store.reputationLoss", 0.03, 0.0, 0.5);
        // 0.0 is also allowed: an almost empty store then keeps almost none of its customer rate.
        LOW_STOCK_FACTOR = BUILDER
                .comment("Share of the customer rate left when the store is nearly empty (see store.fullStock).",
                        "0.5 = an almost empty store gets half the customers of a full one. 1.0 = stock does not matter.")
                .defineInRange("store.lowStockFactor", 0.5, 0.0, 1.0);
        // The ranges of reputationMin (0..1) and reputationMax (1..10) meet at 1.0, so the
        // starting reputation of 1.0 lies between the floor and the cap whatever values are set.
        REPUTATION_MIN = BUILDER
                .comment("Lowest reputation a store can fall to (start 1.0, multiplies the customers per minute).")
                .defineInRange("store.reputationMin", 0.5, 0.0, 1.0);
        REPUTATION_MAX = BUILDER
                .comment("Highest reputation a store can reach.")
                .defineInRange("store.reputationMax", 2.0, 1.0, 10.0);
        // The default of 30 seconds is 600 game ticks at Minecraft's 20 ticks per second.
        RESCAN_SECONDS = BUILDER
                .comment("Seconds between two checks of an open store (room, fixtures). Also how often a bus stop",
                        "looks up its store sign again. Lower = quicker reaction, more server work.")
                .defineInRange("store.rescanSeconds", 30, 5, 600);
        // At 4096 blocks per tick, a room at the default limit of 30000 blocks is scanned over 8
        // ticks (30000 / 4096 ≈ 7.3, rounded up).
        SCAN_BLOCKS = BUILDER
                .comment("Largest store interior (blocks of room) the open sign accepts - more counts as 'not a closed room'.",
                        "The periodic check spreads the scan over a few ticks, 4096 blocks each.")
                .defineInRange("store.scanBlocks", 30000, 100, 100000);
        SCAN_RADIUS = BUILDER
                .comment("How far from the sign the store may reach, in blocks.")
                .defineInRange("store.scanRadius", 96, 4, 128);
        BUS_STOP_RANGE = BUILDER
                .comment("How far (blocks) a customer bus stop looks for the store sign it sends customers to.")
                .defineInRange("store.busStopRange", 32, 4, 128);
        // These queue places are the room that the checkout rating asks a register to have.
        MAX_QUEUE = BUILDER
                .comment("Queue places in front of a register: customers stand in line up to this many blocks from it.")
                .defineInRange("store.maxQueue", 6, 1, 16);
        // At the default of $50 per 20-minute day, a cashier costs $350 over seven days, and the
        // first $50 is taken at hiring.
        CASHIER_WAGE = BUILDER
                .comment("Wage of a hired cashier in dollars per Minecraft day (20 minutes), taken from the store's",
                        "account: the first day when hiring, then each new Minecraft day. A day the account cannot pay,",
                        "he quits. 0 = he works for free.")
                .defineInRange("store.cashierWage", 50.0, 0.0, 100000.0);
        CASHIER_SECONDS = BUILDER
                .comment("Seconds a hired cashier takes to check out the customer at the front of the queue.")
                .defineInRange("store.cashierSeconds", 3, 1, 60);
        CUSTOMER_SPEED = BUILDER
                .comment("Walking speed of customers in the store (pathfinding speed factor).")
                .defineInRange("store.customerSpeed", 0.6, 0.1, 2.0);
        // The four waits (arrive, shelf, leave, patience) are each bounded to 5..600 seconds; the
        // default patience of 60 s is 1200 ticks.
        ARRIVE_TIMEOUT = BUILDER
                .comment("Seconds a new customer may take from the bus stop to the store door before giving up and leaving.")
                .defineInRange("store.arriveTimeoutSeconds", 90, 5, 600);
        SHELF_TIMEOUT = BUILDER
                .comment("Seconds a customer may take to reach a shelf before skipping it.")
                .defineInRange("store.shelfTimeoutSeconds", 30, 5, 600);
        LEAVE_TIMEOUT = BUILDER
                .comment("Seconds a leaving customer may take back to the bus stop before simply vanishing.")
                .defineInRange("store.leaveTimeoutSeconds", 90, 5, 600);
        PATIENCE = BUILDER
                .comment("Seconds a customer waits in the queue before putting the goods back and leaving.")
                .defineInRange("store.patienceSeconds", 60, 5, 600);
        BUY_CHANCE = BUILDER
                .comment("Chance to buy at or below okMarkup. Half the market price or less is always bought.")
                .defineInRange("store.buyChance", 0.9, 0.0, 1.0);
        // For a market price of $10 at the defaults: up to $5 is always bought, up to $12 is
        // bought with chance 0.9, between $12 and $15 the chance drops steeply, and from $15 on
        // nobody buys.
        OK_MARKUP = BUILDER
                .comment("Price / market price up to which buyChance is still the full chance, e.g. 1.2 = up to 20 % over market.")
                .defineInRange("store.okMarkup", 1.2, 1.0, 10.0);
        MAX_MARKUP = BUILDER
                .comment("Price / market price at which nobody buys any more. Between okMarkup and this the chance falls steeply.")
                .defineInRange("store.maxMarkup", 1.5, 1.01, 10.0);

        // The collector share is its own setting and is not one of the four shares whose remainder
        // makes up the normal customers.
        COLLECTOR_SHARE = BUILDER
                .comment("Share of customers who are collectors: whatever their purse, they ask to see what is locked in a",
                        "glass cabinet. 0 = no collectors.")
                .defineInRange("store.collectorShare", 0.25, 0.0, 1.0);
        SMALL_SHARE = BUILDER
                .comment("Share of customers with pocket money only: a few cents to a few dollars (smallBudgetMin/Max).")
                .defineInRange("store.smallShare", 0.20, 0.0, 1.0);
        CASUAL_SHARE = BUILDER
                .comment("Share of casual customers: a small budget (casualBudgetMin/Max).")
                .defineInRange("store.casualShare", 0.30, 0.0, 1.0);
        WEALTHY_SHARE = BUILDER
                .comment("Share of well-off customers (wealthyBudgetMin/Max); they come from rating.wealthyStars.")
                .defineInRange("store.wealthyShare", 0.12, 0.0, 1.0);
        // With the defaults, 0.20 + 0.30 + 0.12 + 0.06 = 0.68, so 32 % of customers are normal
        // ones.
        RICH_SHARE = BUILDER
                .comment("Share of rich customers (richBudgetMin/Max); they come from rating.richStars.",
                        "The rest (1 - small - casual - wealthy - rich) are normal customers.")
                .defineInRange("store.richShare", 0.06, 0.0, 1.0);
        // Even on a log scale, the geometric middle is the median budget: √(0.25 x 5) ≈ $1.12 for
        // a small customer and √(20 x 200) ≈ $63 for a normal one.
        SMALL_BUDGET_MIN = BUILDER
                .comment("Smallest budget of a small customer, in $. Budgets spread evenly on a log scale between min and max.")
                .defineInRange("store.smallBudgetMin", 0.25, 0.01, 1_000_000.0);
        SMALL_BUDGET_MAX = BUILDER
                .comment("Largest budget of a small customer, in $.")
                .defineInRange("store.smallBudgetMax", 5.0, 0.01, 1_000_000.0);
        CASUAL_BUDGET_MIN = BUILDER
                .comment("Smallest budget of a casual customer, in $.")
                .defineInRange("store.casualBudgetMin", 5.0, 0.01, 1_000_000.0);
        CASUAL_BUDGET_MAX = BUILDER
                .comment("Largest budget of a casual customer, in $.")
                .defineInRange("store.casualBudgetMax", 40.0, 0.01, 1_000_000.0);
        // The default tiers overlap: casual budgets reach $40 while normal ones start at $20,
        // normal ones reach $200 while wealthy ones start at $150, and wealthy ones reach $1000
        // while rich ones start at $500.
        NORMAL_BUDGET_MIN = BUILDER
                .comment("Smallest budget of a normal customer, in $.")
                .defineInRange("store.normalBudgetMin", 20.0, 0.01, 1_000_000.0);
        NORMAL_BUDGET_MAX = BUILDER
                .comment("Largest budget of a normal customer, in $.")
                .defineInRange("store.normalBudgetMax", 200.0, 0.01, 1_000_000.0);
        WEALTHY_BUDGET_MIN = BUILDER
                .comment("Smallest budget of a wealthy customer, in $.")
                .defineInRange("store.wealthyBudgetMin", 150.0, 0.01, 1_000_000.0);
        WEALTHY_BUDGET_MAX = BUILDER
                .comment("Largest budget of a wealthy customer, in $.")
                .defineInRange("store.wealthyBudgetMax", 1000.0, 0.01, 1_000_000.0);
        RICH_BUDGET_MIN = BUILDER
                .comment("Smallest budget of a rich customer, in $.")
                .defineInRange("store.richBudgetMin", 500.0, 0.01, 1_000_000.0);
        RICH_BUDGET_MAX = BUILDER
                .comment("Largest budget of a rich customer, in $. Anything dearer only sells to a patron (store.patron*).")
                .defineInRange("store.richBudgetMax", 5000.0, 0.01, 1_000_000.0);
        // A chance p of going on after each item gives on average 1/(1−p) items if nothing else
        // stops her: 1.11 for small customers (0.10), 2 for normal ones (0.50), 6.7 for wealthy
        // ones (0.85) and 20 for rich ones (0.95).
        CONTINUE_SMALL = BUILDER
                .comment("After each item she takes: the chance that a small customer goes on shopping instead of to the register.")
                .defineInRange("store.continueSmall", 0.10, 0.0, 1.0);
        CONTINUE_CASUAL = BUILDER
                .comment("After each item she takes: the chance that a casual customer goes on shopping instead of to the register.")
                .defineInRange("store.continueCasual", 0.30, 0.0, 1.0);
        CONTINUE_NORMAL = BUILDER
                .comment("After each item she takes: the chance that a normal customer goes on shopping instead of to the register.")
                .defineInRange("store.continueNormal", 0.50, 0.0, 1.0);
        CONTINUE_WEALTHY = BUILDER
                .comment("After each item she takes: the chance that a wealthy customer goes on shopping instead of to the register.")
                .defineInRange("store.continueWealthy", 0.85, 0.0, 1.0);
        CONTINUE_RICH = BUILDER
                .comment("After each item she takes: the chance that a rich customer goes on shopping instead of to the register.")
                .defineInRange("store.continueRich", 0.95, 0.0, 1.0);
        // At the defaults, a well-off customer skips goods under $3 each and a rich one skips
        // goods under $10.
        WEALTHY_MIN_PRICE = BUILDER
                .comment("A well-off customer only looks at things worth at least this much each, in $.")
                .defineInRange("store.wealthyMinPrice", 3.0, 0.0, 1_000_000.0);
        RICH_MIN_PRICE = BUILDER
                .comment("A rich customer only looks at things worth at least this much each, in $.")
                .defineInRange("store.richMinPrice", 10.0, 0.0, 1_000_000.0);
        // At 0.3, a store holding 50 pieces when she comes in lets such a customer take at most 15
        // of them. The lower bound of 0.01 keeps the share above zero.
        RICH_MAX_STOCK_SHARE = BUILDER
                .comment("A well-off or rich customer never takes more than this share of all goods in the store when she",
                        "comes in, so a visit never clears it.")
                .defineInRange("store.richMaxStockShare", 0.3, 0.01, 1.0);
        RICH_MAX_SHELVES = BUILDER
                .comment("Most shelves a customer looks at (rich ones look at every stocked shelf up to this many;",
                        "pocket money 1-2, casual 1-3, normal 2-4, well-off 3-6).")
                .defineInRange("store.richMaxShelves", 12, 1, 256);

        // At the defaults, 3 % of arrivals are patrons, each after a single piece priced above
        // store.richBudgetMax ($5000).
        PATRON_SHARE = BUILDER
                .comment("Share of the customers getting off at the bus stop who are patrons: very rich customers who come for one",
                        "piece that costs more than store.richBudgetMax. Only when such a piece is in the store at a fair price",
                        "and the store's patron credit covers it. 0 = no patrons.")
                .defineInRange("store.patronShare", 0.03, 0.0, 1.0);
        // The credit cap follows as dailySpend x stars x creditDays. At the defaults, a three-star
        // store tops out at 10000 x 3 x 60 = $1,800,000 and a five-star store at $3,000,000.
        PATRON_DAILY_SPEND = BUILDER
                .comment("Patron credit a store earns per Minecraft day and star of its rating, in dollars. What patrons pay comes",
                        "off this credit, so it caps the store's turnover with goods above store.richBudgetMax.")
                .defineInRange("store.patronDailySpend", 10_000.0, 0.0, 100_000_000.0);
        PATRON_CREDIT_DAYS = BUILDER
                .comment("For how many Minecraft days a store's patron credit adds up at most - a piece dearer than that many days",
                        "of credit never finds a patron.")
                .defineInRange("store.patronCreditDays", 60, 1, 10000);
        // The default of 3 matches rating.richStars, so patrons and rich customers are unlocked at
        // the same rating.
        PATRON_STARS = BUILDER
                .comment("Stars a store needs before patrons come.")
                .defineInRange("store.patronStars", 3, 0, 5);

        // At 0.10, a piece a customer would pay $100 for off a shelf is worth $110 to her in a
        // cabinet.
        GLASS_CABINET_BONUS = BUILDER
                .comment("How much more goods in a locked glass cabinet are worth to the customers who ask to see them",
                        "(0.1 = 10 % over what they would pay off a shelf).")
                .defineInRange("store.glassCabinetBonus", 0.10, 0.0, 1.0);

        // With 10-second rounds and 16 pieces per round, one stock room moves at most 6 x 16 = 96
        // pieces a minute.
        REFILL_SECONDS = BUILDER
                .comment("Seconds between two rounds in which a stock room (stock room sign, switch on) refills the shelves of",
                        "its store. Also how often its sign works out the value of what is stored.")
                .defineInRange("store.refillSeconds", 10, 1, 3600);
        REFILL_PER_ROUND = BUILDER
                .comment("Most pieces a stock room moves onto the shelves in one round.")
                .defineInRange("store.refillPerRound", 16, 1, 4096);

        // --- Rating ---
        RATING_BONUS_PER_STAR = BUILDER
                .comment("Extra customers per minute per star of the store rating: 0.1 = +10 % per star, +50 % at five.",
                        "0 = the stars bring no more customers (they still unlock the kinds below).")
                .defineInRange("rating.bonusPerStar", 0.1, 0.0, 1.0);
        // With the defaults, collectors and well-off customers come from two stars on and rich
        // ones from three. rating.bonusPerStar (0.1) gives a five-star store 1.5 times the
        // customers.
        RATING_COLLECTOR_STARS = BUILDER
                .comment("Stars a store needs before collectors come (store.collectorShare); below, the same customer",
                        "comes as an ordinary one. 0 = always.")
                .defineInRange("rating.collectorStars", 2, 0, 5);
        RATING_WEALTHY_STARS = BUILDER
                .comment("Stars a store needs before well-off customers come (store.wealthyShare); below, a normal customer",
                        "comes in their place. 0 = always.")
                .defineInRange("rating.wealthyStars", 2, 0, 5);
        RATING_RICH_STARS = BUILDER
                .comment("Stars a store needs before rich customers come (store.richShare); below, a normal customer",
                        "comes in their place. 0 = always. (Patrons: store.patronStars.)")
                .defineInRange("rating.richStars", 3, 0, 5);
        // The default of 8 sits below rating.goodLight (12), so a store can pass the dark-spot
        // test and still miss the bright part of the lighting points.
        RATING_MIN_LIGHT = BUILDER
                .comment("Block light (0-15) a standing spot in the store needs not to count as a dark spot (rating: lighting).")
                .defineInRange("rating.minLight", 8, 0, 15);
        // Called here, between rating.minLight and rating.star1, so the fifteen rating.points.*
        // entries are defined at this point on the builder. It relies on BUILDER and RATING_PARTS,
        // both of which are initialised before this block.
        RATING_POINTS = ratingPoints();
        // Built from the same array in the same order, so key i names the entry at
        // RATING_POINTS.get(i). String.valueOf(r[0]) produces the same text as the concatenation
        // in ratingPoints(), and toList() returns an unmodifiable list.
        RATING_POINT_KEYS = Arrays.stream(RATING_PARTS)
                .map(r -> "rating.points." + String.valueOf(r[0])).toList();

        // The defaults rise 20, 50, 65, 77, 92 on the same 0-100 scale as the points entries,
        // whose defaults add up to 100.
        RATING_STAR_1 = BUILDER
                .comment("Points (0-100) for one star. A store needs besides: open, a closed room with a door, a register with",
                        "room for its queue, a bus stop of its own and goods with a price - otherwise no star at all.")
                .defineInRange("rating.star1", 20, 0, 100);
        RATING_STAR_2 = BUILDER
                .comment("Points for two stars (a small proper store: four to six kinds, light, a register, fair prices - about 55;",
                        "two kinds on a shelf are about 47).")
                .defineInRange("rating.star2", 50, 0, 100);
        RATING_STAR_3 = BUILDER
                .comment("Points for three stars (more kinds of several categories and a glass cabinet with showpieces - about 72).")
                .defineInRange("rating.star3", 65, 0, 100);
        RATING_STAR_4 = BUILDER
                .comment("Points for four stars (the same decorated and bright - about 80).")
                .defineInRange("rating.star4", 77, 0, 100);
        RATING_STAR_5 = BUILDER
                .comment("Points for five stars (a top store: every price class, many categories, very dear showpieces, big,",
                        "bright, a very good name).")
                .defineInRange("rating.star5", 92, 0, 100);
        // With 2 and the three-star mark at 65, a three-star store keeps its star at 63 points and
        // loses it below that. The margin only delays losing a star, so a two-star store still
        // needs the full 65 to gain its third.
        RATING_HYSTERESIS = BUILDER
                .comment("Points a store may fall below its star's threshold before it loses the star (so it does not",
                        "flicker with every sale). 0 = the stars follow the points exactly.")
                .defineInRange("rating.hysteresis", 2, 0, 20);
        RATING_FULL_KINDS = BUILDER
                .comment("Kinds of goods for all breadth points (logarithmic: the first kinds count most).")
                .defineInRange("rating.fullKinds", 24.0, 1.0, 10000.0);
        RATING_FULL_CATEGORIES = BUILDER
                .comment("Different categories of goods for all variety points.")
                .defineInRange("rating.fullCategories", 5, 1, 1000);
        RATING_FULL_STOCK = BUILDER
                .comment("Pieces in stock for all depth points (logarithmic).")
                .defineInRange("rating.fullStock", 200, 1, 1000000);
        // The lower bound of 20 keeps the full value above the $10 where the scale starts, so the
        // span from $10 to the full value is never empty. It also keeps that span from reaching
        // zero width.
        RATING_LUXURY_FULL_VALUE = BUILDER
                .comment("Market value in $ of all goods in glass cabinets for all of their value points.",
                        "Logarithmic from $10: with $100000 here, $100 brings a quarter, $1000 half, $10000 three quarters -",
                        "one very dear piece counts, but never more than the showpiece points.")
                .defineInRange("rating.luxuryFullValue", 100000.0, 20.0, 1_000_000_000.0);
        RATING_LUXURY_FULL_COUNT = BUILDER
                .comment("Pieces in glass cabinets for the rest of the showpiece points.")
                .defineInRange("rating.luxuryFullCount", 6, 1, 1000);
        RATING_FULL_FIXTURE_KINDS = BUILDER
                .comment("Kinds of fixtures holding goods for all fixture points (this mod has two: goods shelf, glass cabinet; other mods add theirs).")
                .defineInRange("rating.fullFixtureKinds", 4, 1, 100);
        RATING_GOOD_LIGHT = BUILDER
                .comment("Average block light of the standing spots for the bright part of the lighting points.")
                .defineInRange("rating.goodLight", 12, 1, 15);
        RATING_FULL_DEKO = BUILDER
                .comment("Decoration blocks for the most deco points.")
                .defineInRange("rating.fullDeko", 8, 1, 1000);
        RATING_FULL_DEKO_KINDS = BUILDER
                .comment("Different decoration blocks for the rest of the deco points.")
                .defineInRange("rating.fullDekoKinds", 5, 1, 1000);
        // The lower bound is 2, and the default 300 floor blocks at 20 per customer equal room for
        // 15 customers.
        RATING_FULL_FLOOR = BUILDER
                .comment("Floor blocks for all space points (logarithmic from store.floorPerCustomer).")
                .defineInRange("rating.fullFloor", 300, 2, 1000000);
        // At 8 customers per register and the default capacityMax of 16, the largest store needs
        // two registers.
        RATING_CUSTOMERS_PER_REGISTER = BUILDER
                .comment("Customers one register serves well: a store with room for more customers at once needs more.")
                .defineInRange("rating.customersPerRegister", 8, 1, 100);
        RATING_REPUTATION_ZERO = BUILDER
                .comment("Reputation with no satisfaction points (a new store starts at 1.0).")
                .defineInRange("rating.reputationZero", 0.8, 0.0, 10.0);
        // The default 1.6 sits below the default store.reputationMax of 2.0, so a store can reach
        // full satisfaction points.
        RATING_REPUTATION_FULL = BUILDER
                .comment("Reputation for all satisfaction points (keep it at or below store.reputationMax).")
                .defineInRange("rating.reputationFull", 1.6, 0.0, 10.0);
        // This must stay the last step of the block: an entry defined after build() is not part of
        // SPEC.
        SPEC = BUILDER.build();
    }

    /**
     * Declared below the static block that assigns it. Java accepts this for a plain assignment to
     * a blank static final, but it must be assigned exactly once on every path through the block
     * or the class does not compile.
     */
    public static final ModConfigSpec.IntValue RESCAN_SECONDS;
    public static final ModConfigSpec.IntValue SCAN_BLOCKS;
    public static final ModConfigSpec.IntValue SCAN_RADIUS;
    public static final ModConfigSpec.IntValue BUS_STOP_RANGE;
    public static final ModConfigSpec.IntValue MAX_QUEUE;
    public static final ModConfigSpec.DoubleValue CASHIER_WAGE;
    public static final ModConfigSpec.IntValue CASHIER_SECONDS;
    public static final ModConfigSpec.DoubleValue CUSTOMER_SPEED;
    public static final ModConfigSpec.IntValue ARRIVE_TIMEOUT;
    public static final ModConfigSpec.IntValue SHELF_TIMEOUT;
    public static final ModConfigSpec.IntValue LEAVE_TIMEOUT;
    public static final ModConfigSpec.IntValue PATIENCE;
    public static final ModConfigSpec.DoubleValue BUY_CHANCE;
    public static final ModConfigSpec.DoubleValue OK_MARKUP;
    public static final ModConfigSpec.DoubleValue MAX_MARKUP;

    /**
     * These five shares are read separately; nothing in this class makes them add up to 1.
     */
    public static final ModConfigSpec.DoubleValue COLLECTOR_SHARE;
    public static final ModConfigSpec.DoubleValue SMALL_SHARE;
    public static final ModConfigSpec.DoubleValue CASUAL_SHARE;
    public static final ModConfigSpec.DoubleValue WEALTHY_SHARE;
    public static final ModConfigSpec.DoubleValue RICH_SHARE;
    public static final ModConfigSpec.DoubleValue SMALL_BUDGET_MIN;
    public static final ModConfigSpec.DoubleValue SMALL_BUDGET_MAX;
    public static final ModConfigSpec.DoubleValue CASUAL_BUDGET_MIN;
    public static final ModConfigSpec.DoubleValue CASUAL_BUDGET_MAX;
    public static final ModConfigSpec.DoubleValue NORMAL_BUDGET_MIN;
    public static final ModConfigSpec.DoubleValue NORMAL_BUDGET_MAX;
    public static final ModConfigSpec.DoubleValue WEALTHY_BUDGET_MIN;
    public static final ModConfigSpec.DoubleValue WEALTHY_BUDGET_MAX;
    public static final ModConfigSpec.DoubleValue RICH_BUDGET_MIN;
    public static final ModConfigSpec.DoubleValue RICH_BUDGET_MAX;
    public static final ModConfigSpec.DoubleValue CONTINUE_SMALL;
    public static final ModConfigSpec.DoubleValue CONTINUE_CASUAL;
    public static final ModConfigSpec.DoubleValue CONTINUE_NORMAL;
    public static final ModConfigSpec.DoubleValue CONTINUE_WEALTHY;
    public static final ModConfigSpec.DoubleValue CONTINUE_RICH;
    public static final ModConfigSpec.DoubleValue WEALTHY_MIN_PRICE;
    public static final ModConfigSpec.DoubleValue RICH_MIN_PRICE;
    public static final ModConfigSpec.DoubleValue RICH_MAX_STOCK_SHARE;
    public static final ModConfigSpec.IntValue RICH_MAX_SHELVES;

    public static final ModConfigSpec.DoubleValue PATRON_SHARE;
    public static final ModConfigSpec.DoubleValue PATRON_DAILY_SPEND;
    public static final ModConfigSpec.IntValue PATRON_CREDIT_DAYS;
    public static final ModConfigSpec.IntValue PATRON_STARS;
    public static final ModConfigSpec.DoubleValue GLASS_CABINET_BONUS;
    public static final ModConfigSpec.IntValue REFILL_SECONDS;
    public static final ModConfigSpec.IntValue REFILL_PER_ROUND;
    public static final ModConfigSpec.DoubleValue RATING_BONUS_PER_STAR;
    public static final ModConfigSpec.IntValue RATING_COLLECTOR_STARS;
    public static final ModConfigSpec.IntValue RATING_WEALTHY_STARS;
    public static final ModConfigSpec.IntValue RATING_RICH_STARS;

    /**
     * Unmodifiable and in RATING_PARTS order: index i holds the 0..100 entry rating.points.<key of
     * row i>.
     */
    public static final List<ModConfigSpec.IntValue> RATING_POINTS;
    /**
     * Parallel to RATING_POINTS: the same length and the same order, because both come from
     * RATING_PARTS.
     */
    public static final List<String> RATING_POINT_KEYS;
    public static final ModConfigSpec.IntValue RATING_STAR_1;
    public static final ModConfigSpec.IntValue RATING_STAR_2;
    public static final ModConfigSpec.IntValue RATING_STAR_3;
    public static final ModConfigSpec.IntValue RATING_STAR_4;
    public static final ModConfigSpec.IntValue RATING_STAR_5;
    public static final ModConfigSpec.IntValue RATING_HYSTERESIS;
    public static final ModConfigSpec.DoubleValue RATING_FULL_KINDS;
    public static final ModConfigSpec.IntValue RATING_FULL_CATEGORIES;
    public static final ModConfigSpec.IntValue RATING_FULL_STOCK;
    public static final ModConfigSpec.DoubleValue RATING_LUXURY_FULL_VALUE;
    public static final ModConfigSpec.IntValue RATING_LUXURY_FULL_COUNT;
    public static final ModConfigSpec.IntValue RATING_FULL_FIXTURE_KINDS;
    public static final ModConfigSpec.IntValue RATING_MIN_LIGHT;
    public static final ModConfigSpec.IntValue RATING_GOOD_LIGHT;
    public static final ModConfigSpec.IntValue RATING_FULL_DEKO;
    public static final ModConfigSpec.IntValue RATING_FULL_DEKO_KINDS;
    public static final ModConfigSpec.IntValue RATING_FULL_FLOOR;

    public static final ModConfigSpec.IntValue RATING_CUSTOMERS_PER_REGISTER;
    public static final ModConfigSpec.DoubleValue RATING_REPUTATION_ZERO;

    public static final ModConfigSpec.DoubleValue RATING_REPUTATION_FULL;

    /**
     * Assigned by BUILDER.build() at the end of the static block, after every entry has been
     * defined.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Defines one points entry per RATING_PARTS row on the shared builder and returns the entries
     * in row order. It must run while the builder is still open, that is, inside the static block
     * before SPEC is built.
     */
    private static List<ModConfigSpec.IntValue> ratingPoints() {
        List<ModConfigSpec.IntValue> out = new ArrayList<>();
        for (Object[] r : RATING_PARTS) {
            // The first two elements are the key and the default, so the rest is comment text; a
            // row with only those two gets an empty comment array.
            String[] comment = new String[r.length - 2];
            for (int i = 2; i < r.length; i++) comment[i - 2] = (String) r[i];
            // Each part may be set from 0 to 100 on its own.
            out.add(BUILDER.comment(comment).defineInRange(
                    "rating.points." + r[0], (Integer) r[1], 0, 100));
        }
        // List.copyOf returns an unmodifiable copy, so callers cannot change the public
        // RATING_POINTS list.
        return List.copyOf(out);
    }

    /**
     * The class has only static members, and the private constructor stops it from being
     * instantiated.
     */
    private Config() {
    }
}
