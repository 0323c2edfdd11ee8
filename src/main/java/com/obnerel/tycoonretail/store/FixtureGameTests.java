/*
 * Gametests that register a barrel as a foreign fixture provider, then check that the store finds
 * it, rates it, sells from it, restocks it and honours its lock. BarrelFixture reads and writes
 * the barrel's Container directly. It answers owner, lock, places and refusal from static
 * collections keyed by absolute block position, which the tests change between checks. Those
 * collections outlive a single test, so tests that add LOCKED or NO_PLACES entries remove them
 * again. Each test builds the store, places a barrel through barrel(), fills slots, and asserts
 * through Stocks, the shop sign's scan, StoreRating, Checkout and Customer.
 */
package com.obnerel.tycoonretail.store;

import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tycooncitizens.citizen.CitizenEntity;
import com.obnerel.tycoonretail.api.RetailAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Fixture gametests: a foreign fixture the store finds through a registered provider; the provider
 * here is BarrelFixture - a barrel whose three places speak.
 */
@GameTestHolder("tycoonretail")
@PrefixGameTestTemplate(false)
public final class FixtureGameTests {

    /**
     * Only holds static tests and helpers, so it is never instantiated.
     */
    private FixtureGameTests() {
    }

    /** A barrel as a foreign fixture: three generic places the store wraps as compartment slots. */
    static final class BarrelFixture implements RetailAPI.Fixture {
        /** Owner per barrel - the foreign mod's own rule; the gametest declares it. */
        static final Map<BlockPos, UUID> OWNERS = new ConcurrentHashMap<>();
        /** Barrels that lock their contents. */
        static final Set<BlockPos> LOCKED = ConcurrentHashMap.newKeySet();
        /** Barrels with nothing to show - no places. */
        static final Set<BlockPos> NO_PLACES = ConcurrentHashMap.newKeySet();
        /** Barrels that refuse new goods. */
        static final Set<BlockPos> REJECT = ConcurrentHashMap.newKeySet();
        /**
         * Guarded by the class lock in ensure(), so the provider is registered with RetailAPI
         * once, however many tests place barrels.
         */
        private static boolean registered;

        /**
         * TestGoods.ensure() runs on every call, ahead of the early return; only the barrel
         * registration is skipped after the first call.
         */
        static synchronized void ensure() {
            TestGoods.ensure();
            if (registered) return;
            registered = true;
            RetailAPI.registerFixture(BlockEntityType.BARREL, new BarrelFixture());
        }

        @Override
        public List<ItemStack> goods(BlockEntity be) {
            List<ItemStack> out = new ArrayList<>();
            // The cast holds because the provider is registered only for BlockEntityType.BARREL.
            var c = (Container) be;
            for (int i = 0; i < c.getContainerSize(); i++)
                if (!c.getItem(i).isEmpty()) out.add(c.getItem(i));
            return out;
        }

        @Override
        public ItemStack take(BlockEntity be, ItemStack like) {
            var c = (Container) be;
            for (int i = 0; i < c.getContainerSize(); i++)
                if (ItemStack.isSameItemSameComponents(c.getItem(i), like)) return c.removeItem(i, 1);
            return ItemStack.EMPTY;
        }

        @Override
        public boolean put(BlockEntity be, ItemStack piece) {
            // Callers must hand over single pieces; any other count, or a barrel in REJECT, is
            // refused outright.
            if (REJECT.contains(be.getBlockPos()) || piece.getCount() != 1) return false;
            var c = (Container) be;
            // An existing pile anywhere in the barrel is grown before a new one is started, so a
            // returned watch lands back on its slot-0 pile.
            for (int i = 0; i < c.getContainerSize(); i++) {          // join a pile first
                ItemStack here = c.getItem(i);
                if (ItemStack.isSameItemSameComponents(here, piece)
                        && here.getCount() < here.getMaxStackSize()) {
                    here.grow(1);
                    c.setChanged();
                    return true;
                }
            }
            // New piles start only in slots 0 to 2, the three places. With a watch in 0 and junk
            // in 1, apples go to 2, and paper is then refused even though later slots are free.
            for (int i = 0; i < 3; i++)                               // first free compartment
                if (c.getItem(i).isEmpty()) {
                    // Stores a one-item copy rather than the caller's stack.
                    c.setItem(i, piece.copyWithCount(1));
                    return true;
                }
            return false;
        }

