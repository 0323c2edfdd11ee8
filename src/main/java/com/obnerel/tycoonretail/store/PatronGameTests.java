package com.obnerel.tycoonretail.store;

import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tycooncitizens.citizen.CitizenEntity;
import com.obnerel.tycoonretail.Config;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("tycoonretail")
@PrefixGameTestTemplate(false)
public final class PatronGameTests {

    private PatronGameTests() {}

    /**
     * A trophy priced beyond every rich customer's purse. No patron without stars, beyond the
     * credit or for an overpriced piece; at the owner's price the patron comes and is served.
     */
    @GameTest(template = "gametest_platform", timeoutTicks = 2400)
    public static void patronBuysTheDearPiece(GameTestHelper helper) {
        StoreGameTests.buildStore(helper);
        ServerLevel level = helper.getLevel();
        // The cabinet belongs to the store's owner.
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        GlassCabinetBlockEntity cabinet = StoreGameTests.cabinet(helper, StoreGameTests.SHELF);
        cabinet.setOwner(owner.getUUID());
        // insert returns how many pieces were taken.
        StoreGameTests.check(cabinet.insert(new ItemStack(Items.COMPASS)) == 1, "the trophy into the cabinet");
        Product kind = TestGoods.kind(Items.COMPASS);

        // --- The piece at market + 10 % ---
        ShopSignBlockEntity sign = helper.getBlockEntity(StoreGameTests.SIGN);
        sign.setOwner(owner);
        sign.setMarkupPercent(10);
        // 150,000,000 + 10 % = 165,000,000.
        long fair = StorePrices.marketPrice(150_000_000L, 10);
        StoreGameTests.check(fair == 165_000_000L && sign.price(kind) == fair, "market + 10 %, no cap: " + sign.price(kind));
        // The price must be above the richest purse, or targets() would skip it.
        StoreGameTests.check(fair > Math.round(Config.RICH_BUDGET_MAX.get() * 100),
                "beyond every rich customer's purse");
        sign.toggle(owner);
        StoreGameTests.check(sign.trading(), "store opens: " + sign.scan().status());

        BlockPos outside = helper.absolutePos(StoreGameTests.OUTSIDE);
        BlockPos shop = helper.absolutePos(StoreGameTests.SIGN);
        // 170,000,000 covers both the fair 165,000,000 and the owner's 60,000,000.
        long plenty = 170_000_000L;

        // --- No stars, no patron ---
        sign.setRating(0);
        StoreGameTests.check(Patron.spawn(level, outside, shop, sign) == null, "a patron for a store without stars");

        // --- The credit: a piece beyond it draws no patron ---
        sign.setRating(3);
        // One below the price fails price <= credit.
        sign.setPatronCredit(level, fair - 1L);
        StoreGameTests.check(Patron.targets(level, sign).isEmpty() && Patron.spawn(level, outside, shop, sign) == null,
                "a patron beyond the credit");
        sign.setPatronCredit(level, plenty);
        StoreGameTests.check(sign.patronCredit(level) == plenty, "the credit: " + sign.patronCredit(level));

        // --- A markup beyond the fair one: nobody comes ---
        sign.setMarkupPercent(40);
        // At 40 % the piece costs 210,000,000.
        StoreGameTests.check(Patron.targets(level, sign).isEmpty(), "a patron for an overpriced piece");
        sign.setMarkupPercent(10);
        StoreGameTests.check(Patron.targets(level, sign).size() == 1, "the trophy is a patron's piece: " + Patron.targets(level, sign));

        // --- At the owner's price - under the fair price, above everybody else - the patron comes ---
        long price = 60_000_000L;
        sign.setPrice(kind, price);
        StoreGameTests.check(Patron.targets(level, sign).size() == 1
                && Patron.targets(level, sign).get(0).price() == price, "at the owner's price");
        CitizenEntity patron = Patron.spawn(level, outside, shop, sign);
        // The patron's budget is exactly the target price.
        StoreGameTests.check(patron != null && Customer.isPatron(patron)
                && Customer.budget(patron) == price && Customer.kind(patron) == Shopper.Kind.RICH,
                "the patron with the price in her purse");
        // One patron at a time.
        StoreGameTests.check(sign.patronBusy(level) && Patron.spawn(level, outside, shop, sign) == null,
                "a second patron at once");

        // --- Served by the register: paid into the store's account, credit smaller ---
        long before = MoneyAPI.balance(level.getServer(), sign.account());
        // The first callback runs before serving, the second after. Rating and credit are set
        // again just before the sale, so the after-check can expect exactly plenty - price.
        StoreGameTests.serveWhenReady(helper, patron, () -> {
            Checkout.Bill bill = Checkout.bill(level, patron);
            StoreGameTests.check(bill.items().size() == 1 && bill.total() == price && cabinet.count() == 0,
                    "the trophy at its price: " + bill.total());
            sign.setRating(3);
            sign.setPatronCredit(level, plenty);
        }, () -> {
            // --- After the sale the credit is down by the price ---
            StoreGameTests.check(sign.patronCredit(level) == plenty - price,
                    "credit after the sale: " + sign.patronCredit(level));
            StoreGameTests.check(MoneyAPI.balance(level.getServer(), sign.account()) == before + price,
                    "paid into the account");
        });
    }

    /** The patron credit follows the stars the store has. */
    @GameTest(template = "gametest_platform")
    public static void patronCreditGrowsWithTheStars(GameTestHelper helper) {
        StoreGameTests.buildStore(helper);
        ServerLevel level = helper.getLevel();
        ShopSignBlockEntity sign = helper.getBlockEntity(StoreGameTests.SIGN);

        // A store with stars starts with one day's credit.
        sign.setRating(4);
        // Daily spend × 100 per star; 4 stars give four times the daily spend.
        long perDay = Math.round(Config.PATRON_DAILY_SPEND.get() * 100) * 4L;
        StoreGameTests.check(sign.patronCredit(level) == perDay, "a new store starts with one day: " + sign.patronCredit(level));

        // Spending lowers it, never below zero.
        sign.spendPatronCredit(level, perDay / 2);
        StoreGameTests.check(sign.patronCredit(level) == perDay / 2, "spent half");
        // Spending ten days' worth at once clamps the credit at 0.
        sign.spendPatronCredit(level, perDay * 10);
        StoreGameTests.check(sign.patronCredit(level) == 0, "never below zero");

        // The credit is saved with the sign.
        CompoundTag tag = sign.saveWithoutMetadata(level.registryAccess());
        StoreGameTests.check(tag.contains("PatronCredit") && tag.contains("PatronDay"), "saved: " + tag.getAllKeys());

        // --- The credit is capped at PATRON_CREDIT_DAYS days ---
        sign.setPatronCredit(level, perDay * 1_000);
        StoreGameTests.check(sign.patronCredit(level) == perDay * Config.PATRON_CREDIT_DAYS.get(),
                "capped: " + sign.patronCredit(level));

        // A store without stars has no patron credit.
        sign.setRating(0);
        // With 0 stars the credit reads 0, whatever was stored before.
        StoreGameTests.check(sign.patronCredit(level) == 0, "no stars, no credit");
        helper.succeed();
    }
}
