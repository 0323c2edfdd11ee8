package com.obnerel.tycoonretail.store;

import com.obnerel.tycooncitizens.citizen.CitizenEntity;
import com.obnerel.tycoonretail.Config;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Once a store has earned the stars, a patron comes who buys a piece priced beyond every rich
 * customer's purse - at the store's price, paid out of the store's patron credit.
 *
 * <p>The credit shrinks by what the patron pays when she is served.
 */
public final class Patron {

    static final long BUSY_TICKS = 2400;

    private Patron() {}

    /** The current day number, from the level's day time. */
    public static long today(Level level) {
        // floorDiv keeps negative day times on the right day; 24,000 ticks a day, so 47,999 is day
        // 1 and -1 is day -1.
        return Math.floorDiv(level.getDayTime(), 24000L);
    }

    /**
     * A piece the patron may buy and its price: in stock, beyond the purse of every rich
     * customer, not beyond the credit or a fair markup - the shelf, not the slot.
     */
    record Target(BlockPos shelf, long price) {}

    static List<Target> targets(ServerLevel level, ShopSignBlockEntity sign) {
        // The configured purse is scaled by 100 into the long price units, e.g. 1,500.0 becomes
        // 150,000.
        long floor = Math.round(Config.RICH_BUDGET_MAX.get() * 100);
        long credit = sign.patronCredit(level);
        // A multiplier on the market price: with 1.25, a market of 4,000 allows at most 5,000.
        double fair = Config.OK_MARKUP.get();
        List<Target> out = new ArrayList<>();
        for (BlockPos pos : sign.scan().shelves()) {
            if (Stocks.at(level, pos) instanceof Stock stock) {
                for (Product p : stock.products()) {
                    long market = p.market(level);
                    long price = stock.priceIn(sign, p);
                    // market > 0 drops goods without a price (-1); the price must be strictly
                    // above the richest purse, within the credit and within market × fair. One
                    // target is added per product per shelf, so a shelf can appear more than once.
                    if (market > 0 && price > floor && price <= credit && price <= Math.round(market * fair)) {
                        out.add(new Target(pos, price));
                    }
                }
            }
        }
        return out;
    }

    /** Send one patron - if the store has earned it, can pay it and has not just served one. */
    @Nullable
    public static CitizenEntity spawn(ServerLevel level, BlockPos spot, BlockPos shop, ShopSignBlockEntity sign) {
        // Stars and busy state are checked first, so a store that gets no patron is never scanned.
        if (sign.rating() < Config.PATRON_STARS.get() || sign.patronBusy(level)) {
            return null;
        }
        List<Target> targets = targets(level, sign);
        if (targets.isEmpty()) {
            return null;
        }
        // Every target has the same chance, whatever its price.
        Target target = targets.get(level.getRandom().nextInt(targets.size()));
        CitizenEntity c = Customer.spawn(level, spot, shop, Shopper.Kind.RICH, false);
        // If no customer could be spawned, the store is not marked busy.
        if (c == null) {
            return null;
        }
        Customer.makePatron(c, target.price(), target.shelf());
        // Marked busy only after a patron really exists.
        sign.patronComes(level);
        return c;
    }

    /** Served: the credit shrinks by what she paid. */
    static void paid(ServerLevel level, CitizenEntity customer, ShopSignBlockEntity sign, long total) {
        // A sale to an ordinary customer, or one with total 0, leaves the credit alone.
        if (total > 0 && Customer.isPatron(customer)) {
            sign.spendPatronCredit(level, total);
        }
    }
}