        @Override
        public @Nullable UUID owner(BlockEntity be) {
            // Null when no owner is declared; the scan then takes the barrel in as nobody's
            // fixture.
            return OWNERS.get(be.getBlockPos());
        }

        @Override
        public boolean locked(BlockEntity be) {
            return LOCKED.contains(be.getBlockPos());
        }

        @Override
        public int places(BlockEntity be) {
            // Zero leaves the barrel out of the rating's compartment totals; otherwise it reports
            // the three places.
            return NO_PLACES.contains(be.getBlockPos()) ? 0 : 3;
        }

        @Override
        public String kind() {
            // Reported back through Stock.fixtureKind().
            return "test_barrel";
        }
    }

    /** Barrel at pos with the fixture registered, its block entity fetched. */
    static BarrelBlockEntity barrel(GameTestHelper helper, BlockPos pos) {
        // Registers the provider before the barrel exists, so any later Stocks lookup already goes
        // through BarrelFixture.
        BarrelFixture.ensure();
        helper.setBlock(pos, Blocks.BARREL.defaultBlockState());
        BarrelBlockEntity barrel = helper.getBlockEntity(pos);
        // Fails the test when the relative position holds no barrel block entity.
        StoreGameTests.check(barrel != null, "no barrel block entity");
        return barrel;
    }

    /**
     * Sums every slot, junk included; the buy tests use it to see exactly one watch leave, 5
     * becoming 4.
     */
    static int count(Container c) {
        int n = 0;
        for (int i = 0; i < c.getContainerSize(); i++) n += c.getItem(i).getCount();
        return n;
    }

    // ---------- display enumeration and take rules ----------

