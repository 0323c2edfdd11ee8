package com.obnerel.tycoonretail.store;

import com.obnerel.tycoonretail.Config;

import java.util.Arrays;
import java.util.List;

import net.minecraft.util.RandomSource;

/**
 * Who walks through the door, and what they buy: the shopper classes, their
 * budgets, how many shelves a spree visits, and the picks themselves.
 *
 * <p>Budgets are <b>log-uniform</b> within their class's configured range, in
 * cents.</p>
 */
public final class Shopper {
    public static final long UNLIMITED = Long.MAX_VALUE;

    /** The five budget classes, rolled per spawn and stored by id. */
    public enum Kind {
        /**
         * The ids are written into saves and read back by of(); renaming one turns old entries
         * into NORMAL.
         */
        SMALL("small"),
        CASUAL("casual"),
        NORMAL("normal"),
        WEALTHY("wealthy"),
        RICH("rich");

        public final String id;

        Kind(String id) {
            this.id = id;
        }

        /** From the save; unknown ids fall back to {@link #NORMAL}. */
        public static Kind of(String id) {
            // A null or unknown id matches nothing and falls through to NORMAL.
            for (Kind kind : values()) {
                if (kind.id.equals(id)) {
                    return kind;
                }
            }
            return NORMAL;
        }

        /**
         * The roll, as pure math: cumulative shares in the order SMALL, CASUAL,
         * WEALTHY, RICH; a roll past all of them is NORMAL.
         */
        public static Kind roll(double roll, double small, double casual, double wealthy, double rich) {
            // NORMAL has no share of its own and takes whatever is left. Example: shares 0.2, 0.3,
            // 0.1 and 0.05 map a roll of 0.45 to CASUAL, 0.55 to WEALTHY, 0.62 to RICH and 0.7 to
            // NORMAL. If the shares add up to 1 or more, NORMAL never comes up.
            double edge = small;
            if (roll < edge) return SMALL;
            if (roll < (edge += casual)) return CASUAL;
            if (roll < (edge += wealthy)) return WEALTHY;
            return roll < edge + rich ? RICH : NORMAL;
        }

        public static Kind roll(RandomSource random) {
            return roll(random.nextDouble(),
                    Config.SMALL_SHARE.get(), Config.CASUAL_SHARE.get(),
                    Config.WEALTHY_SHARE.get(), Config.RICH_SHARE.get());
        }

        /** The configured budget range, in dollars: {min, max}. */
        public double[] budgetRange() {
            // A fresh array on each call, in dollars; budget() converts it to cents.
            return switch (this) {
                case SMALL -> new double[]{Config.SMALL_BUDGET_MIN.get(), Config.SMALL_BUDGET_MAX.get()};
                case CASUAL -> new double[]{Config.CASUAL_BUDGET_MIN.get(), Config.CASUAL_BUDGET_MAX.get()};
                case NORMAL -> new double[]{Config.NORMAL_BUDGET_MIN.get(), Config.NORMAL_BUDGET_MAX.get()};
                case WEALTHY -> new double[]{Config.WEALTHY_BUDGET_MIN.get(), Config.WEALTHY_BUDGET_MAX.get()};
                case RICH -> new double[]{Config.RICH_BUDGET_MIN.get(), Config.RICH_BUDGET_MAX.get()};
            };
        }

        /** The configured chance to pick one more item after each pick. */
        public double continueChance() {
            return switch (this) {
                case SMALL -> Config.CONTINUE_SMALL.get();
                case CASUAL -> Config.CONTINUE_CASUAL.get();
                case NORMAL -> Config.CONTINUE_NORMAL.get();
                case WEALTHY -> Config.CONTINUE_WEALTHY.get();
                case RICH -> Config.CONTINUE_RICH.get();
            };
        }

        /** The minimum worth this class considers, in cents; 0 for the smaller classes. */
        public long minWorth() {
            return switch (this) {
                // Dollars to cents, rounded, for comparison with Offer.worth.
                case WEALTHY -> Math.round(Config.WEALTHY_MIN_PRICE.get() * 100.0);
                case RICH -> Math.round(Config.RICH_MIN_PRICE.get() * 100.0);
                default -> 0L;
            };
        }

        /** The large spenders: WEALTHY and RICH. */
        public boolean big() {
            return this == WEALTHY || this == RICH;
        }
    }

    /** One line of the menu: what a unit costs, what it is thought to be worth, how many are available. */
    public record Offer(long price, double worth, int count) { }

    /**
     * One spree: {@code take[i]} counts picks of {@code offers[i]}, {@code spent}
     * the cents spent. {@code tooDear} is set when an offer was refused while
     * priced above the acceptable markup, {@code tooPoor} when an accepted offer
     * did not fit the remaining budget. {@code done} is false when the spree
     * ended because nothing more could be picked.
     */
    public record Choice(int[] take, long spent, boolean tooDear, boolean tooPoor, boolean done) {
        /** Total items in the basket. */
        public int items() {
            int items = 0;
            for (int t : take) {
                items += t;
            }
            return items;
        }
    }

    private Shopper() {
    }

    /** The budget, in cents: log-uniform over the class's range. */
    public static long budget(Kind kind, RandomSource random) {
        double[] range = kind.budgetRange();
        return logUniform(range[0], range[1], random.nextDouble());
    }

