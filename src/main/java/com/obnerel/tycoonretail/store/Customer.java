package com.obnerel.tycoonretail.store;

import com.obnerel.tycooncitizens.api.CitizenAPI;
import com.obnerel.tycooncitizens.api.CitizenEvent;
import com.obnerel.tycooncitizens.citizen.CitizenEntity;
import com.obnerel.tycoonretail.Config;
import com.obnerel.tycoonretail.TycoonRetail;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * A shopper's trip through a store, as a little state machine running on the
 * server tick. Every shopper is a citizen; this class decides where to go
 * next and what to do when it gets there:
 * <ul>
 *     <li>{@code arrive} - walk to the door</li>
 *     <li>{@code browse} - plan how much to buy, then walk between shelves</li>
 *     <li>{@code queue} - stand in line, then walk up to the register</li>
 *     <li>{@code leave} - head for the entrance and despawn</li>
 * </ul>
 */
@EventBusSubscriber(modid = "tycoonretail")
public final class Customer {

    /** The citizen role customers use. */
    public static final ResourceLocation ROLE = ResourceLocation.fromNamespaceAndPath("tycoonretail", "customer");

    // States.
    static final String ARRIVE = "arrive";
    static final String BROWSE = "browse";
    static final String QUEUE = "queue";
    static final String LEAVE = "leave";

    // Persistent state, kept in the citizen's data tag.
    private static final String STATE = "State";
    /** The shop this shopper came to. */
    private static final String SHOP = "Shop";
    /** Where they spawned; they walk back here to leave. */
    private static final String ENTRY = "Entry";
    /** Game time the current state began. */
    private static final String SINCE = "Since";
    /** Browse: how many more shelves to look at. */
    private static final String PLAN = "Plan";
    /** Browse: the shelf they are looking at, or moving towards. */
    private static final String SHELF = "Shelf";
    /** Browse: game time they picked the current shelf. */
    private static final String SHELF_SINCE = "ShelfSince";
    /** Browse: game time they finish choosing there, 0 while still walking over. */
    private static final String LOOK_UNTIL = "LookUntil";
    /** Browse: shelves already looked at, so nobody walks in circles. */
    private static final String VISITED = "Visited";
    /** The cart - goods taken and not yet paid for. */
    private static final String CART = "Cart";
    private static final String ITEM = "Item";
    private static final String PRICE = "Price";
    /** Queue: the register they are standing in front of. */
    private static final String REGISTER = "Register";
    private static final String QUEUE_SINCE = "QueueSince";
    /** The target of the current walk order. */
    private static final String WALK = "Walk";
    /** Whether they found prices too high somewhere. */
    private static final String GRUMBLED = "Grumbled";
    /**
     * Someone who came for something specific; rolled once at spawn.
     * Collectors also look at locked cabinets.
     */
    private static final String COLLECTOR = "Collector";
    /** What shopper this is, by kind id. */
    private static final String KIND = "Kind";
    /** Money they came to spend. */
    private static final String BUDGET = "Budget";
    /** Purchases they came to make. */
    private static final String WANTS = "Wants";
    /** Shops without the urge to keep going after a purchase. */
    private static final String ONE_ITEM = "OneItem";
    /** An arranged customer who came for one shelf. */
    private static final String PATRON = "Patron";
    /** The shelf to look at first. */
    private static final String TARGET = "Target";
    /** Browsing: ran out of money and is counting coppers. */
    private static final String BROKE = "Broke";

    /** Look worn by rich shoppers, when it is available. */
    public static final ResourceLocation RICH_LOOK = ResourceLocation.fromNamespaceAndPath("tycoonretail",
            "rich_customer");

    /** Ticks passed to {@link CitizenAPI#goTo} with each walk order. */
    private static final int ERRAND_TICKS = 200;

    /** Speech bubble colours. */
    static final int ANNOYED = 0xFF8A80;
    static final int PLEASED = 0x9CFF9C;
    static final int RICH = 0xFFD54F;

    // Walking pace and timeouts (in seconds) come from Config.

    private static double speed() {
        return Config.CUSTOMER_SPEED.get();
    }

    private static int arriveTimeout() {
        // Config values are in seconds; * 20 converts them to ticks. For example, 30 s becomes 600
        // ticks.
        return Config.ARRIVE_TIMEOUT.get() * 20;
    }

    private static int shelfTimeout() {
        return Config.SHELF_TIMEOUT.get() * 20;
    }

    private static int leaveTimeout() {
        return Config.LEAVE_TIMEOUT.get() * 20;
    }

    /** Something in a cart, and where it came off. */
    public record CartItem(ItemStack stack, long price, BlockPos shelf) {
    }

    private Customer() {
    }

    /** @return whether this entity is a shopper. */
    public static boolean is(@Nullable Entity entity) {
        // Dead shoppers do not count.
        return entity instanceof CitizenEntity c && c.isAlive() && c.roleId().equals(ROLE);
    }

    // --- Reading state -------------------------------------------------------------------

    static CompoundTag data(CitizenEntity c) {
        return CitizenAPI.data(c, "tycoonretail");
    }

    public static String state(CitizenEntity c) {
        return data(c).getString(STATE);
    }