    @GameTest(template = "gametest_platform")
    public static void storeTakesInAForeignFixture(GameTestHelper helper) {
        StoreGameTests.buildStore(helper);
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(StoreGameTests.SHELF);
        BarrelBlockEntity barrel = barrel(helper, StoreGameTests.SHELF);
        // Slots 0 and 5 hold goods and slot 1 holds junk. The expected stock is 5 + 2 = 7, with
        // junk not counted.
        barrel.setItem(0, new ItemStack(Items.CLOCK, 5));
        barrel.setItem(1, TestGoods.junk());   // loose junk in goods furniture is not for sale
        barrel.setItem(5, new ItemStack(Items.BREAD, 2));
        Product watch = TestGoods.kind(Items.CLOCK);
        Product bread = TestGoods.kind(Items.BREAD);

        // it is found through the provider, not as a Stock block
        StoreGameTests.check(!(level.getBlockEntity(pos) instanceof Stock), "a barrel is no Stock itself");
        // Stocks.at wraps the barrel through the provider, since the block entity itself is no
        // Stock.
        Stock stock = Stocks.at(level, pos);
        StoreGameTests.check(stock != null && stock.products().equals(List.of(watch, bread)),
                "its goods through the fixture: " + (stock == null ? null : stock.products()));
        StoreGameTests.check(stock.count(watch) == 5 && stock.count() == 7 && !stock.isEmpty(),
                "junk in it is not for sale: " + stock.count());
        StoreGameTests.check(stock.getBlockPos().equals(pos) && !stock.locked() && stock.anySide()
                        && stock.fixtureKind().equals("test_barrel")
                        && stock.compartments() == 3 && stock.filledCompartments() == 3,
                "what the fixture says about itself");

        // what is not goods furniture stays nothing: sign, register, open air
        StoreGameTests.check(Stocks.at(level, helper.absolutePos(StoreGameTests.SIGN)) == null
                        && Stocks.at(level, helper.absolutePos(StoreGameTests.REGISTER)) == null
                        && Stocks.at(level, pos.above()) == null,
                "sign, register and air are no goods");

        ServerPlayer owner = StoreGameTests.player(helper, "fixture_owner");
        ServerPlayer stranger = StoreGameTests.player(helper, "fixture_stranger");
        ShopSignBlockEntity sign = helper.getBlockEntity(StoreGameTests.SIGN);
        sign.setOwner(owner);
        // With no OWNERS entry, owner() returns null and the scan takes the barrel in.
        StoreGameTests.check(sign.scanNow().ok() && sign.scan().shelves().contains(pos),
                "the scan takes a nobody's fixture in");
        // A stranger's UUID makes the fixture foreign to the sign owner, and a fresh scan drops
        // it; setting the owner's UUID brings it back. The owner entry is left in place after the
        // test.
        BarrelFixture.OWNERS.put(pos, stranger.getUUID());
        StoreGameTests.check(Stocks.owner(barrel).equals(stranger.getUUID())
                        && ShopScan.foreign(owner.getUUID(), barrel) && !sign.scanNow().shelves().contains(pos),
                "a stranger's fixture is not part of the store");
        BarrelFixture.OWNERS.put(pos, owner.getUUID());
        StoreGameTests.check(sign.scanNow().shelves().contains(pos), "the owner's is");

        // a block without a front is shopped from a free spot beside it
        BlockPos spot = sign.scan().shelfSpot(level, pos);
        // A barrel has no front, so the shelf spot must be a scanned store block one step away on
        // the same level.
        StoreGameTests.check(spot != null && sign.scan().contains(spot)
                        && spot.distManhattan(pos) == 1 && spot.getY() == pos.getY(),
                "a block without a front is shopped from a free spot beside it: " + spot);

        // stock and price list
        StoreGameTests.check(sign.stock(watch) == 5 && sign.price(watch) == 4400L
                        && stock.priceIn(sign, watch) == 4400L,
                "stock and price list");
        // The traffic figures match the barrel contents: two kinds and seven items.
        StoreTraffic traffic = StoreTraffic.of(level, sign);
        StoreGameTests.check(traffic.kinds() == 2 && traffic.stock() == 7 && traffic.perMinute() > 0,
                "it draws customers: " + traffic);

        // the manager lists it with stock and stored parts
        StoreManager.Open open = StoreManager.open(level, pos, sign);
        // Expects one row per product, two in all, with the watch row showing five in stock and
        // nothing stored.
        StoreGameTests.check(open.rows().size() == 2
                        && open.rows().stream().anyMatch(r -> r.product().equals(watch)
                                && r.stock() == 5 && r.stored() == 0),
                "the store manager lists it: " + open.rows());

        // take one out of the barrel and put goods back in: join a pile, else a free place
        ItemStack one = stock.takeOne(watch);
        // takeOne goes through take(), leaving four watches in slot 0.
        StoreGameTests.check(one.is(Items.CLOCK) && one.getCount() == 1 && barrel.getItem(0).getCount() == 4,
                "one watch taken");
        StoreGameTests.check(stock.takeOne(TestGoods.kind(Items.COMPASS)).isEmpty(),
                "nothing that is not there");
        StoreGameTests.check(stock.accepts(one) && !stock.accepts(TestGoods.junk()),
                "goods may come back, junk not");
        // Inserting the taken watch joins the slot-0 pile, 4 back to 5, and empties the stack
        // passed in.
        StoreGameTests.check(stock.insert(one) == 1 && one.isEmpty() && barrel.getItem(0).getCount() == 5,
                "and back in");
        ItemStack apples = new ItemStack(Items.APPLE, 3);
        // Apples find no pile, so the first lands in slot 2, the only free place, and the other
        // two join it: three accepted.
        StoreGameTests.check(stock.insert(apples) == 3 && barrel.getItem(2).is(Items.APPLE),
                "a free place takes new goods: " + barrel.getItem(2));
        ItemStack paper = new ItemStack(Items.PAPER, 2);
        // No paper pile exists and slots 0 to 2 are full, so put refuses. insert returns 0 and the
        // stack keeps its two items.
        StoreGameTests.check(stock.insert(paper) == 0 && paper.getCount() == 2,
                "a full fixture takes nothing - the store finds another place");
        helper.succeed();
    }

