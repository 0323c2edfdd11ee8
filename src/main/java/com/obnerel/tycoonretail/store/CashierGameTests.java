/*
 * Game tests for the register cashier, run on a shared store layout. Each test builds the store
 * with StoreGameTests, makes a fake player the sign's owner and sets the shop account to an exact
 * balance through MoneyAPI. It then drives Cashier's static methods against the register block
 * entity and checks the return codes, the account balance and the cashier-role citizens found near
 * the test origin. Checks that need the world to advance run in succeedWhen, which retries each
 * tick until its body throws nothing or the timeout ends the test. Tests whose cashier would stay
 * behind dismiss or fire him at the end.
 */
package com.obnerel.tycoonretail.store;

import com.mojang.authlib.GameProfile;
import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tycooncitizens.api.CitizenAPI;
import com.obnerel.tycooncitizens.citizen.CitizenEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Tests for the register cashiers: hiring, checkout, daily wages, quitting when the account cannot pay,
 * firing, saving and loading. */
@GameTestHolder("tycoonretail")
@PrefixGameTestTemplate(false)
public final class CashierGameTests {

    /**
     * Structure loaded by every test; with the class prefix turned off, this name is used as
     * given.
     */
    private static final String TEMPLATE = "gametest_platform";

    private CashierGameTests() {}

    /**
     * Delegates to the shared StoreGameTests assertion so store and cashier tests fail the same
     * way.
     */
    private static void check(boolean ok, String message) {
        StoreGameTests.check(ok, message);
    }

    private static ServerPlayer player(GameTestHelper helper, String name) {
        // Each call builds a profile with a fresh random UUID, so each call gives a distinct
        // identity; tests keep the owner in a variable and pass that same player again.
        return FakePlayerFactory.get(helper.getLevel(), new GameProfile(UUID.randomUUID(), name));
    }

    /**
     * Builds the shared layout, sets the owner, then forces the shop account to exactly cents so
     * later balance checks can compare against fixed sums.
     */
    private static ShopSignBlockEntity store(GameTestHelper helper, ServerPlayer owner, long cents) {
        StoreGameTests.buildStore(helper);
        ShopSignBlockEntity sign = helper.getBlockEntity(StoreGameTests.SIGN);
        sign.setOwner(owner);
        setBalance(helper, sign, cents);
        return sign;
    }

    /**
     * Empties a positive balance by withdrawing all of it, then deposits cents; zero or negative
     * cents leaves the account empty. Example: balance 500 and cents 300 give a withdrawal of 500,
     * then a deposit of 300.
     */
    private static void setBalance(GameTestHelper helper, ShopSignBlockEntity sign, long cents) {
        ServerLevel level = helper.getLevel();
        long balance = MoneyAPI.balance(level.getServer(), sign.account());
        if (balance > 0) {
            MoneyAPI.withdraw(level.getServer(), sign.account(), balance);
        }
        if (cents > 0) {
            MoneyAPI.deposit(level.getServer(), sign.account(), cents);
        }
    }

    private static long balance(GameTestHelper helper, ShopSignBlockEntity sign) {
        return MoneyAPI.balance(helper.getLevel().getServer(), sign.account());
    }

    /**
     * Searches a box starting at the test origin's block and stretched 14, 10 and 16 blocks, and
     * keeps only cashier-role citizens; tests use its size to prove no extra cashier was spawned.
     */
    private static List<CitizenEntity> cashiers(GameTestHelper helper) {
        return CitizenAPI.find(helper.getLevel(),
                new AABB(helper.absolutePos(BlockPos.ZERO)).expandTowards(14, 10, 16), Cashier.ROLE);
    }

    /**
     * Resolves the UUID stored on the register to the live entity and fails the test when none is
     * found.
     */
    private static CitizenEntity hired(GameTestHelper helper, RegisterBlockEntity register) {
        CitizenEntity c = CitizenAPI.get(helper.getLevel(), register.cashier());
        check(c != null, "the cashier is there");
        return c;
    }

    /**
     * Removes the cashier at the end of tests that do not check how he leaves.
     */
    private static void done(GameTestHelper helper, RegisterBlockEntity register) {
        Cashier.dismiss(helper.getLevel(), register, null);
    }

    /**
     * The cashier's post is the block just west of the register.
     */
    private static final BlockPos POST = StoreGameTests.REGISTER.west();

    /**
     * True when the entity is within 0.5 blocks of the post's centre horizontally (0.25 is that
     * radius squared) and within 0.6 vertically. Example: offsets of 0.3 in x and 0 in z give
     * 0.09, which is inside.
     */
    private static boolean atPost(GameTestHelper helper, Entity c) {
        BlockPos post = helper.absolutePos(POST);
        double dx = c.getX() - (post.getX() + 0.5);
        double dz = c.getZ() - (post.getZ() + 0.5);
        return dx * dx + dz * dz < 0.25 && Math.abs(c.getY() - post.getY()) < 0.6;
    }