    /** @return the shop this shopper came to, or {@code null} if none is recorded. */
    @Nullable
    public static BlockPos shop(CitizenEntity c) {
        CompoundTag d = data(c);
        return d.contains(SHOP) ? BlockPos.of(d.getLong(SHOP)) : null;
    }

    /** Whether the living citizen with this id is standing in this register's line. */
    static boolean queuingAt(ServerLevel level, UUID id, BlockPos register) {
        CitizenEntity c = CitizenAPI.get(level, id);
        if (c == null || !c.isAlive()) {
            return false;
        }
        CompoundTag d = data(c);
        // Registers are compared by packed position.
        return QUEUE.equals(d.getString(STATE))
                && d.contains(REGISTER) && d.getLong(REGISTER) == register.asLong();
    }

    /** Shoppers currently walking towards or around a shop. */
    public static int countFor(ServerLevel level, BlockPos shop) {
        int n = 0;
        // Only shoppers within 96 blocks of the shop on each axis are counted.
        for (CitizenEntity c : CitizenAPI.find(level, new AABB(shop).inflate(96), ROLE)) {
            if (shop.equals(shop(c))) {
                n++;
            }
        }
        return n;
    }

    // --- Spawning ------------------------------------------------------------------------

    /** Spawn a normal shopper at {@code from}, bound for {@code shop}. */
    @Nullable
    public static CitizenEntity spawn(ServerLevel level, BlockPos from, BlockPos shop) {
        return spawn(level, from, shop, Shopper.Kind.NORMAL);
    }

    /** Spawn a shopper of this kind who stops after one purchase. */
    @Nullable
    public static CitizenEntity spawn(ServerLevel level, BlockPos from, BlockPos shop,
                                      Shopper.Kind kind) {
        CitizenEntity c = spawn(level, from, shop, kind, true);
        if (c != null) {
            // The three-argument spawn also passes through here, so shoppers from either of these
            // overloads get ONE_ITEM. Those from the five-argument spawn do not.
            data(c).putBoolean(ONE_ITEM, true);
        }
        return c;
    }

    /**
     * Make this shopper a patron of one shelf: a fixed budget, one purchase,
     * and that shelf as their first stop.
     */
    static void makePatron(CitizenEntity c, long budget, BlockPos shelf) {
        CompoundTag d = data(c);
        d.putBoolean(PATRON, true);
        d.putLong(BUDGET, budget);
        d.putInt(WANTS, 1);
        d.putBoolean(ONE_ITEM, true);
        // Patrons are never collectors. A patron still sees locked cabinets only if their kind is
        // big.
        d.remove(COLLECTOR);
        // pickShelf uses this target once, for the first shelf.
        d.putLong(TARGET, shelf.asLong());
    }

    /** Whether this shopper is an arranged customer. */
    public static boolean isPatron(CitizenEntity c) {
        return data(c).getBoolean(PATRON);
    }

    /** Let this shopper keep browsing after a purchase. */
    public static void shopFreely(CitizenEntity c) {
        data(c).remove(ONE_ITEM);
    }

    /**
     * Spawn a shopper of a specific kind at {@code from}, bound for
     * {@code shop}. With {@code collectors}, some of them are rolled as
     * collectors.
     */
    @Nullable
    public static CitizenEntity spawn(ServerLevel level, BlockPos from, BlockPos shop,
                                      Shopper.Kind kind, boolean collectors) {
        boolean posing = kind == Shopper.Kind.RICH && CitizenAPI.knows(RICH_LOOK);
        CitizenEntity c = CitizenAPI.spawn(level, from, posing ? RICH_LOOK : ROLE);
        if (c == null) {
            TycoonRetail.LOGGER.warn("Role {} is missing from the datapack - no customers", ROLE);
            return null;
        }
        if (posing) {
            // Spawned with the rich look; switch to the customer role so it shops as one.
            CitizenAPI.setRole(c, ROLE);
        }
        CompoundTag d = data(c);
        d.putLong(SHOP, shop.asLong());
        d.putLong(ENTRY, from.asLong());
        d.putString(KIND, kind.id);
        d.putLong(BUDGET, Shopper.budget(kind, level.getRandom()));
        // The collector roll happens once here and is never repeated.
        if (collectors && level.getRandom().nextDouble() < Config.COLLECTOR_SHARE.get()) {
            d.putBoolean(COLLECTOR, true);
        }
        setState(level, c, ARRIVE);
        return c;
    }

    /** This shopper's kind. */
    public static Shopper.Kind kind(CitizenEntity c) {
        return Shopper.Kind.of(data(c).getString(KIND));
    }

    /** Change the kind and budget of a shopper already spawned. */
    public static void setKind(CitizenEntity c, Shopper.Kind kind, long budget) {
        CompoundTag d = data(c);
        d.putString(KIND, kind.id);
        d.putLong(BUDGET, budget);
    }

    /** How much this shopper has left to spend; unlimited if no budget is set. */
    public static long budget(CitizenEntity c) {
        return budgetLeft(data(c));
    }

    /** Budget remaining, read from the data tag. */
    static long budgetLeft(CompoundTag d) {
        // Shopper.UNLIMITED stands for "no limit". decide never writes a budget back unless one was
        // recorded.
        return d.contains(BUDGET) ? d.getLong(BUDGET) : Shopper.UNLIMITED;
    }