    // ---------- shop rating ----------

    @GameTest(template = "gametest_platform")
    public static void ratingCountsTheFixture(GameTestHelper helper) {
        StoreGameTests.buildStore(helper);
        ServerLevel level = helper.getLevel();
        ShopSignBlockEntity sign = helper.getBlockEntity(StoreGameTests.SIGN);

        // the store's own shelf, with bread in it
        GoodsShelfBlockEntity shelf = helper.getBlockEntity(StoreGameTests.SHELF);
        // The store's own shelf gives one kind of furniture and four compartments; bread fills one
        // of them, leaving three empty.
        shelf.insert(new ItemStack(Items.BREAD, 4));
        StoreRating.Facts f = StoreRating.facts(level, sign, sign.scanNow());
        StoreGameTests.check(f.fixtureKinds() == 1 && f.compartments() == 4
                        && f.emptyCompartments() == 3 && f.luxuryCount() == 0,
                "the store's own shelf alone: " + f);

        // an empty foreign fixture is an empty shelf, not a kind of furniture
        BlockPos at = new BlockPos(8, 2, 8);
        // The barrel's position in absolute coordinates, which is what the provider's static
        // collections are keyed by.
        BlockPos pos = helper.absolutePos(at);
        BarrelBlockEntity barrel = barrel(helper, at);
        f = StoreRating.facts(level, sign, sign.scanNow());
        // The empty barrel adds a stock block and three compartments (4 + 3 = 7) but no kind of
        // furniture.
        StoreGameTests.check(f.stockBlocks() == 2 && f.emptyBlocks() == 1
                        && f.fixtureKinds() == 1 && f.compartments() == 7,
                "an empty fixture is an empty shelf, not a kind of furniture: " + f);

        // a filled fixture joins goods furniture per kind and compartments
        barrel.setItem(0, new ItemStack(Items.DIAMOND, 2));
        f = StoreRating.facts(level, sign, sign.scanNow());
        // Two diamonds make the barrel a second kind. Stock is 4 + 2 = 6, and empty compartments
        // are 3 on the shelf plus 2 in the barrel, making 5.
        StoreGameTests.check(f.fixtureKinds() == 2 && f.kinds() == 2 && f.categories() == 2
                        && f.stock() == 6 && f.emptyBlocks() == 0
                        && f.compartments() == 7 && f.emptyCompartments() == 5
                        && f.luxuryCount() == 0,
                "with goods it is one: " + f);
        // With two kinds of furniture, the FIXTURES part is expected to earn exactly half its
        // maximum.
        StoreGameTests.check(StoreRating.points(f)[StoreRating.Part.FIXTURES.ordinal()]
                        == StoreRating.Part.FIXTURES.max() / 2,
                "two kinds of furniture: half the points");

        // a fixture that tells no places is left out of the availability
        BarrelFixture.NO_PLACES.add(pos);
        f = StoreRating.facts(level, sign, sign.scanNow());
        // With places reported as 0, the barrel's three compartments drop out, leaving the shelf's
        // four with three empty.
        StoreGameTests.check(f.compartments() == 4 && f.emptyCompartments() == 3,
                "a fixture that tells no places is left out of the availability: " + f);
        BarrelFixture.NO_PLACES.remove(pos);

        // a locked fixture is a showpiece, like a glass cabinet
        BarrelFixture.LOCKED.add(pos);
        // The lock the provider reports passes straight through to the wrapped Stock.
        StoreGameTests.check(Stocks.at(level, pos).locked(), "locked as the fixture says");
        f = StoreRating.facts(level, sign, sign.scanNow());
        // Locked goods count as showpieces: both diamonds count, with 160_000 as their expected
        // total value.
        StoreGameTests.check(f.luxuryCount() == 2 && f.luxuryValue() == 160_000L,
                "locked goods are showpieces: " + f);
        // and customers ask for them at the counter
        BlockPos spot = sign.scan().shelfSpot(level, pos);
        // A locked fixture's shelf spot is the register's counter spot, so customers ask for its
        // goods at the counter.
        StoreGameTests.check(spot != null
                        && spot.equals(sign.scan().counterSpot(level, helper.absolutePos(StoreGameTests.REGISTER))),
                "and customers ask for them at the counter: " + spot);
        StoreGameTests.check(Patron.targets(level, sign).isEmpty(), "a diamond is no patron's piece");
        // Unlocked again so no later test finds this barrel locked.
        BarrelFixture.LOCKED.remove(pos);
        // The barrel is unlocked in the step just before this one, so the shared LOCKED set is
        // clean for later tests.
        helper.succeed();
    }