    /** Only the owner hires, one per register, paying the first day's wage; the cashier stands behind the
     * register, cannot be hurt and walks back to his place when moved away. */
    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void hiringSetsOneBehindTheRegister(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer owner = player(helper, "cashier_owner");
        long wage = Cashier.wage();
        ShopSignBlockEntity sign = store(helper, owner, 10_000L);
        RegisterBlockEntity register = helper.getBlockEntity(StoreGameTests.REGISTER);

        // Tried before the owner hires, so the empty register and empty search below show the
        // refused attempt spawned nobody.
        check(Cashier.hire(level, player(helper, "cashier_stranger"), register) == Cashier.Result.NOT_OWNER,
                "a stranger cannot hire");
        check(register.cashier() == null && cashiers(helper).isEmpty(), "nobody hired by the stranger");

        check(Cashier.hire(level, owner, register) == Cashier.Result.HIRED, "the owner hires: " + register.cashier());
        // The second hire is refused, and the next check shows only one wage was taken: 10 000
        // minus one wage.
        check(Cashier.hire(level, owner, register) == Cashier.Result.ALREADY, "only one per register");
        check(balance(helper, sign) == 10_000 - wage, "the first day's wage is paid on hiring");
        check(cashiers(helper).size() == 1, "exactly one cashier, " + cashiers(helper).size());

        CitizenEntity c = hired(helper, register);
        check(atPost(helper, c), "he stands behind the register, at " + c.position());
        // An invulnerable entity's hurt returns false, so both parts of the check hold together.
        check(c.isInvulnerable() && !c.hurt(level.damageSources().generic(), 5), "he cannot be hurt");

        // The start tick lets succeedWhen tell the time before the shove at tick 60 from the time
        // after it.
        long start = helper.getTick();
        helper.runAfterDelay(60, () -> {
            check(atPost(helper, c), "he has not moved after 3 s, at " + c.position());
            // Shove him away: the cashier walks back on his own.
            c.teleportTo(c.getX() + 3, c.getY(), c.getZ() + 2);
        });
        helper.succeedWhen(() -> {
            // Without the 70-tick guard the test could pass at once, while he still stands at his
            // post before being moved.
            if (helper.getTick() - start < 70 || !atPost(helper, c)) {
                throw new GameTestAssertException("waiting for him to be back at his place, at " + c.position());
            }
            check(cashiers(helper).size() == 1 && c.isAlive(), "still exactly one");
            done(helper, register);
        });
    }

    /** The hired cashier checks a waiting customer out by himself: exactly her bill goes into the shop's
     * account, once. */
    @GameTest(template = TEMPLATE, timeoutTicks = 2400)
    public static void cashierChecksOutByHimself(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer owner = player(helper, "cashier_boss");
        ShopSignBlockEntity sign = store(helper, owner, 10_000L);
        GoodsShelfBlockEntity shelf = helper.getBlockEntity(StoreGameTests.SHELF);
        shelf.insert(new ItemStack(Items.CLOCK, 5));
        sign.setPrice(TestGoods.kind(Items.CLOCK), 1000L);
        sign.toggle(owner);
        check(sign.trading(), "store opens: " + sign.scan().status());

        RegisterBlockEntity register = helper.getBlockEntity(StoreGameTests.REGISTER);
        check(Cashier.hire(level, owner, register) == Cashier.Result.HIRED, "hired: " + register.cashier());
        // A longer wage budget: the point of this test is the checkout, not the payroll.
        register.paidDay = Cashier.today(level) + 1000;
        CitizenEntity cashier = hired(helper, register);

        // The customer appears outside and is bound to this shop's sign.
        CitizenEntity customer = Customer.spawn(level, helper.absolutePos(StoreGameTests.OUTSIDE),
                helper.absolutePos(StoreGameTests.SIGN));
        check(customer != null, "customer role missing");

        long wageBooked = Cashier.wage();
        check(balance(helper, sign) == 10_000 - wageBooked, "the wage of the first day is gone: " + balance(helper, sign));
        // A one-element array lets the lambda store the expected balance on the first tick she is
        // ready; -1 means not yet captured.
        long[] expected = {-1};
        helper.succeedWhen(() -> {
            if (expected[0] < 0) {
                if (!Customer.readyToPay(level, customer, register)) {
                    throw new GameTestAssertException("waiting for her at the register, state " + Customer.state(customer));
                }
                // Her whole bill goes into the shop's account, at the sign's own price.
                expected[0] = balance(helper, sign) + Checkout.bill(level, customer).total();
                // The shelf holds five clocks, but a bill of 1000 at a price of 1000 means she
                // carries one.
                check(Checkout.bill(level, customer).total() == 1000, "one watch at the store's price");
            }
            // Polls until she reaches the leave state or has been removed.
            if (!"leave".equals(Customer.state(customer)) && !customer.isRemoved()) {
                throw new GameTestAssertException("waiting for the cashier to check her out");
            }
            check(balance(helper, sign) == expected[0], "exactly her bill went in, once: "
                    + balance(helper, sign) + " vs " + expected[0]);
            check(Customer.cart(level, customer).isEmpty(), "her cart is paid");
            check(register.servedOn(Cashier.today(level)) == 1, "one customer served today");
            // From 10 000, one wage out on hiring and one 1000 bill in.
            check(balance(helper, sign) == 10_000 - wageBooked + 1000, "wage out, bill in: " + balance(helper, sign));
            check(sign.reputation().value() > 1, "a sale raises the reputation");
            check(atPost(helper, cashier), "he served from his place");

            customer.discard();
            done(helper, register);
        });
    }