    /** Purchases left to make; unlimited if no wants count is set. */
    static int wantsLeft(CompoundTag d) {
        return d.contains(WANTS) ? d.getInt(WANTS) : Integer.MAX_VALUE;
    }

    /** Whether this shopper came for something specific. */
    public static boolean isCollector(CitizenEntity c) {
        return data(c).getBoolean(COLLECTOR);
    }

    /** Set or clear the collector flag directly. */
    public static void setCollector(CitizenEntity c, boolean collector) {
        if (collector) {
            data(c).putBoolean(COLLECTOR, true);
        } else {
            data(c).remove(COLLECTOR);
        }
    }

    /**
     * Read the old state before overwriting it. Once STATE holds the new value, this check could
     * no longer tell that the shopper was leaving a line, and their place at the register would
     * never be freed.
     */
    private static void setState(ServerLevel level, CitizenEntity c, String state) {
        CompoundTag d = data(c);
        // Leaving the line frees this shopper's place at the register.
        if (QUEUE.equals(d.getString(STATE)) && !QUEUE.equals(state)
                && d.contains(REGISTER)
                && level.getBlockEntity(BlockPos.of(d.getLong(REGISTER)))
                        instanceof RegisterBlockEntity r) {
            r.leave(c.getUUID());
        }
        d.putString(STATE, state);
        d.putLong(SINCE, level.getGameTime());
        d.remove(WALK); // a new stint gets a fresh walk
        if (!QUEUE.equals(state)) {
            d.remove(REGISTER);
            d.remove(QUEUE_SINCE);
        }
    }

    /** Head for the way out, optionally saying something first. */
    static void leave(ServerLevel level, CitizenEntity c, @Nullable String say) {
        if (say != null) {
            speak(level, c, say);
        }
        setState(level, c, LEAVE);
    }

    // --- Tick ----------------------------------------------------------------------------

    @SubscribeEvent
    static void onTick(CitizenEvent.Tick event) {
        if (!event.isRole(ROLE) || !(event.citizen().level() instanceof ServerLevel level)) {
            return;
        }
        try {
            tick(level, event.citizen());
        } catch (RuntimeException e) {
            // Contain it: one shopper failing its tick must not take down the others.
            TycoonRetail.LOGGER.error("Customer {} failed to tick", event.citizen().getUUID(), e);
        }
    }

    /** One tick of one shopper. Side effects land in the citizen's own data tag. */
    static void tick(ServerLevel level, CitizenEntity c) {
        CompoundTag d = data(c);
        // Citizens with the role but without state or shop are left idle.
        if (!d.contains(STATE) || !d.contains(SHOP)) {
            return;
        }
        BlockPos shopPos = BlockPos.of(d.getLong(SHOP));
        // This must come before the sign lookup. Otherwise an unloaded shop chunk would look like
        // a vanished shop and send every shopper home.
        if (!level.isLoaded(shopPos)) {
            return; // shop chunk unloaded; resume when it loads again
        }
        ShopSignBlockEntity sign = ShopSignBlockEntity.at(level, shopPos);
        String state = d.getString(STATE);

        // The shop vanished mid-shop: whatever is in the cart goes back where
        // it came from, unpaid.
        if (sign == null && !LEAVE.equals(state)) {
            returnGoods(level, c, null);
            leave(level, c, "closed");
            // Setting state here sends the switch below to goHome on this same tick, so a shopper
            // whose shop vanished starts walking out at once.
            state = LEAVE;
        }

        switch (state) {
            case ARRIVE -> arrive(level, c, d, sign);
            case BROWSE -> browse(level, c, d, sign);
            case QUEUE -> queue(level, c, d, sign);
            // This covers LEAVE and any unrecognised state.
            default -> goHome(level, c, d);
        }
    }

    private static void arrive(ServerLevel level, CitizenEntity c, CompoundTag d, ShopSignBlockEntity sign) {
        if (!sign.trading()) {
            leave(level, c, "closed");
            return;
        }
        BlockPos door = sign.scan().entrance(level, BlockPos.of(d.getLong(ENTRY)));
        // SINCE was set when the shopper entered ARRIVE, so this is the time spent trying to get
        // in.
        if (door == null || level.getGameTime() - d.getLong(SINCE) > arriveTimeout()) {
            leave(level, c, null); // lost trying to get in
            return;
        }
        if (!arrived(c, door)) {
            walk(c, d, door);
            return;
        }
        // Inside.
        Shopper.Kind kind = Shopper.Kind.of(d.getString(KIND));
        // Count the stocked shelves and the stock on them; both shape the plan.
        int shelves = 0;
        int stock = 0;
        for (BlockPos pos : sign.scan().shelves()) {
            if (Stocks.at(level, pos) instanceof Stock shelf && !shelf.isEmpty()) {
                shelves++;
                stock += shelf.count();
            }
        }
        // The plan is based on the number of stocked shelves at entry. The stock total only shapes
        // WANTS.
        d.putInt(PLAN, Shopper.plan(kind, c.getRandom(), shelves));
        // Roll how many purchases they want, unless that was already set.
        if (!d.contains(WANTS)) {
            d.putInt(WANTS, Shopper.wants(kind, c.getRandom(), stock));
        }
        // Shelves seen are reset on entry, so VISITED only covers this visit.
        d.put(VISITED, new LongArrayTag(new long[0]));
        setState(level, c, BROWSE);
        if (kind == Shopper.Kind.RICH) {
            speak(level, c, "rich_enter");
        }
    }