    // ---------- goods and money move ----------

    @GameTest(template = "gametest_platform", timeoutTicks = 2400)
    public static void customerBuysFromTheFixture(GameTestHelper helper) {
        StoreGameTests.buildStore(helper);
        ServerLevel level = helper.getLevel();
        BarrelBlockEntity barrel = barrel(helper, StoreGameTests.SHELF);
        // Slot 4 lies outside the three places, but goods() still lists it, so the watches are for
        // sale.
        barrel.setItem(4, new ItemStack(Items.CLOCK, 5));
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        ShopSignBlockEntity sign = helper.getBlockEntity(StoreGameTests.SIGN);
        sign.setOwner(owner);
        // Keyed by absolute position, because the provider looks up be.getBlockPos().
        BarrelFixture.OWNERS.put(helper.absolutePos(StoreGameTests.SHELF), owner.getUUID());
        final long price = 1000L;
        sign.setPrice(TestGoods.kind(Items.CLOCK), price);
        sign.toggle(owner);
        StoreGameTests.check(sign.trading()
                        && sign.scan().shelves().contains(helper.absolutePos(StoreGameTests.SHELF)),
                "store opens with the fixture: " + sign.scan().status());

        CitizenEntity customer = Customer.spawn(level, helper.absolutePos(StoreGameTests.OUTSIDE),
                helper.absolutePos(StoreGameTests.SIGN));
        StoreGameTests.check(customer != null, "customer role missing");
        // Read before the customer arrives, so the later check can demand a gain of exactly the
        // price.
        long before = MoneyAPI.balance(level.getServer(), sign.account());
        // The first block checks the bill and shows the watch has already left the barrel, count
        // 4. The second checks the account and the now-empty cart.
        StoreGameTests.serveWhenReady(helper, customer, () -> {
            Checkout.Bill bill = Checkout.bill(level, customer);
            StoreGameTests.check(bill.items().size() == 1 && bill.items().get(0).stack().is(Items.CLOCK)
                            && bill.total() == price
                            && bill.items().get(0).shelf().equals(helper.absolutePos(StoreGameTests.SHELF)),
                    "one watch out of the fixture: " + bill);
            StoreGameTests.check(count(barrel) == 4, "taken through the fixture: " + count(barrel));
        }, () -> {
            StoreGameTests.check(MoneyAPI.balance(level.getServer(), sign.account())
                    == before + price, "exactly the price is in the store's account");
            StoreGameTests.check(count(barrel) == 4
                    && Customer.cart(level, customer).isEmpty(), "sold");
        });
    }