    /** The wage is paid once a day; when the account cannot pay, he quits and nothing is taken. */
    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void wageDailyAndQuitWithoutMoney(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer owner = player(helper, "cashier_payer");
        long wage = Cashier.wage();
        check(wage > 0, "the default wage is not free: " + wage);
        // One cent short of a day's wage, so hiring must be refused.
        ShopSignBlockEntity sign = store(helper, owner, wage - 1);
        RegisterBlockEntity register = helper.getBlockEntity(StoreGameTests.REGISTER);

        check(Cashier.hire(level, owner, register) == Cashier.Result.NO_MONEY, "no hiring without the first day's wage");
        check(cashiers(helper).isEmpty(), "and nobody set down");

        // Budget for the sequence below: hiring leaves wage + 1, the next day leaves 1, and the
        // day after cannot be paid, so that 1 stays.
        setBalance(helper, sign, 2 * wage + 1);
        check(Cashier.hire(level, owner, register) == Cashier.Result.HIRED, "hired: " + register.cashier());
        CitizenEntity c = hired(helper, register);
        long day = register.paidDay();
        check(balance(helper, sign) == wage + 1, "first day paid");

        // True means he stays; it is also returned when nothing is due.
        check(Cashier.payWages(level, register, sign, day), "same day: nothing more");
        check(balance(helper, sign) == wage + 1, "no second wage on the same day");

        check(Cashier.payWages(level, register, sign, day + 1), "next day paid");
        check(balance(helper, sign) == 1 && register.paidDay() == day + 1, "one more wage: " + balance(helper, sign));

        // The account no longer covers a day's wage: he quits, and nothing is taken.
        check(!Cashier.payWages(level, register, sign, day + 2), "a day the account cannot pay: he quits");
        // Quitting clears the register's link at once, while the entity itself is removed later,
        // hence the polling below.
        check(register.cashier() == null && balance(helper, sign) == 1, "no longer hired, nothing taken");
        check(CitizenAPI.data(c, "tycoonretail").contains("Leaving"), "he is leaving");
        helper.succeedWhen(() -> check(c.isRemoved(), "he is gone"));
    }

    /** Time set back is not a way out of paying the wage: the days are counted anew from the earlier day. */
    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void wageCountsAnewAfterTimeSetBack(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer owner = player(helper, "cashier_rewind");
        long wage = Cashier.wage();
        ShopSignBlockEntity sign = store(helper, owner, 100 * wage);
        RegisterBlockEntity register = helper.getBlockEntity(StoreGameTests.REGISTER);

        check(Cashier.hire(level, owner, register) == Cashier.Result.HIRED, "hired: " + register.cashier());
        hired(helper, register);
        // Fifty days past the day already paid, so the account is charged for the gap.
        long day = register.paidDay() + 50;
        check(Cashier.payWages(level, register, sign, day), "50 days on");
        long after = balance(helper, sign);

        // Time set back to day 2: nothing is due, and he is not sent home.
        check(Cashier.payWages(level, register, sign, 2), "time set back to day 2: he stays");
        // The paid day moves back to 2 without charging, so counting restarts from there.
        check(balance(helper, sign) == after && register.paidDay() == 2, "nothing paid, counting anew from day 2");
        check(Cashier.payWages(level, register, sign, 3), "next day");
        // One wage for day 3, not nothing until day 52 comes round again.
        check(balance(helper, sign) == after - wage, "the next day's wage is paid at once, not 48 days later");

        // In these calls rewound holds only when the second value is at least two below the first:
        // 5 and 3 hold, 5 and 4 and -1 and 0 do not.
        check(!Cashier.rewound(-1, 0) && !Cashier.rewound(5, 4) && Cashier.rewound(5, 3), "rewound only by more than a day");

        // Cleanup; the result is not checked here.
        Cashier.fire(level, owner, register);
        helper.succeed();
    }