    private static void browse(ServerLevel level, CitizenEntity c, CompoundTag d, ShopSignBlockEntity sign) {
        // The shop closed mid-browse: leave empty-handed, or go pay for what is in the cart.
        if (!sign.isOpen()) {
            if (cart(level, c).isEmpty()) {
                leave(level, c, "closed");
            } else {
                // queue does not check isOpen, so a closed shop still takes payment for a full
                // cart.
                setState(level, c, QUEUE);
            }
            return;
        }
        long now = level.getGameTime();

        if (!d.contains(SHELF)) {
            BlockPos next = pickShelf(level, c, d, sign);
            if (next == null) {
                doneBrowsing(level, c, d, sign);
                return;
            }
            d.putLong(SHELF, next.asLong());
            d.putLong(SHELF_SINCE, now);
            d.putLong(LOOK_UNTIL, 0L);
        }

        BlockPos shelfPos = BlockPos.of(d.getLong(SHELF));
        BlockPos spot = sign.scan().shelfSpot(level, shelfPos);
        if (spot == null || !(Stocks.at(level, shelfPos) instanceof Stock shelf)) {
            // Not counting it means an unusable shelf does not use up the browsing plan.
            nextShelf(d, shelfPos, false); // shelf gone or no place to stand; skip without counting it
            return;
        }

        long lookUntil = d.getLong(LOOK_UNTIL);
        if (lookUntil == 0L) {
            // Still on the way over to look at it.
            if (arrived(c, spot)) {
                // Looking lasts 60 to 139 ticks, since nextInt(80) gives 0 to 79. The result is
                // always at least 60, so it can never be mistaken for the 0 that means "still
                // walking".
                d.putLong(LOOK_UNTIL, now + 60L + c.getRandom().nextInt(80));
                stand(c, d, shelfPos, null);
            } else if (now - d.getLong(SHELF_SINCE) > shelfTimeout()) {
                nextShelf(d, shelfPos, true); // cannot reach it; move on
            } else {
                walk(c, d, spot);
            }
            return;
        }
        if (now >= lookUntil) {
            decide(level, c, d, sign, shelf);
            // decide may already set PLAN to 0. nextShelf then takes it to -1, which is why the
            // check below is "<= 0".
            nextShelf(d, shelfPos, true);
            // Stop looking once there is nothing left to want: empty
            // pockets, or a purchase goal met.
            if (wantsLeft(d) <= 0 || budgetLeft(d) <= 0L) {
                d.putInt(PLAN, 0);
            }
            // PLAN may also have reached 0 through nextShelf alone.
            if (d.getInt(PLAN) <= 0) {
                doneBrowsing(level, c, d, sign);
            }
            return;
        }
        stand(c, d, shelfPos, null);
    }

    /**
     * Where to look next, or null to stop. A target shelf goes first when it
     * belongs to the shop and has anything left. {@link #decide} settles the rest.
     */
    @Nullable
    private static BlockPos pickShelf(ServerLevel level, CitizenEntity c,
                                      CompoundTag d, ShopSignBlockEntity sign) {
        if (d.getInt(PLAN) <= 0) {
            return null;
        }
        long[] visited = d.getLongArray(VISITED);
        if (d.contains(TARGET)) {
            BlockPos target = BlockPos.of(d.getLong(TARGET));
            // The target is removed whether or not it qualifies, so it is tried only once. It is
            // not checked against VISITED.
            d.remove(TARGET);
            if (sign.scan().shelves().contains(target)
                    && Stocks.at(level, target) instanceof Stock shelf
                    && !shelf.isEmpty()) {
                return target;
            }
        }
        List<BlockPos> stocked = new ArrayList<>();
        for (BlockPos pos : sign.scan().shelves()) {
            boolean seen = false;
            for (long v : visited) {
                // |= keeps scanning after a match; the result is the same either way.
                seen |= v == pos.asLong();
            }
            if (!seen && Stocks.at(level, pos) instanceof Stock shelf
                    // Locked cabinets only for those who ask at them.
                    && !shelf.isEmpty() && (!shelf.locked() || asksAtCabinet(d))) {
                stocked.add(pos);
            }
        }
        if (stocked.isEmpty()) {
            return null;
        }
        if (Shopper.Kind.of(d.getString(KIND)).big()) {
            // Big spenders head for the shelf with the most valuable product;
            // shuffling first breaks ties at random.
            Util.shuffle(stocked, c.getRandom());
            BlockPos best = stocked.get(0);
            long bestValue = -1;
            for (BlockPos pos : stocked) {
                long value = 0;
                if (Stocks.at(level, pos) instanceof Stock s) {
                    for (Product product : s.products()) {
                        value = Math.max(value, product.market(level));
                    }
                }
                if (value > bestValue) {
                    bestValue = value;
                    best = pos;
                }
            }
            return best;
        }
        // Everyone else picks at random.
        return stocked.get(c.getRandom().nextInt(stocked.size()));
    }