    @GameTest(template = "gametest_platform", timeoutTicks = 2400)
    public static void goodsGoBackIntoTheFixture(GameTestHelper helper) {
        StoreGameTests.buildStore(helper);
        ServerLevel level = helper.getLevel();
        BarrelBlockEntity barrel = barrel(helper, StoreGameTests.SHELF);
        barrel.setItem(0, new ItemStack(Items.CLOCK, 5));
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        ShopSignBlockEntity sign = helper.getBlockEntity(StoreGameTests.SIGN);
        sign.setOwner(owner);
        sign.setPrice(TestGoods.kind(Items.CLOCK), 1L);
        sign.toggle(owner);
        StoreGameTests.check(sign.trading(), "store opens: " + sign.scan().status());

        CitizenEntity customer = Customer.spawn(level, helper.absolutePos(StoreGameTests.OUTSIDE),
                helper.absolutePos(StoreGameTests.SIGN));
        StoreGameTests.check(customer != null, "customer role missing");
        // A one-element array lets the lambda remember across ticks that the register is gone;
        // succeedWhen reruns the lambda each tick until it passes or the test times out.
        boolean[] removed = {false};
        helper.succeedWhen(() -> {
            if (!removed[0]) {
                // Throwing here means "not yet": the lambda waits until the customer queues with a
                // watch in her cart.
                if (!"queue".equals(Customer.state(customer))
                        || Customer.cart(level, customer).isEmpty())
                    throw new GameTestAssertException(
                            "waiting for the customer to queue");
                StoreGameTests.check(count(barrel) == 4, "she took one");
                // Removing the register leaves no checkout, so the customer has to put the watch
                // back and leave.
                helper.setBlock(StoreGameTests.REGISTER, Blocks.AIR.defaultBlockState());
                removed[0] = true;
            }
            // Passes once put() has rejoined the returned watch to its pile, 4 back to 5.
            StoreGameTests.check(count(barrel) == 5,
                    "back in the fixture, now " + count(barrel));
            StoreGameTests.check(Customer.cart(level, customer).isEmpty() && "leave".equals(Customer.state(customer)),
                    "cart empty, she leaves");
            // Removes the customer so she does not outlive the test.
            customer.discard();
        });
    }

    // ---------- fixture locks honoured (collector) ----------

    @GameTest(template = "gametest_platform", timeoutTicks = 2400)
    public static void lockedFixtureIsForCollectors(GameTestHelper helper) {
        StoreGameTests.buildStore(helper);
        ServerLevel level = helper.getLevel();
        BarrelBlockEntity barrel = barrel(helper, StoreGameTests.SHELF);
        barrel.setItem(0, new ItemStack(Items.CLOCK, 3));
        // Locks by absolute position, matching what locked() looks up.
        BarrelFixture.LOCKED.add(helper.absolutePos(StoreGameTests.SHELF));
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        ShopSignBlockEntity sign = helper.getBlockEntity(StoreGameTests.SIGN);
        sign.setOwner(owner);
        sign.setPrice(TestGoods.kind(Items.CLOCK), 1000L);
        sign.toggle(owner);
        StoreGameTests.check(sign.trading(), "store opens: " + sign.scan().status());

        CitizenEntity ordinary = Customer.spawn(level, helper.absolutePos(StoreGameTests.OUTSIDE),
                helper.absolutePos(StoreGameTests.SIGN));
        CitizenEntity collector = Customer.spawn(level, helper.absolutePos(StoreGameTests.OUTSIDE),
                helper.absolutePos(StoreGameTests.SIGN));
        StoreGameTests.check(ordinary != null && collector != null, "customer role missing");
        // One customer is marked ordinary and one a collector, so the locked goods can be checked
        // against each.
        Customer.setCollector(ordinary, false);
        Customer.setCollector(collector, true);

        StoreGameTests.serveWhenReady(helper, collector, () -> {
            // Only the collector takes a watch from the locked barrel, 3 down to 2.
            StoreGameTests.check(Checkout.bill(level, collector).total() == 1000L && count(barrel) == 2,
                    "the collector asked for a watch");
        }, () -> {
            StoreGameTests.check("leave".equals(Customer.state(ordinary)) || ordinary.isRemoved(),
                    "the ordinary customer has left, state " + Customer.state(ordinary));
            // The ordinary customer leaves with an empty cart, and the barrel still holds 2.
            StoreGameTests.check(Customer.cart(level, ordinary).isEmpty() && count(barrel) == 2,
                    "without touching the locked goods");
            ordinary.discard();
            // Unlocks the barrel so later tests do not find it locked.
            BarrelFixture.LOCKED.remove(helper.absolutePos(StoreGameTests.SHELF));
        });
    }
}