    /** The owner can let him go; a stranger cannot. */
    @GameTest(template = TEMPLATE)
    public static void onlyTheOwnerFires(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer owner = player(helper, "cashier_firer");
        store(helper, owner, 10_000L);
        RegisterBlockEntity register = helper.getBlockEntity(StoreGameTests.REGISTER);
        // Firing before any hire gives NONE rather than NOT_OWNER or FIRED.
        check(Cashier.fire(level, owner, register) == Cashier.Result.NONE, "nobody to fire yet");

        check(Cashier.hire(level, owner, register) == Cashier.Result.HIRED, "hired: " + register.cashier());
        CitizenEntity c = hired(helper, register);
        check(Cashier.fire(level, player(helper, "cashier_intruder"), register) == Cashier.Result.NOT_OWNER,
                "a stranger cannot fire");
        check(c.isAlive() && register.cashier() != null, "he still works");

        check(Cashier.fire(level, owner, register) == Cashier.Result.FIRED, "the owner fires");
        // Unlike quitting, firing removes him at once, so this is checked without waiting.
        check(c.isRemoved() && register.cashier() == null && cashiers(helper).isEmpty(), "he is gone");
        helper.succeed();
    }

    /** The register and the cashier are saved and loaded again; without his register he leaves. */
    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void savedAndLoadedAndGoneWithTheRegister(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer owner = player(helper, "cashier_saver");
        store(helper, owner, 10_000L);
        RegisterBlockEntity register = helper.getBlockEntity(StoreGameTests.REGISTER);
        check(Cashier.hire(level, owner, register) == Cashier.Result.HIRED, "hired: " + register.cashier());
        CitizenEntity c = hired(helper, register);
        UUID id = c.getUUID();
        long paid = register.paidDay();

        CompoundTag saved = register.saveCustomOnly(level.registryAccess());
        // The cashier's UUID is stored under Id inside a Cashier compound.
        check(saved.getCompound("Cashier").getUUID("Id").equals(id), "saved as Cashier.Id");

        // Loading an empty tag clears the cashier, as for a register saved with none.
        register.loadCustomOnly(new CompoundTag(), level.registryAccess());
        check(register.cashier() == null, "an old register has nobody");

        register.loadCustomOnly(saved, level.registryAccess());
        // The saved shop position is the sign's absolute position, and the paid day survives the
        // round trip.
        check(id.equals(register.cashier()) && register.paidDay() == paid
                && helper.absolutePos(StoreGameTests.SIGN).equals(register.cashierShop), "loaded again");

        // The entity: he loads with his binding and tells the register by it.
        CompoundTag entity = new CompoundTag();
        // The entity is round-tripped through NBT into a fresh instance that is never added to the
        // level; the original c keeps running.
        c.saveWithoutId(entity);
        Entity copy = c.getType().create(level);
        check(copy instanceof CitizenEntity, "a citizen again");
        copy.load(entity);
        CitizenEntity loaded = (CitizenEntity) copy;
        // The register position is kept in his citizen data as a packed long under CashierAt.
        check(Cashier.is(loaded) && loaded.isInvulnerable()
                && CitizenAPI.data(loaded, "tycoonretail").getLong("CashierAt")
                == helper.absolutePos(StoreGameTests.REGISTER).asLong(), "he knows his register after loading");

        // The register gone, he has nothing to work at: he leaves.
        helper.setBlock(StoreGameTests.REGISTER, Blocks.AIR.defaultBlockState());
        // The original entity, which is still in the level, leaves once the register block is air.
        helper.succeedWhen(() -> check(c.isRemoved(), "without his register he leaves"));
    }

    /** A cashier gone missing is replaced by a new one at the same place. */
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void missingCashierIsReplaced(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer owner = player(helper, "cashier_replacer");
        store(helper, owner, 10_000L);
        RegisterBlockEntity register = helper.getBlockEntity(StoreGameTests.REGISTER);
        check(Cashier.hire(level, owner, register) == Cashier.Result.HIRED, "hired: " + register.cashier());
        // A longer wage budget: the point of this test is the replacement, not the payroll.
        register.paidDay = Cashier.today(level) + 1000;
        CitizenEntity first = hired(helper, register);
        UUID old = first.getUUID();

        // Discarding him leaves the register pointing at a UUID that no longer exists, and that is
        // what should trigger the replacement.
        first.discard();
        helper.succeedWhen(() -> {
            // Polls until the register points at a UUID other than the old one.
            if (register.cashier() == null || register.cashier().equals(old)) {
                throw new GameTestAssertException("waiting for a new cashier");
            }
            CitizenEntity fresh = hired(helper, register);
            // The replacement stands at the same post, and the old one is not counted.
            check(atPost(helper, fresh) && cashiers(helper).size() == 1, "a new one at the place");
            done(helper, register);
        });
    }
}