    /** Whether this shopper looks at locked cabinets: collectors and big spenders do. */
    static boolean asksAtCabinet(CompoundTag d) {
        return d.getBoolean(COLLECTOR) || Shopper.Kind.of(d.getString(KIND)).big();
    }

    private static void nextShelf(CompoundTag d, BlockPos shelf, boolean counts) {
        long[] visited = d.getLongArray(VISITED);
        // VISITED grows by one entry per shelf passed; the array is rebuilt each time.
        long[] more = new long[visited.length + 1];
        System.arraycopy(visited, 0, more, 0, visited.length);
        more[visited.length] = shelf.asLong();
        d.putLongArray(VISITED, more);
        d.remove(SHELF);
        d.remove(LOOK_UNTIL);
        if (counts) {
            d.putInt(PLAN, d.getInt(PLAN) - 1);
        }
    }

    private static void doneBrowsing(ServerLevel level, CitizenEntity c, CompoundTag d, ShopSignBlockEntity sign) {
        if (!cart(level, c).isEmpty()) {
            setState(level, c, QUEUE);
        } else {
            // GRUMBLED takes precedence over BROKE, both for the complaint and the farewell line.
            if (d.getBoolean(GRUMBLED)) {
                sign.complaint(); // they left because of prices, not boredom
            }
            leave(level, c, d.getBoolean(GRUMBLED) ? "leave_unhappy"
                    // Ran out of money: a different farewell than finding prices too dear.
                    : d.getBoolean(BROKE) ? "cant_afford" : "nothing_found");
        }
    }

    private static void decide(ServerLevel level, CitizenEntity c, CompoundTag d, ShopSignBlockEntity sign, Stock shelf) {
        List<Product> shuffled = new ArrayList<>(shelf.products());
        RandomSource random = c.getRandom();
        Util.shuffle(shuffled, random);

        // kinds and offers are parallel lists: index i in both, and in choice.take(), is the same
        // product. Products skipped below appear in neither list, so the indexes stay aligned.
        List<Product> kinds = new ArrayList<>(shuffled.size());
        List<Shopper.Offer> offers = new ArrayList<>(shuffled.size());
        for (Product product : shuffled) {
            long market = product.market(level);
            long price = shelf.priceIn(sign, product);
            if (market <= 0 || price <= 0) {
                continue; // no reference point, or it's free: neither is a sales pitch
            }
            kinds.add(product);
            // Goods behind glass are worth a configured premium.
            double worth = market;
            if (shelf.locked()) {
                // Example: market 100 with a bonus of 0.25 gives a worth of 125. A higher worth
                // lowers price/worth, so the shopper is more willing to buy.
                worth *= 1 + Config.GLASS_CABINET_BONUS.get();
            }
            offers.add(new Shopper.Offer(price, worth, shelf.count(product)));
        }

        long budget = budgetLeft(d);
        Shopper.Kind kind = Shopper.Kind.of(d.getString(KIND));
        // A one-item shopper never carries on after a purchase.
        Shopper.Choice choice = Shopper.choose(kind, offers, budget, wantsLeft(d), random,
                d.getBoolean(ONE_ITEM) ? 0 : kind.continueChance());
        if (choice.done()) {
            d.putInt(PLAN, 0);
        }

        int took = 0;
        long spent = 0;
        // This is only read when something was taken, so MAX_VALUE never reaches the bargain
        // check.
        double best = Double.MAX_VALUE;
        for (int i = 0; i < kinds.size(); i++) {
            Shopper.Offer offer = offers.get(i);
            for (int n = 0; n < choice.take()[i]; n++) {
                ItemStack stack = shelf.takeOne(kinds.get(i));
                // The shelf ran out of this product, so stop taking it and move to the next.
                if (stack.isEmpty()) {
                    break;
                }
                addToCart(level, c, new CartItem(stack, offer.price(), shelf.getBlockPos()));
                took++;
                spent += offer.price();
                // This is the lowest price-to-worth ratio among items taken. For example, price 80
                // against worth 100 gives 0.8, which is below 0.90 and so counts as a "bargain".
                best = Math.min(best, offer.price() / offer.worth());
            }
        }
        if (d.contains(BUDGET)) {
            // Only a recorded budget is reduced. An unlimited budget (Shopper.UNLIMITED) is never
            // written back, and the clamp keeps it from going negative.
            d.putLong(BUDGET, Math.max(0, budget - spent));
        }
        if (d.contains(WANTS)) {
            d.putInt(WANTS, Math.max(0, wantsLeft(d) - took));
        }

        if (took > 0) {
            CitizenAPI.changeMood(c, 2);
            if (shelf.locked()) {
                speak(level, c, "ask_cabinet");
            } else if (random.nextFloat() < 0.4F) {
                // Ordinary purchases speak 40% of the time; locked cabinets always do.
                speak(level, c, best < 0.90 ? "bargain" : "found");
            }
        } else {
            if (choice.tooPoor()) {
                // BROKE is set only when nothing was taken from this shelf.
                d.putBoolean(BROKE, true);
            }
            if (choice.tooDear()) {
                CitizenAPI.changeMood(c, -5);
                d.putBoolean(GRUMBLED, true);
                speak(level, c, "too_expensive");
            }
        }
    }

