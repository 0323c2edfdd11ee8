package com.obnerel.tycoonretail.store;

import com.obnerel.tycoonretail.registry.ModBlocks;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Registers these tests under the "tycoonretail" namespace; with the prefix switched off, the
 * template is looked up by its plain name "gametest_platform".
 */
@GameTestHolder("tycoonretail")
@PrefixGameTestTemplate(false)
public final class ManagerGameTests {

    // Where the test places its store manager, inside the store's room.
    static final BlockPos MANAGER = new BlockPos(8, 2, 10);

    private ManagerGameTests() {}

    /** Put a store manager on {@link #MANAGER}, facing west. */
    private static void manager(GameTestHelper helper) {
        // MANAGER is relative to the test structure; setBlock resolves it, and every other use
        // goes through absolutePos.
        helper.setBlock(MANAGER, ModBlocks.STORE_MANAGER.get().defaultBlockState().setValue(StoreManagerBlock.FACING, Direction.WEST));
    }

    /** Stand {@code player} on a block of the test structure. */
    private static void standAt(GameTestHelper helper, ServerPlayer player, BlockPos pos) {
        // Feet on the bottom centre of the block, so distance checks measure from the middle of
        // that block.
        Vec3 at = Vec3.atBottomCenterOf(helper.absolutePos(pos));
        player.setPos(at.x, at.y, at.z);
    }

    /** The row for a product, anywhere in the manager's list. */
    private static StoreManager.Row row(StoreManager.Open open, Product product) {
        // Null when the product has no row; callers dereference it directly, so a missing row
        // fails as an exception, not as a check message.
        return open.rows().stream().filter(r -> r.product().equals(product)).findFirst().orElse(null);
    }

    @GameTest(template = "gametest_platform")
    public static void managerBelongsToItsStore(GameTestHelper helper) {
        StoreGameTests.buildStore(helper);
        manager(helper);
        ServerLevel level = helper.getLevel();
        ShopSignBlockEntity sign = helper.getBlockEntity(StoreGameTests.SIGN);

        StoreGameTests.check(sign.scanNow().managers().contains(helper.absolutePos(MANAGER)), "the scan finds the manager");
        // The expected room size with the manager placed in it; any change to the layout built by
        // buildStore changes this number.
        StoreGameTests.check(sign.scan().size() == 192, "it takes a block of the room: " + sign.scan().size());
        StoreGameTests.check(StoreManagerBlock.findStore(level, helper.absolutePos(MANAGER)) == sign, "the manager finds its store");

        // Outside the room: a manager belongs to no store.
        BlockPos outside = new BlockPos(13, 2, 2);
        // Default state without a facing: facing plays no part in which store a manager belongs
        // to.
        helper.setBlock(outside, ModBlocks.STORE_MANAGER.get().defaultBlockState());
        StoreGameTests.check(StoreManagerBlock.findStore(level, helper.absolutePos(outside)) == null,
                "a manager outside is in no store");
        helper.succeed();
    }