    /**
     * Log-uniform between the two ends, in CENTS: {@code roll} 0 is the
     * bottom, 1 the top, equal ratios everywhere between. Either argument
     * order works. Clamped to at least a penny.
     */
    static long logUniform(double min, double max, double roll) {
        // The low end is floored at 0.01 dollars, which keeps hi / lo finite when the configured
        // minimum is zero or negative. Example: from 1 to 100 dollars with a roll of 0.5, 100 × 1
        // × √100 = 1000 cents.
        double lo = Math.max(0.01, Math.min(min, max));
        double hi = Math.max(lo, Math.max(min, max));
        return Math.max(1L, Math.round(100.0 * lo * Math.pow(hi / lo, roll)));
    }

    /**
     * How many items a shopper wants: big spenders take at most the configured
     * share of the stock, everyone else has no limit.
     */
    public static int wants(Kind kind, RandomSource random, int stock) {
        if (!kind.big()) {
            return Integer.MAX_VALUE;
        }
        // Rounds up and is at least 1, even with no stock. For example, a stock of 7 at a share of
        // 0.25 gives ceil(1.75) = 2.
        return Math.max(1, (int) Math.ceil(stock * Config.RICH_MAX_STOCK_SHARE.get()));
    }

    /** How many shelves a spree takes in, capped by {@link #maxShelves} and the shelves present. */
    public static int plan(Kind kind, RandomSource random, int shelves) {
        // Tours: SMALL 1-2, CASUAL 1-3, NORMAL 2-4, WEALTHY 3-6.
        int tours = switch (kind) {
            case SMALL -> 1 + random.nextInt(2);
            case CASUAL -> 1 + random.nextInt(3);
            case NORMAL -> 2 + random.nextInt(3);
            case WEALTHY -> 3 + random.nextInt(4);
            case RICH -> Integer.MAX_VALUE;   // every shelf, up to the cap
        };
        // Always at least 1, even with zero shelves or a cap of zero.
        return Math.max(1, Math.min(Math.min(tours, maxShelves()), shelves));
    }

    /** The configured cap on shelves a spree takes in. */
    public static int maxShelves() {
        return Config.RICH_MAX_SHELVES.get();
    }

    /** Runs a spree with the kind's own {@link Kind#continueChance() continuation chance}. */
    public static Choice choose(Kind kind, List<Offer> offers, long budget, int wants, RandomSource random) {
        return choose(kind, offers, budget, wants, random, kind.continueChance());
    }

    /**
     * Runs a spree: walks the offers in {@link #order} order, judging each once
     * by its price-to-worth ratio, and takes the first accepted, affordable one,
     * until the wants are met, nothing fits, or the continuation roll against
     * {@code goOn} fails.
     */
    public static Choice choose(Kind kind, List<Offer> offers, long budget, int wants,
                                RandomSource random, double goOn) {
        int n = offers.size();
        int[] take = new int[n];
        int[] order = order(kind, offers);

        // Per offer: 0 not judged yet, 1 accepted, -1 out for this spree.
        int[] judged = new int[n];
        long spent = 0;
        int taken = 0;
        boolean tooDear = false;
        boolean tooPoor = false;

        long minWorth = kind.minWorth();

        while (taken < wants) {
            int pick = -1;
            for (int k = 0; k < n && pick < 0; k++) {
                int i = order[k];
                Offer o = offers.get(i);
                // Sold-out offers and those priced or valued at zero or less are skipped without
                // being judged or marked.
                if (judged[i] < 0 || o.price() <= 0 || o.count() - take[i] <= 0 || o.worth() <= 0.0) {
                    continue;
                }
                if (judged[i] == 0) {
                    judged[i] = -1;
                    if (o.worth() < minWorth) {
                        continue;                                  // below this class's interest
                    }
                    // For example, a price of 150 against a worth of 100 gives a ratio of 1.5.
                    double ratio = o.price() / o.worth();
                    if (random.nextDouble() >= Customer.buyChance(ratio)) {
                        tooDear |= ratio > Config.OK_MARKUP.get();
                        continue;
                    }
                    judged[i] = 1;
                }
                // The budget only shrinks during a spree, so an offer that is unaffordable now
                // stays out.
                if (budget - spent < o.price()) {
                    tooPoor = true;
                    judged[i] = -1;                                // not affordable: out for this spree
                    continue;
                }
                // The scan restarts from the front after each pick, so the first accepted,
                // affordable offer is bought again until it runs out or stops fitting.
                pick = i;
            }
            if (pick < 0) {
                return new Choice(take, spent, tooDear, tooPoor, false);
            }
            take[pick]++;
            taken++;
            spent += offers.get(pick).price();
            // The continuation roll comes after every pick: with goOn 0.6, each pick has a 0.4
            // chance of ending the spree.
            if (random.nextDouble() >= goOn) {
                return new Choice(take, spent, tooDear, tooPoor, true);
            }
        }
        return new Choice(take, spent, tooDear, tooPoor, true);
    }

    /** The order offers are considered in: most expensive first for big spenders, listed order otherwise. */
    static int[] order(Kind kind, List<Offer> offers) {
        Integer[] idx = new Integer[offers.size()];
        for (int i = 0; i < idx.length; i++) {
            idx[i] = i;
        }
        if (kind.big()) {
            // Arrays.sort on objects is stable, so offers with equal prices keep their listed
            // order.
            Arrays.sort(idx, (a, b) -> Long.compare(offers.get(b).price(), offers.get(a).price()));
        }
        int[] out = new int[idx.length];
        for (int i = 0; i < idx.length; i++) {
            out[i] = idx[i];
        }
        return out;
    }
}