    /**
     * Chance a shopper takes an item priced {@code ratio} times its market
     * price: certain up to half price, {@link Config#BUY_CHANCE} up to
     * {@link Config#OK_MARKUP}, declining to zero at {@link Config#MAX_MARKUP}.
     */
    public static double buyChance(double ratio) {
        // Example: a ratio of 0.4, meaning 40 of a market 100, always sells.
        if (ratio <= 0.5) {
            return 1.0; // a fire sale does not need a stroke of luck to sell
        }
        double base = Config.BUY_CHANCE.get();
        double ok = Config.OK_MARKUP.get();
        if (ratio <= ok) {
            return base;
        }
        double max = Config.MAX_MARKUP.get();
        if (ratio >= max) {
            return 0.0;
        }
        // This is only reached when ok < ratio < max, so the divisor is always positive, even if
        // max and ok are configured equal or out of order. For example, base 0.5, ok 1.2, max 2.0
        // and ratio 1.6 give left = 0.4 / 0.8 = 0.5, and a chance of 0.5 * 0.25 = 0.125.
        double left = (max - ratio) / (max - ok);
        return base * left * left; // quadratic falloff
    }

    private static void queue(ServerLevel level, CitizenEntity c, CompoundTag d, ShopSignBlockEntity sign) {
        long now = level.getGameTime();
        // Set on the first queue tick. setState clears it when the shopper leaves the line.
        if (!d.contains(QUEUE_SINCE)) {
            d.putLong(QUEUE_SINCE, now);
        }

        BlockPos regPos = d.contains(REGISTER) ? BlockPos.of(d.getLong(REGISTER)) : null;
        List<BlockPos> spots = regPos == null ? List.of()
                : sign.scan().queueSpots(level, regPos);
        // Pick a register again if none is recorded, it has no queue spots, or its block entity is
        // gone.
        if (regPos == null || spots.isEmpty() || !(level.getBlockEntity(regPos) instanceof RegisterBlockEntity)) {
            regPos = bestRegister(level, c, sign, null);
            if (regPos == null) {
                returnGoods(level, c, sign);
                leave(level, c, "no_register");
                return;
            }
            d.putLong(REGISTER, regPos.asLong());
            spots = sign.scan().queueSpots(level, regPos);
        }
        // By this point regPos either passed the check above or came from bestRegister. Both
        // guarantee a RegisterBlockEntity.
        RegisterBlockEntity register = (RegisterBlockEntity) level.getBlockEntity(regPos);

        // PATIENCE is in seconds; * 20 converts it to ticks.
        if (now - d.getLong(QUEUE_SINCE) > Config.PATIENCE.get() * 20L) {
            // Out of patience: put everything back and walk out.
            CitizenAPI.changeMood(c, -10);
            sign.complaint();
            returnGoods(level, c, sign);
            leave(level, c, "too_slow");
            return;
        }

        long waited = now - d.getLong(QUEUE_SINCE);
        long half = Config.PATIENCE.get() * 10L;
        // This fires on every tick of a 20-tick window starting at half patience. For example,
        // patience 60 s gives ticks 600 to 619.
        if (waited >= half && waited < half + 20) {
            speak(level, c, "waiting");
        }

        // Place 0 is the front of the line. It indexes the queue spots and picks who faces the
        // cashier.
        int place = register.join(level, c.getUUID());
        // Anyone not at the front switches to a register with a shorter line.
        if (place > 0) {
            BlockPos other = bestRegister(level, c, sign, regPos);
            if (other != null && level.getBlockEntity(other) instanceof RegisterBlockEntity r
                    && r.waiting(level) < place) {
                register.leave(c.getUUID());
                // QUEUE_SINCE is kept, so patience keeps counting across register switches.
                d.putLong(REGISTER, other.asLong());
                return;
            }
        }
        // Places beyond the last queue spot all share that last spot.
        BlockPos spot = spots.get(Math.min(place, spots.size() - 1));
        if (!arrived(c, spot)) {
            walk(c, d, spot);
            return;
        }
        // The front of the line faces the nearest player.
        Player cashier = place == 0 ? level.getNearestPlayer(c, 6.0) : null;
        stand(c, d, regPos, cashier);
    }

    /**
     * The register of this shop with the shortest line, nearest first among
     * equals, skipping {@code skip} and registers without queue spots.
     */
    @Nullable
    private static BlockPos bestRegister(ServerLevel level, CitizenEntity c,
                                         ShopSignBlockEntity sign, @Nullable BlockPos skip) {
        BlockPos best = null;
        double bestCost = Double.MAX_VALUE;
        for (BlockPos r : sign.scan().registers()) {
            if (r.equals(skip) || !(level.getBlockEntity(r) instanceof RegisterBlockEntity register)) {
                continue;
            }
            if (sign.scan().queueSpots(level, r).isEmpty()) {
                continue; // nowhere to stand
            }
            int line = register.waiting(level);
            if (queuingAt(level, c.getUUID(), r)) {
                // waiting() includes this shopper when they already stand in this line. Without
                // the decrement, their own register would look one longer than a rival with the
                // same real line.
                line--; // do not count this shopper against their own line
            }
            // Line length first (1e6 dwarfs any in-shop distance), then distance.
            double cost = line * 1_000_000.0 + r.distToCenterSqr(c.position());
            if (cost < bestCost) {
                bestCost = cost;
                best = r;
            }
        }
        return best;
    }