    @GameTest(template = "gametest_platform")
    public static void priceListGoesThereAndBack(GameTestHelper helper) {
        StoreGameTests.buildStore(helper);
        manager(helper);
        ServerLevel level = helper.getLevel();
        BlockPos managerPos = helper.absolutePos(MANAGER);
        ServerPlayer owner = StoreGameTests.player(helper, "manager_owner");
        ServerPlayer stranger = StoreGameTests.player(helper, "manager_stranger");
        ShopSignBlockEntity sign = helper.getBlockEntity(StoreGameTests.SIGN);
        sign.setOwner(owner);

        // Two kinds on the shelf.
        GoodsShelfBlockEntity shelf = helper.getBlockEntity(StoreGameTests.SHELF);
        shelf.insert(new ItemStack(Items.CLOCK, 5));
        shelf.insert(new ItemStack(Items.BREAD, 3));
        Product watch = TestGoods.kind(Items.CLOCK);
        Product bread = TestGoods.kind(Items.BREAD);
        // A third product with a price and not one piece in stock.
        Product trophy = TestGoods.kind(Items.COMPASS);
        // Priced but never put on the shelf, so only the price can bring it into the list.
        sign.setPrice(trophy, 999L);
        // Rescan after stocking and pricing, so open() below sees both kinds on the shelf.
        sign.scanNow();

        sign.setRating(3);

        // --- Opening: the product list with market prices and, where set, the owner's ---
        StoreManager.Open open = StoreManager.open(level, managerPos, sign);
        // Three rows: the two stocked kinds plus the priced one without stock, in the order bread,
        // trophy, watch.
        StoreGameTests.check(open.rows().size() == 3
                && open.rows().get(0).product().equals(bread)
                && open.rows().get(2).product().equals(watch), "bread, trophy, watch - in order: " + open.rows());
        StoreManager.Row w = row(open, watch);
        // price 0 means no owner price; the market of 4,000 is what the watch is sold at before
        // markup.
        StoreGameTests.check(w.market() == 4_000L && w.price() == 0L && w.stock() == 5
                && w.name().getString().equals("Test watch") && w.category().equals("test"),
                "the watch's line: " + w);
        // A priced kind without stock still belongs to the list, and stocked without price too:
        StoreManager.Row t = row(open, trophy);
        StoreGameTests.check(t.price() == 999L && t.stock() == 0 && t.market() == 150_000_000L,
                "a priced kind without stock is listed: " + t);
        // Traffic counts only stock on the shelf: 2 kinds and 5 + 3 = 8 pieces; the unstocked
        // trophy adds nothing.
        StoreGameTests.check(open.markupPercent() == 10
                && open.traffic().kinds() == 2 && open.traffic().stock() == 8
                && open.traffic().stars() == 3 && open.traffic().floor() > 0,
                "what draws the customers: " + open.traffic());
        // The patron credit and how much one day adds to it - from the stars.
        StoreGameTests.check(open.patronPerDay() == StoreManager.patronPerDay(3)
                && open.patronPerDay() > 0L && open.patronCredit() == sign.patronCredit(level)
                && open.patronCredit() == open.patronPerDay(),
                "the patron credit and what a day adds: " + open.patronCredit() + " / " + open.patronPerDay());
        // No stars, no daily credit.
        StoreGameTests.check(StoreManager.patronPerDay(0) == 0L, "no stars, nothing a day");

        // The menu data survives its own trip: rows, traffic, credit.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
        // Encoded and decoded from the same buffer, so the decode reads exactly what was just
        // written.
        StoreManager.Open.STREAM_CODEC.encode(buf, open);
        StoreManager.Open back = StoreManager.Open.STREAM_CODEC.decode(buf);
        StoreGameTests.check(back.pos().equals(open.pos()) && back.traffic().equals(open.traffic())
                && back.markupPercent() == open.markupPercent()
                && back.patronCredit() == open.patronCredit()
                && back.patronPerDay() == open.patronPerDay()
                && back.rows().size() == 3, "the same after the trip: " + back);
        // Rows are compared field by field, and names by their text.
        for (int i = 0; i < 3; i++) {
            StoreManager.Row a = open.rows().get(i);
            StoreManager.Row b = back.rows().get(i);
            StoreGameTests.check(a.product().equals(b.product()) && a.name().getString().equals(b.name().getString())
                    && a.category().equals(b.category()) && a.market() == b.market()
                    && a.price() == b.price() && a.stock() == b.stock(), "row " + i + " after the trip: " + b);
        }

        // --- Setting prices: a stranger sets nothing, the owner only from arm's length ---
        StoreManager.Prices prices = new StoreManager.Prices(managerPos,
                List.of(new StoreManager.Line(watch, 1_234L),
                        new StoreManager.Line(trophy, 0L),
                        new StoreManager.Line(new Product("nobody:there|thing"), 55L)), 25);
        // A fresh buffer; the previous one has already been read to its end.
        buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
        StoreManager.Prices.STREAM_CODEC.encode(buf, prices);
        StoreManager.Prices sent = StoreManager.Prices.STREAM_CODEC.decode(buf);
        StoreGameTests.check(sent.equals(prices), "the prices after the trip: " + sent);

        standAt(helper, stranger, MANAGER.west());
        // 4,400 = market 4,000 + the 10 % markup: nothing the stranger sent has landed.
        StoreGameTests.check(!StoreManager.apply(stranger, sent) && sign.price(watch) == 4_400L
                && sign.markupPercent() == 10, "a stranger sets no prices");

        // The owner, but 20 blocks away from the manager.
        Vec3 far = Vec3.atBottomCenterOf(managerPos).add(20, 0, 0);
        // 20 blocks along x from the manager.
        owner.setPos(far.x, far.y, far.z);
        StoreGameTests.check(!StoreManager.apply(owner, sent) && sign.price(watch) == 4_400L,
                "nor the owner from 20 blocks away");

        // The owner, at arm's length, but with a block that is no store manager in the packet.
        standAt(helper, owner, MANAGER.west());
        // The register's position in place of the manager's: apply must reject a packet whose
        // block is no store manager, even from an owner standing in range.
        StoreGameTests.check(!StoreManager.apply(owner, new StoreManager.Prices(
                        helper.absolutePos(StoreGameTests.REGISTER), sent.lines(), 25))
                && sign.price(watch) == 4_400L, "nor through a block that is no store manager");

        // The owner at the manager: their own prices and their percent land on the sign.
        StoreGameTests.check(StoreManager.apply(owner, sent), "the owner's prices are taken");
        // The manual price replaces market + percent outright.
        StoreGameTests.check(sign.price(watch) == 1_234L && sign.prices().get(watch) == 1_234L,
                "his own price beats market + percent");
        // 0: back to the market + the stored percent.
        StoreGameTests.check(!sign.prices().has(trophy) && sign.price(trophy) == StorePrices.marketPrice(150_000_000L, 25),
                "0 gives a price up: market + percent again");
        // No manual value for bread: it still gets the percent.
        StoreGameTests.check(sign.markupPercent() == 25 && sign.price(bread) == 250L,
                "the percent is remembered and applies: " + sign.price(bread));
        // Goods nobody knows get no price slots.
        StoreGameTests.check(sign.prices().all().size() == 1, "goods nobody knows get no price: " + sign.prices().all());
        // And the manager shows them again: his prices are still there.
        StoreManager.Open again = StoreManager.open(level, managerPos, sign);
        // Two rows now: the trophy has neither stock nor a manual price, so it drops out of the
        // list.
        StoreGameTests.check(row(again, watch).price() == 1_234L && again.rows().size() == 2
                && again.markupPercent() == 25, "and the manager shows them: " + again.rows());

        // A percent out of range: clamped, not refused.
        StoreGameTests.check(StoreManager.apply(owner, new StoreManager.Prices(managerPos, List.of(), 5_000))
                && sign.markupPercent() == 1_000, "a percent out of range is clamped");
        helper.succeed();
    }
}