    /** Whether this citizen is queuing at this register and standing at the front spot. */
    static boolean readyToPay(ServerLevel level, CitizenEntity c, RegisterBlockEntity register) {
        CompoundTag d = data(c);
        if (!QUEUE.equals(d.getString(STATE)) || d.getLong(REGISTER) != register.getBlockPos().asLong()) {
            return false;
        }
        ShopSignBlockEntity sign = ShopSignBlockEntity.at(level, BlockPos.of(d.getLong(SHOP)));
        if (sign == null) {
            return false;
        }
        List<BlockPos> spots = sign.scan().queueSpots(level, register.getBlockPos());
        // The front spot is always the first queue spot.
        return !spots.isEmpty() && arrived(c, spots.get(0));
    }

    /** Checkout took their money: empty the cart, cheer up, and leave. */
    static void paid(ServerLevel level, CitizenEntity c, @Nullable ServerPlayer cashier) {
        CompoundTag d = data(c);
        // The cart is emptied before leave, so goHome finds nothing to put back and paid goods
        // stay paid for.
        d.put(CART, new ListTag());

        CitizenAPI.changeMood(c, 5);
        if (cashier != null) {
            CitizenAPI.experience(c, cashier, 1);
        }
        if (Shopper.Kind.of(d.getString(KIND)) == Shopper.Kind.RICH) {
            speak(level, c, "rich_haul");
        }
        leave(level, c, null);
    }

    private static void goHome(ServerLevel level, CitizenEntity c, CompoundTag d) {
        // Unpaid goods never leave the shop.
        if (!cart(level, c).isEmpty()) {
            returnGoods(level, c, ShopSignBlockEntity.at(level, BlockPos.of(d.getLong(SHOP))));
        }

        BlockPos entry = BlockPos.of(d.getLong(ENTRY));
        // Discard once at the entry, or once the leave timeout since SINCE runs out, even if never
        // reached.
        if (!arrived(c, entry) && level.getGameTime() - d.getLong(SINCE) <= leaveTimeout()) {
            walk(c, d, entry);
            return;
        }
        c.discard();
    }

    // --- Cart ----------------------------------------------------------------------------

    public static List<CartItem> cart(ServerLevel level, CitizenEntity c) {
        ListTag list = data(c).getList(CART, Tag.TAG_COMPOUND);
        List<CartItem> out = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            ItemStack stack = ItemStack.parseOptional(level.registryAccess(), e.getCompound(ITEM));
            // Entries whose stack parses empty are left out of the returned cart.
            if (!stack.isEmpty()) {
                out.add(new CartItem(stack, e.getLong(PRICE), BlockPos.of(e.getLong(SHELF))));
            }
        }
        return out;
    }

    private static void addToCart(ServerLevel level, CitizenEntity c, CartItem item) {
        CompoundTag d = data(c);
        ListTag list = d.getList(CART, Tag.TAG_COMPOUND);
        CompoundTag e = new CompoundTag();
        e.put(ITEM, item.stack().save(level.registryAccess()));
        e.putLong(PRICE, item.price());
        e.putLong(SHELF, item.shelf().asLong());
        list.add(e);
        // Put the list back in case getList handed out a new list because none was stored.
        d.put(CART, list);
    }

    /**
     * Put a shopper's goods back - on their shelf if it is still there,
     * otherwise anywhere in this shop, and failing that on the floor.
     */
    static void returnGoods(ServerLevel level, CitizenEntity c, @Nullable ShopSignBlockEntity sign) {
        CompoundTag d = data(c);
        List<CartItem> cart = cart(level, c);
        // The cart is emptied before anything is put back. Goods that fit nowhere end up on the
        // floor rather than staying in the cart to be returned again.
        d.put(CART, new ListTag());

        for (CartItem item : cart) {
            ItemStack stack = item.stack().copy();
            // isLoaded is checked first so returning goods does not read a shelf in an unloaded
            // chunk.
            if (level.isLoaded(item.shelf())
                    && Stocks.at(level, item.shelf()) instanceof Stock own) {
                // insert takes what it can from this copy. Whatever remains is tried on other
                // shelves and finally dropped.
                own.insert(stack);
            }
            // Home shelf full, or gone: any shelf in this shop that will take it.
            if (!stack.isEmpty() && sign != null) {
                for (BlockPos pos : sign.scan().shelves()) {
                    if (Stocks.at(level, pos) instanceof Stock other && other.accepts(stack)) {
                        other.insert(stack);
                        if (stack.isEmpty()) {
                            break;
                        }
                    }
                }
            }
            if (!stack.isEmpty()) {
                // Drop above the register while one is recorded; onDeath relies on this by
                // returning goods before setState clears REGISTER. Otherwise drop at the shopper's
                // feet.
                BlockPos at = d.contains(REGISTER) ? BlockPos.of(d.getLong(REGISTER)).above() : c.blockPosition();
                // +0.5 centres the drop on the block, and +0.2 lifts it just off the surface.
                Containers.dropItemStack(level, at.getX() + 0.5, at.getY() + 0.2, at.getZ() + 0.5, stack);
            }
        }
    }

    // --- Movement ------------------------------------------------------------------------

    /** Close enough to the end of a walk to stop walking. */
    static boolean arrived(CitizenEntity c, BlockPos pos) {
        double dx = c.getX() - (pos.getX() + 0.5);
        double dz = c.getZ() - (pos.getZ() + 0.5);
        // Arrival is within 1.6 blocks of the block centre horizontally (1.6 squared is 2.56) and
        // within 1.5 vertically.
        return dx * dx + dz * dz <= 1.6 * 1.6 && Math.abs(c.getY() - pos.getY()) < 1.5;
    }

    /**
     * Walk to {@code target}, but only ask again if the goal changed or the
     * last walk ended - asking every tick would re-path constantly.
     */
    private static void walk(CitizenEntity c, CompoundTag d, BlockPos target) {
        // The order is re-issued when the citizen is idle or the target changed.
        if (CitizenAPI.busy(c) && d.contains(WALK) && d.getLong(WALK) == target.asLong()) {
            return;
        }
        CitizenAPI.goTo(c, target, speed(), ERRAND_TICKS);
        d.putLong(WALK, target.asLong());
    }

    /**
     * Stop and stand still - attending to a person when one is given,
     * otherwise facing {@code look}.
     */
    private static void stand(CitizenEntity c, CompoundTag d, BlockPos look, @Nullable Entity person) {
        d.remove(WALK);
        if (person != null) {
            CitizenAPI.attend(c, person, 40);
            return;
        }
        double dx = look.getX() + 0.5 - c.getX();
        double dz = look.getZ() + 0.5 - c.getZ();
        // atan2 measures from +X. Subtracting 90 gives Minecraft yaw, where 0 faces +Z. For
        // example, a target due south (dx 0, dz > 0) gives 90 - 90 = 0.
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        c.setYRot(yaw);
        c.setYHeadRot(yaw);
        c.setYBodyRot(yaw);
        CitizenAPI.attend(c, c, 40);
    }

    // --- Feedback ------------------------------------------------------------------------

    /** Speak, and colour the bubble to match the feeling. */
    static void speak(ServerLevel level, CitizenEntity c, String occasion) {
        int color = switch (occasion) {
            case "too_expensive", "leave_unhappy", "too_slow", "waiting", "no_register" -> ANNOYED;
            case "bargain", "found", "ask_cabinet" -> PLEASED;
            case "rich_enter", "rich_haul" -> RICH;
            // Occasions such as "closed", "cant_afford" and "nothing_found" get colour 0.
            default -> 0;
        };
        CitizenAPI.speak(c, occasion, null, color);
    }

    // --- Interaction events --------------------------------------------------------------

    /**
     * Right-clicking a customer who is queuing is checkout: the one at the
     * front gets served, anyone else says their place in line. Clicks on
     * customers not in a queue are left alone.
     */
    @SubscribeEvent
    static void onInteract(CitizenEvent.Interact event) {
        if (!event.isRole(ROLE) || !(event.citizen().level() instanceof ServerLevel level)
                || !(event.player() instanceof ServerPlayer player)) {
            return; // server side only, checkout mutates
        }
        CitizenEntity c = event.citizen();
        CompoundTag d = data(c);
        if (!QUEUE.equals(d.getString(STATE)) || !d.contains(REGISTER)
                || !(level.getBlockEntity(BlockPos.of(d.getLong(REGISTER)))
                        instanceof RegisterBlockEntity register)) {
            return;
        }
        // Clicks are only cancelled for queuing customers; everyone else is left to other
        // handlers.
        event.setCanceled(true);

        if (register.front(level) == c) {
            Checkout.serve(level, player, register, c);
        } else {
            CitizenAPI.bubble(c, Component.translatable(
                    "tycoonretail.store.customer.in_line", register.join(level, c.getUUID()) + 1), 0);
        }
    }

    /** Once an idle shopper has reached its walk target, have it stand and attend. */
    @SubscribeEvent
    static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof CitizenEntity c) || CitizenAPI.busy(c)
                || !c.isAlive() || !(c.level() instanceof ServerLevel) || !c.roleId().equals(ROLE)) {
            return;
        }
        CompoundTag d = data(c);
        // Only idle shoppers with a recorded walk target that they have reached are made to
        // attend.
        if (d.contains(WALK) && arrived(c, BlockPos.of(d.getLong(WALK)))) {
            CitizenAPI.attend(c, c, 40);
        }
    }

    /** A shopper's cart belongs to the store: on death its goods go back to the shelves. */
    @SubscribeEvent
    static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof CitizenEntity c) || !c.roleId().equals(ROLE)
                || !(c.level() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag d = data(c);
        returnGoods(level, c, d.contains(SHOP)
                ? ShopSignBlockEntity.at(level, BlockPos.of(d.getLong(SHOP))) : null);
        // This frees any register place, because returnGoods has already run while REGISTER was
        // still set for the drop position.
        setState(level, c, LEAVE);
    }
}
