package com.obnerel.tycoonretail.store;

import com.mojang.authlib.GameProfile;
import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tycooncitizens.citizen.CitizenEntity;
import com.obnerel.tycoonretail.Config;
import com.obnerel.tycoonretail.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * GameTests for the shop. They run across a real block room: the scan, the
 * sign that opens or refuses, the goods showing up in the store's statistics,
 * and the complete shop day - a customer walking to the shelf, standing in
 * the queue and paying into the store's account.
 */
@GameTestHolder("tycoonretail")
@PrefixGameTestTemplate(false)
public final class StoreGameTests {
    /**
     * Only static GameTest methods and helpers live here, so the class is never instantiated.
     */
    private StoreGameTests() {}

    // The room's positions are relative; absolutePos turns them into the world.
    static final String TEMPLATE = "gametest_platform";
    /**
     * Positions are relative to the test structure. The door sits in the z = 4 wall, so it adds
     * nothing to the enclosed volume.
     */
    static final BlockPos DOOR = new BlockPos(6, 2, 4);
    static final BlockPos SIGN = new BlockPos(4, 2, 10);   // inside, wall behind it
    static final BlockPos SHELF = new BlockPos(8, 2, 6);   // facing west: opens on (7,2,6)
    static final BlockPos REGISTER = new BlockPos(4, 2, 8); // facing EAST: opens on (5,2,8)
    /**
     * Two blocks north of the door and beyond the z = 4 wall, so a customer spawned here has to
     * pass the door to reach the shelf.
     */
    static final BlockPos OUTSIDE = new BlockPos(6, 2, 2); // in front of the door

    /**
     * Throwing GameTestAssertException fails the test. Inside succeedWhen it means "not yet", and
     * the check runs again on a later tick.
     */
    static void check(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    static ServerPlayer player(GameTestHelper helper, String name) {
        // Every call gets a fresh random UUID, so two players made here never share an identity,
        // even with the same name.
        return FakePlayerFactory.get(helper.getLevel(), new GameProfile(UUID.randomUUID(), name));
    }

    /** A closed oak door, like the player would build it. */
    static void door(GameTestHelper helper, BlockPos pos) {
        // setBlock does not add the other half of a door, so both halves are set explicitly with
        // the same facing. OPEN keeps its default, so the door starts closed.
        helper.setBlock(pos, Blocks.OAK_DOOR.defaultBlockState()
                .setValue(DoorBlock.FACING, Direction.SOUTH)
                .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
        helper.setBlock(pos.above(), Blocks.OAK_DOOR.defaultBlockState()
                .setValue(DoorBlock.FACING, Direction.SOUTH)
                .setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
    }

    /**
     * A closed room of stone bricks with air inside, without a door.
     */
    static void buildRoom(GameTestHelper helper) {
        // The tests that use TestGoods all build a room first, so ensure runs here before any
        // price, stock or sale touches the goods.
        TestGoods.ensure();
        // Worked volume: 9 × 9 columns, five layers from y = 2 to 6. The walls and the y = 6 roof
        // leave 7 × 7 × 4 = 196 air blocks, with 7 × 7 = 49 of them on the floor. Nothing is set
        // at y = 1, so the floor is whatever the template has there.
        for (int x = 2; x <= 10; x++) {
            for (int z = 4; z <= 12; z++) {
                for (int y = 2; y <= 6; y++) {
                    boolean wall = x == 2 || x == 10 || z == 4 || z == 12 || y == 6;
                    helper.setBlock(x, y, z, wall ? Blocks.STONE_BRICKS.defaultBlockState() : Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    /** A complete store: door, sign, shelf and register in the room. */
    static void buildStore(GameTestHelper helper) {
        // buildRoom must come first because it rewrites every block of the box. Anything placed
        // before it would be wiped.
        buildRoom(helper);
        door(helper, DOOR);
        helper.setBlock(SIGN, ModBlocks.SHOP_SIGN.get().defaultBlockState());
        shelf(helper, SHELF);
        helper.setBlock(REGISTER, ModBlocks.REGISTER.get().defaultBlockState()
                .setValue(RegisterBlock.FACING, Direction.EAST));
    }

    /** A goods shelf with its block entity, facing west. */
    static GoodsShelfBlockEntity shelf(GameTestHelper helper, BlockPos pos) {
        helper.setBlock(pos, ModBlocks.GOODS_SHELF.get().defaultBlockState()
                .setValue(GoodsShelfBlock.FACING, Direction.WEST));
        // The check turns a missing block entity into a test failure here, rather than a
        // NullPointerException in the test.
        GoodsShelfBlockEntity shelf = helper.getBlockEntity(pos);
        check(shelf != null, "no goods shelf block entity");
        return shelf;
    }

    static GlassCabinetBlockEntity cabinet(GameTestHelper helper, BlockPos pos) {
        helper.setBlock(pos, ModBlocks.GLASS_CABINET.get().defaultBlockState()
                .setValue(GlassCabinetBlock.FACING, Direction.WEST));
        GlassCabinetBlockEntity cabinet = helper.getBlockEntity(pos);
        check(cabinet != null, "no glass cabinet block entity");
        return cabinet;
    }

    // ===== the scan =====

    @GameTest(template = TEMPLATE)
    public static void scanFindsClosedStore(GameTestHelper helper) {
        buildStore(helper);
        ServerLevel level = helper.getLevel();
        // scan works in world positions, so every position passed in or compared goes through
        // absolutePos.
        ShopScan scan = ShopScan.scan(level, helper.absolutePos(SIGN), 3000, 48);
        check(scan.ok(), "status " + scan.status());
        check(scan.shelves().contains(helper.absolutePos(SHELF)), "shelf found");
        check(scan.registers().contains(helper.absolutePos(REGISTER)), "register found");
        check(scan.doors().contains(helper.absolutePos(DOOR)), "door found");
        // The 196 air blocks, minus the sign, shelf and register, give 193. The door halves stand
        // in the wall and are not counted.
        check(scan.size() == 193, "room of 193 blocks, was " + scan.size());
        check(scan.queueSpots(level, helper.absolutePos(REGISTER)).size() == 5, "five places in the queue");
        check(scan.entrance(level, helper.absolutePos(OUTSIDE)) != null, "a way in behind the door");
        // In front of the shelf's open side, not beside it.
        check(scan.shelfSpot(level, helper.absolutePos(SHELF)).equals(helper.absolutePos(SHELF.west())),
                "customers stand in front of the shelf's open side");
        // Without a door the room is open: no store.
        helper.setBlock(DOOR, Blocks.AIR.defaultBlockState());
        helper.setBlock(DOOR.above(), Blocks.AIR.defaultBlockState());
        // Without its halves the door is a two-block hole in the wall, and that is reported as
        // OPEN_ROOM rather than NO_DOOR.
        check(ShopScan.scan(level, helper.absolutePos(SIGN), 400, 48).status() == ShopScan.Status.OPEN_ROOM, "without the door the room is open");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void signOpensOnlyForAProperStore(GameTestHelper helper) {
        buildRoom(helper); // without a door
        ServerLevel level = helper.getLevel();
        helper.setBlock(SIGN, ModBlocks.SHOP_SIGN.get().defaultBlockState());
        ShopSignBlockEntity sign = helper.getBlockEntity(SIGN);

        ServerPlayer owner = player(helper, "sign_owner");
        sign.setOwner(owner);
        sign.toggle(owner);
        // The status in the message comes from scan(), the stored result of the scanNow in the
        // same line.
        check(!sign.isOpen() && sign.scanNow().status() == ShopScan.Status.NO_DOOR, "no door: " + sign.scan().status());
        door(helper, DOOR);
        // The sign keeps its last scan. Rescanning after the door is built makes the next toggle
        // judge the room as it now stands.
        sign.scanNow();
        sign.toggle(owner);
        // Problems are reported one at a time: once the door is in place, the missing register is
        // the next status.
        check(!sign.isOpen() && sign.scanNow().status() == ShopScan.Status.NO_REGISTER, "no register: " + sign.scan().status());
        helper.setBlock(REGISTER, ModBlocks.REGISTER.get().defaultBlockState().setValue(RegisterBlock.FACING, Direction.EAST));
        // The register is already placed when the door goes, which shows a register alone does not
        // make a closed room.
        helper.setBlock(DOOR.above(), Blocks.AIR.defaultBlockState());
        helper.setBlock(DOOR, Blocks.AIR.defaultBlockState());
        // A hole in the wall instead of a door: no store.
        check(ShopScan.scan(level, helper.absolutePos(SIGN), 400, 48).status() == ShopScan.Status.OPEN_ROOM, "a hole in the wall");
        door(helper, DOOR);
        ServerPlayer stranger = player(helper, "sign_stranger");
        sign.scanNow();
        // A player other than the owner is refused even though the room is now complete.
        sign.toggle(stranger);
        check(!sign.isOpen(), "a stranger does not open my store");
        sign.toggle(owner);
        check(sign.isOpen() && sign.trading(), "door and register: open, " + sign.scanNow().status());
        // Open, but without goods nobody comes.
        check(StoreTraffic.of(level, sign).perMinute() == 0, "open, but without goods nobody comes");

        // Now a shelf with goods: customers come.
        GoodsShelfBlockEntity shelf = shelf(helper, SHELF);
        shelf.insert(new ItemStack(Items.CLOCK, 5));
        // The shelf was placed after the last scan, so scanNow has to take it in before
        // StoreTraffic.of is asked.
        check(sign.scanNow().shelves().contains(helper.absolutePos(SHELF)), "the shelf belongs to the store");
        StoreTraffic traffic = StoreTraffic.of(level, sign);
        check(traffic.kinds() == 1 && traffic.stock() == 5 && traffic.perMinute() > 0, "goods draw customers: " + traffic);
        check(sign.stock(TestGoods.kind(Items.CLOCK)) == 5, "the sign counts the store's stock");

        // toggle flips the state, so the owner's second call closes the store.
        sign.toggle(owner); // second click closes
        check(!sign.isOpen(), "a second click closes it");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void sunkenDoorIsNoEntrance(GameTestHelper helper) {
        buildStore(helper);
        ServerLevel level = helper.getLevel();
        check(ShopScan.scan(level, helper.absolutePos(SIGN), 400, 48).status() == ShopScan.Status.OK, "a proper store first");
        // The lower half sinks into the floor: nobody could walk through there.
        helper.setBlock(DOOR.above(), Blocks.STONE_BRICKS.defaultBlockState());
        // This puts the lower half at y = 1, under the floor level, and the upper half where the
        // lower half stood. With bricks above it, the passage at floor level is one block high.
        door(helper, DOOR.below());
        ShopScan scan = ShopScan.scan(level, helper.absolutePos(SIGN), 400, 48);
        check(scan.status() == ShopScan.Status.NO_DOOR, "sunken door: " + scan.status() + ", doors " + scan.doors());
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void stairRoofAndPaneKeepTheRoomClosed(GameTestHelper helper) {
        buildStore(helper);
        // A roof of stairs completely covers the room: those are not gaps either.
        for (int x = 2; x <= 10; x++) {
            for (int z = 4; z <= 12; z++) {
                // All 81 blocks of the top are turned into stairs. Only the 49 over the 7 × 7
                // interior count into the room: 193 + 49 = 242.
                helper.setBlock(x, 6, z, Blocks.OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.NORTH));
            }
        }
        // And a glass pane in the wall: light is let in, customers are not.
        helper.setBlock(2, 3, 8, Blocks.GLASS_PANE.defaultBlockState());
        // The pane at (2, 3, 8) replaces a wall brick, so it adds nothing to the size.
        ShopScan scan = ShopScan.scan(helper.getLevel(), helper.absolutePos(SIGN), 3000, 48);
        check(scan.ok(), "status " + scan.status());
        check(scan.size() == 242, "air plus the 49 roof stairs over it, was " + scan.size());
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void scanCountsDecorationAndStandingSpots(GameTestHelper helper) {
        buildStore(helper);
        // A bare store has no decoration.
        ShopScan bare = ShopScan.scan(helper.getLevel(), helper.absolutePos(SIGN), 3000, 48);
        check(bare.fixtures().deko() == 0 && bare.fixtures().dekoKinds() == 0, "a bare store has no decoration");
        // Dark standing spots are counted among the standing spots, never more than them.
        check(bare.fixtures().spots() > 0 && bare.fixtures().dark() <= bare.fixtures().spots(), "standing spots: " + bare.fixtures());
        // Lanterns, a pot and some cobblestone: lanterns and pots count.
        helper.setBlock(3, 2, 5, Blocks.LANTERN.defaultBlockState());
        helper.setBlock(9, 2, 11, Blocks.LANTERN.defaultBlockState());
        helper.setBlock(9, 2, 5, Blocks.FLOWER_POT.defaultBlockState());
        helper.setBlock(3, 2, 11, Blocks.COBBLESTONE.defaultBlockState()); // no decoration
        ShopScan scan = ShopScan.scan(helper.getLevel(), helper.absolutePos(SIGN), 3000, 48);
        // Worked count: two lanterns and one pot make 3 decoration blocks of 2 kinds. The
        // cobblestone counts as neither.
        check(scan.fixtures().deko() == 3 && scan.fixtures().dekoKinds() == 2, "two lanterns and a pot, cobblestone is none: " + scan.fixtures());
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void scanTakesOnlyTheOwnersGoods(GameTestHelper helper) {
        buildStore(helper);
        ServerPlayer owner = player(helper, "store_owner");
        ServerPlayer stranger = player(helper, "stranger");
        ShopSignBlockEntity sign = helper.getBlockEntity(SIGN);
        sign.setOwner(owner);
        GoodsShelfBlockEntity shelf = helper.getBlockEntity(SHELF);
        BlockPos shelfPos = helper.absolutePos(SHELF);
        // A foreign shelf stands in the store, but it is not its shelf.
        shelf.setOwner(stranger.getUUID());
        check(!sign.scanNow().shelves().contains(shelfPos), "a stranger's shelf is not part of the store");
        // foreign is true for a shelf owned by another UUID, and such shelves are left out of
        // shelves().
        check(ShopScan.foreign(owner.getUUID(), shelf), "foreign: another owner");
        // The owner's own shelf belongs to the store.
        shelf.setOwner(owner.getUUID());
        check(sign.scanNow().shelves().contains(shelfPos), "the owner's shelf is");
        // An ownerless shelf stays with the store.
        shelf.setOwner(null);
        // A null owner is not treated as foreign, so the shelf stays with the store.
        check(sign.scanNow().shelves().contains(shelfPos), "an ownerless shelf still is");

        // Cabinets follow the same rule.
        GlassCabinetBlockEntity cabinet = cabinet(helper, new BlockPos(8, 2, 10));
        // Cabinets appear in shelves() as well and follow the same owner rule.
        cabinet.setOwner(stranger.getUUID());
        check(!sign.scanNow().shelves().contains(cabinet.getBlockPos()), "a stranger's cabinet is not the store's either");
        cabinet.setOwner(owner.getUUID());
        check(sign.scanNow().shelves().contains(cabinet.getBlockPos()), "the owner's cabinet is");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void nobodyFloodsTheRoomInALoop(GameTestHelper helper) {
        buildStore(helper);
        ShopSignBlockEntity sign = helper.getBlockEntity(SIGN);
        // The first click scans, and its count is the baseline for the two clicks that follow.
        sign.scanForClick();
        int after = sign.scanCount();
        // Rapid clicks within one second share a single scan.
        sign.scanForClick();
        sign.scanForClick();
        check(sign.scanCount() == after, "clicks within a second share one scan");
        // Asking again for the scan of a broken room must not scan it again.
        helper.setBlock(DOOR, Blocks.AIR.defaultBlockState());
        helper.setBlock(DOOR.above(), Blocks.AIR.defaultBlockState());
        // scanNow always scans. After it, scan() hands back the stored result, even when that
        // result is not ok, so the 20 calls leave scanCount unchanged.
        sign.scanNow();
        int broken = sign.scanCount();
        for (int i = 0; i < 20; i++) sign.scan();
        check(sign.scanCount() == broken && !sign.scan().ok(), "asking for the scan of a broken room does not scan again");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void busStopServesOnlyItsOwner(GameTestHelper helper) {
        buildStore(helper);
        ServerLevel level = helper.getLevel();
        ServerPlayer owner = player(helper, "stop_owner");
        ServerPlayer stranger = player(helper, "stop_stranger");
        ShopSignBlockEntity sign = helper.getBlockEntity(SIGN);
        sign.setOwner(owner);
        BlockPos mine = helper.absolutePos(SIGN);

        // Worked distances: the stop at (6, 2, 10) is 2 blocks from our sign at (4, 2, 10), a
        // distSqr of 4. It is 1 block from the stranger's sign at (6, 2, 11), a distSqr of 1.
        BlockPos stopPos = new BlockPos(6, 2, 10);
        BlockPos strangerSign = new BlockPos(6, 2, 11);
        helper.setBlock(stopPos, ModBlocks.CUSTOMER_SPAWN.get().defaultBlockState());
        CustomerSpawnBlockEntity stop = helper.getBlockEntity(stopPos);
        stop.setOwner(owner.getUUID());
        check(mine.equals(stop.findShop(level)), "the stop serves its owner's store");

        // A stranger's sign stands even closer.
        helper.setBlock(strangerSign, ModBlocks.SHOP_SIGN.get().defaultBlockState());
        ShopSignBlockEntity theirs = helper.getBlockEntity(strangerSign);
        theirs.setOwner(stranger);
        check(helper.absolutePos(strangerSign).distSqr(helper.absolutePos(stopPos)) < mine.distSqr(helper.absolutePos(stopPos)), "the stranger's sign is nearer");
        check(mine.equals(stop.findShop(level)), "a stranger's nearer sign does not take the stop over");

        // The stop serves the stranger too - once the stranger owns it.
        stop.setOwner(stranger.getUUID());
        check(helper.absolutePos(strangerSign).equals(stop.findShop(level)), "a stranger's stop serves his own sign");
        // With the stranger's sign gone, the stranger's stop finds nothing of its own owner and
        // must not fall back to our store.
        helper.setBlock(strangerSign, Blocks.AIR.defaultBlockState());
        check(!mine.equals(stop.findShop(level)), "and never somebody else's store");

        // Without an owner the stop serves the store: and adopts its owner.
        stop.setOwner(null);
        // On an ownerless stop, findShop both returns the store and sets the stop's owner to the
        // sign's owner.
        check(mine.equals(stop.findShop(level)) && owner.getUUID().equals(stop.owner()), "an ownerless stop adopts its store's owner");

        // Saved with the block, and set when it is placed.
        CompoundTag saved = stop.saveCustomOnly(level.registryAccess());
        check(saved.hasUUID("Owner"), "saved as Owner");
        // (8, 2, 1) lies outside the room, away from the first stop.
        BlockPos placed = new BlockPos(8, 2, 1);
        helper.setBlock(placed, ModBlocks.CUSTOMER_SPAWN.get().defaultBlockState());
        // setBlock does not call setPlacedBy, so it is called by hand with the stranger as the
        // placer.
        ModBlocks.CUSTOMER_SPAWN.get().setPlacedBy(level, helper.absolutePos(placed), level.getBlockState(helper.absolutePos(placed)), stranger, ItemStack.EMPTY);
        check(stranger.getUUID().equals(((CustomerSpawnBlockEntity) helper.getBlockEntity(placed)).owner()), "whoever places a stop owns it");
        helper.succeed();
    }

    // ===== buying: the wish and the price =====

    @GameTest(template = TEMPLATE)
    public static void buyingIsCurvedByPrice(GameTestHelper helper) {
        // A bargain always sells.
        check(Customer.buyChance(0.4) == 1.0, "a bargain always sells");
        // At market price most of them buy.
        check(Customer.buyChance(1.0) > 0.5, "at market price most buy");
        // Up to 20 % over market: full chance.
        check(Customer.buyChance(1.0) == Customer.buyChance(1.2), "full chance up to 20 % over market");
        // Between 20 % and 50 % over market: a curve, falling to 0.
        check(Customer.buyChance(1.35) < Customer.buyChance(1.2) && Customer.buyChance(1.35) > 0, "between 20 % and 50 % over market it falls");
        check(Customer.buyChance(1.5) == 0, "+50 % nobody buys");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void ownPriceBeatsMarketPlusPercent(GameTestHelper helper) {
        buildStore(helper);
        ServerLevel level = helper.getLevel();
        ShopSignBlockEntity sign = helper.getBlockEntity(SIGN);
        Product watch = TestGoods.kind(Items.CLOCK);
        Product trophy = TestGoods.kind(Items.COMPASS);
        // Worked prices: the watch's market price is 4000. So +10 % is 4400, +35 % is 5400, and
        // the owner's 123 replaces both.
        check(sign.markupPercent() == 10, "10 % before anyone set it");

        // Without an entry: market + 10 % = 4400.
        check(sign.price(watch) == 4400L, "without an entry market + 10 %: " + sign.price(watch));

        // The store-wide markup, once for the whole store: market + 35 %.
        sign.setMarkupPercent(35);
        check(sign.price(watch) == 5400L, "market + 35 %: " + sign.price(watch));

        // An own price for one good beats the store-wide markup.
        sign.setPrice(watch, 123);
        check(sign.price(watch) == 123L, "the owner's price wins");
        // The compass's market price is 150,000,000, and +35 % of that gives 202,500,000.
        check(sign.price(trophy) == StorePrices.marketPrice(150_000_000L, 35), "other kinds still follow the market");
        // Set however high you like: nobody can prevent that.
        check(sign.price(trophy) == 202_500_000L, "and there is no highest price: " + sign.price(trophy));
        // A price of 9,000,000,000,000 fits a long well within range. Prices have no upper bound.
        sign.setPrice(trophy, 9_000_000_000_000L);
        check(sign.price(trophy) == 9_000_000_000_000L, "not for an own price either");

        // Saved with the sign.
        CompoundTag saved = sign.saveCustomOnly(level.registryAccess());
        // 0 = market + percent again.
        sign.setPrice(watch, 0L);
        sign.setMarkupPercent(10);
        // A price of 0 removes the entry rather than storing 0 as a price.
        check(sign.price(watch) == 4400L && !sign.prices().has(watch), "0 = market + percent again");
        // Loading restores the state saved before the reset: 123 for the watch and 35 %.
        sign.loadCustomOnly(saved, level.registryAccess());
        check(sign.prices().get(watch) == 123L && sign.markupPercent() == 35, "saved with the sign");

        // The percent has limits.
        sign.setMarkupPercent(1500);
        // setMarkupPercent clamps into -90 to 1000.
        check(sign.markupPercent() == 1000, "clamped to +1000 %");
        sign.setMarkupPercent(-95);
        // At -90 % a market price of 1 works out to 0.1, yet marketPrice never goes below 1. A
        // market price of 0 gives -1, the same no-price marker an unknown product gets.
        check(sign.markupPercent() == -90, "and to -90 %");

        // A good without a provider is no good: no price, no sale.
        check(sign.price(new Product("nobody:there|thing")) == -1, "no provider, no price");
        // The smallest market price is at least a cent: the minus cannot cancel it out.
        check(StorePrices.marketPrice(1, -90) == 1 && StorePrices.marketPrice(0, 10) == -1,
                "at least a cent, never without a market price");
        helper.succeed();
    }

    // ===== customers =====

    @GameTest(template = TEMPLATE)
    public static void moreKindsDrawMoreCustomers(GameTestHelper helper) {
        buildStore(helper);
        ServerLevel level = helper.getLevel();
        ShopSignBlockEntity sign = helper.getBlockEntity(SIGN);
        GoodsShelfBlockEntity shelf = helper.getBlockEntity(SHELF);
        GoodsShelfBlockEntity second = shelf(helper, new BlockPos(8, 2, 8));
        // The second shelf came after buildStore, so it has to be scanned into the store before
        // traffic is measured.
        sign.scanNow();
        check(StoreTraffic.of(level, sign).perMinute() == 0, "an empty store draws nobody");

        shelf.insert(new ItemStack(Items.BREAD, 20));
        StoreTraffic one = StoreTraffic.of(level, sign);
        check(one.kinds() == 1 && one.stock() == 20 && one.perMinute() > 0, "one kind: " + one);
        // Same kind on a second shelf: still one kind, but more stock.
        second.insert(new ItemStack(Items.BREAD, 10));
        StoreTraffic same = StoreTraffic.of(level, sign);
        // Stock goes from 20 to 30 of one kind and perMinute stays the same. Kinds are counted,
        // not shelves.
        check(same.kinds() == 1 && same.stock() == 30 && same.perMinute() == one.perMinute(), "a kind on two shelves counts once: " + same);
        // A second kind grows the circle of interested people too.
        second.insert(new ItemStack(Items.APPLE, 10));
        StoreTraffic two = StoreTraffic.of(level, sign);
        // The second kind must land strictly between one's rate and twice one's rate.
        check(two.kinds() == 2 && two.perMinute() > one.perMinute() && two.perMinute() < 2 * one.perMinute(),
                "a second kind adds, but less than the first: " + two);

        // The curve is pinned through the parameters, so it does not depend on the config file.
        check(StoreTraffic.perMinute(1, 1, 1) < StoreTraffic.perMinute(1, Config.FULL_STOCK.get(), 1), "little stock damps");
        // Doubling the reputation doubles the rate exactly. The 1e-9 allows only for
        // floating-point rounding.
        check(Math.abs(StoreTraffic.perMinute(1, 100, 2) - 2 * StoreTraffic.perMinute(1, 100, 1)) < 1e-9, "reputation multiplies");
        // Stars add to the traffic.
        check(StoreTraffic.perMinute(1, 100, 1, 5) > StoreTraffic.perMinute(1, 100, 1, 0), "stars add");
        // A closed store has no stars.
        check(one.stars() == 0 && sign.rating() == 0, "a closed store has no stars");
        // Only the rating changes after two was measured, so the new rate is two's rate times
        // trafficFactor(5).
        sign.setRating(5);
        check(Math.abs(StoreTraffic.of(level, sign).perMinute() - two.perMinute() * StoreRating.trafficFactor(5)) < 1e-9,
                "five stars draw half as many again");

        // Room for the customers present (Config): the smallest has room for a few.
        check(StoreTraffic.capacity(0) == Config.CAPACITY_MIN.get(), "the smallest store still has room for a few");
        // capacity lies between CAPACITY_MIN and CAPACITY_MAX. For this room it is 49 /
        // FLOOR_PER_CUSTOMER in whole numbers, raised to CAPACITY_MIN when smaller.
        check(StoreTraffic.capacity(100_000) == Config.CAPACITY_MAX.get(), "the largest is capped");
        // The room of the test: 49 blocks of floor.
        check(one.floor() == 49 && one.capacity() == Math.max(Config.CAPACITY_MIN.get(), 49 / Config.FLOOR_PER_CUSTOMER.get()), "49 blocks of floor: " + one);
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void reputationIsSavedAndBounded(GameTestHelper helper) {
        buildStore(helper);
        ServerLevel level = helper.getLevel();
        ShopSignBlockEntity sign = helper.getBlockEntity(SIGN);

        check(sign.reputation().value() == 1.0, "a new store starts at 1.0");
        sign.sale();
        double up = sign.reputation().value();
        check(up > 1.0, "a sale raises it");
        sign.complaint();
        check(sign.reputation().value() < up, "a complaint lowers it");

        // Saved and loaded with the sign.
        sign.reputation().set(1.37);
        CompoundTag saved = sign.saveCustomOnly(level.registryAccess());
        // The reputation is stored as a double under "Reputation".
        check(saved.getDouble("Reputation") == 1.37, "saved as Reputation");
        sign.reputation().set(1.0);
        sign.loadCustomOnly(saved, level.registryAccess());
        check(sign.reputation().value() == 1.37, "loaded again, was " + sign.reputation().value());
        // Signs saved without a reputation start at 1.0.
        CompoundTag old = saved.copy();
        old.remove("Reputation");
        // A tag without the key resets the value to 1.0 instead of keeping the 1.37 the sign held.
        sign.loadCustomOnly(old, level.registryAccess());
        check(sign.reputation().value() == 1.0, "a sign without one starts at 1.0");

        // The service cannot lift reputation without limit.
        for (int i = 0; i < 1000; i++) sign.sale();
        // A thousand sales end exactly on maxValue: the value clamps and never overshoots.
        check(sign.reputation().value() == ShopReputation.maxValue(), "never above 2.0");
        for (int i = 0; i < 1000; i++) sign.complaint();
        check(sign.reputation().value() == ShopReputation.minValue(), "never below 0.5");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void signIsSavedAndLoaded(GameTestHelper helper) {
        buildStore(helper);
        ServerLevel level = helper.getLevel();
        ShopSignBlockEntity sign = helper.getBlockEntity(SIGN);
        ServerPlayer owner = player(helper, "saving_owner");
        sign.setOwner(owner);
        sign.setPrice(TestGoods.kind(Items.CLOCK), 777L);
        sign.setMarkupPercent(25);
        sign.setRating(4);
        sign.setPatronCredit(level, 12_345L);

        CompoundTag saved = sign.saveCustomOnly(level.registryAccess());
        // PatronDay is never set by this test, yet it must be written along with the rest.
        for (String key : List.of("Owner", "OwnerName", "Account", "Prices", "Reputation", "MarkupPercent", "Rating", "RatingScore", "PatronCredit", "PatronDay")) {
            check(saved.contains(key), "saved key " + key + ": " + saved.getAllKeys());
        }
        // The price entry carries its kind as the namespaced id of the extension.
        CompoundTag line = saved.getList("Prices", Tag.TAG_COMPOUND).getCompound(0);
        // The single line holds the watch at 777, keyed as TestGoods.ID followed by "|watch".
        check(line.getString("Ext").equals(TestGoods.ID + "|watch") && line.getLong("Price") == 777L, "a price line: " + line);

        // Loaded into a second sign shows the same picture.
        helper.setBlock(SIGN.east(), ModBlocks.SHOP_SIGN.get().defaultBlockState());
        // The second sign stands at (5, 2, 10), so both block entities exist side by side.
        ShopSignBlockEntity again = helper.getBlockEntity(SIGN.east());
        again.loadCustomOnly(saved, level.registryAccess());
        // The account is restored as well, so the loaded sign pays into the same account.
        check(owner.getUUID().equals(again.owner()) && again.ownerName().equals("saving_owner") && sign.account().equals(again.account()), "owner and account");
        check(again.prices().get(TestGoods.kind(Items.CLOCK)) == 777L && again.markupPercent() == 25, "prices and percent");
        check(again.rating() == 4 && again.ratingScore() == sign.ratingScore(), "stars and points");
        check(again.patronCredit(level) == 12_345L, "patron credit: " + again.patronCredit(level));
        // And the owner may still manage it.
        check(again.mayManage(owner) && !again.mayManage(player(helper, "saving_stranger")), "only the owner manages it");
        helper.succeed();
    }

    // ===== shopper kinds =====

    @GameTest(template = TEMPLATE)
    public static void shopperKindsAndBudgets(GameTestHelper helper) {
        // Who comes is rolled from the given shares: the first 20 % are small, ...
        check(Shopper.Kind.roll(0.05, 0.2, 0.3, 0.12, 0.06) == Shopper.Kind.SMALL, "the first 20 % are small");
        // roll takes a draw and the shares of small, casual, well-off and rich, with the rest
        // normal. The bounds accumulate to 0.2, 0.5, 0.62 and 0.68. So 0.05 is small, 0.3 casual,
        // 0.55 well-off, 0.65 rich and 0.90 normal.
        check(Shopper.Kind.roll(0.3, 0.2, 0.3, 0.12, 0.06) == Shopper.Kind.CASUAL, "then casual");
        check(Shopper.Kind.roll(0.55, 0.2, 0.3, 0.12, 0.06) == Shopper.Kind.WEALTHY, "then well-off");
        check(Shopper.Kind.roll(0.65, 0.2, 0.3, 0.12, 0.06) == Shopper.Kind.RICH, "then rich");
        check(Shopper.Kind.roll(0.90, 0.2, 0.3, 0.12, 0.06) == Shopper.Kind.NORMAL, "the rest normal");
        // An unknown id falls back to NORMAL.
        check(Shopper.Kind.of("nonsense") == Shopper.Kind.NORMAL && Shopper.Kind.of("rich") == Shopper.Kind.RICH, "ids");

        // Every kind gets her budget from her own range.
        RandomSource random = RandomSource.create(7);
        // Seed 7 makes the 50 draws per kind repeatable.
        for (Shopper.Kind kind : Shopper.Kind.values()) {
            double[] range = kind.budgetRange();
            for (int i = 0; i < 50; i++) {
                long budget = Shopper.budget(kind, random);
                // Budgets come in hundredths, so the range bounds are scaled by 100 and rounded
                // before comparing.
                check(budget >= Math.round(range[0] * 100) && budget <= Math.round(range[1] * 100), kind + " budget " + budget);
            }
        }

        // Who comes depends on the stars: the rich need three, the well-off
        // two, everyone else always comes.
        check(StoreRating.unlock(Shopper.Kind.RICH, 2) == Shopper.Kind.NORMAL && StoreRating.unlock(Shopper.Kind.RICH, 3) == Shopper.Kind.RICH,
                "the rich come from three stars");
        // When the stars are too few, unlock hands back NORMAL in place of the rolled kind.
        check(StoreRating.unlock(Shopper.Kind.WEALTHY, 1) == Shopper.Kind.NORMAL && StoreRating.unlock(Shopper.Kind.SMALL, 0) == Shopper.Kind.SMALL,
                "the well-off from two, everyone else always");

        // The offers: how many go into the cart depends on the will to go on.
        List<Shopper.Offer> bargain = List.of(new Shopper.Offer(1_000L, 4_000.0, 5));
        // Each offer sells at 1000 against a market of 4000, with 5 in stock. The last argument is
        // the will to go on: 0.0 stops after one item, while 1.0 takes all five, and 5 × 1000 =
        // 5000 stays within the 10,000 budget.
        Shopper.Choice one = Shopper.choose(Shopper.Kind.NORMAL, bargain, 10_000L, Integer.MAX_VALUE, random, 0.0);
        check(one.items() == 1 && one.spent() == 1_000L && one.done(), "a bargain, one item, then the register");
        Shopper.Choice all = Shopper.choose(Shopper.Kind.NORMAL, bargain, 10_000L, Integer.MAX_VALUE, random, 1.0);
        check(all.items() == 5 && all.spent() == 5_000L, "going on every time empties the shelf: " + all.items());
        // The fourth argument caps the items at 2, though five are there and affordable.
        Shopper.Choice capped = Shopper.choose(Shopper.Kind.RICH, bargain, 10_000L, 2, random, 1.0);
        check(capped.items() == 2, "never more than she wants");

        // A penny short is her own fault: she goes elsewhere, quietly.
        Shopper.Choice poor = Shopper.choose(Shopper.Kind.SMALL, bargain, 500L, Integer.MAX_VALUE, random, 0.0);
        // A budget of 500 is below the price of 1000, which makes her tooPoor rather than tooDear.
        check(poor.items() == 0 && poor.tooPoor() && !poor.tooDear(), "beyond her purse is nobody's fault");
        // At three times the market price she leaves with a grumble: the
        // markup is the store's fault.
        Shopper.Choice dear = Shopper.choose(Shopper.Kind.NORMAL,
                List.of(new Shopper.Offer(12_000L, 4_000.0, 5)), 100_000L, Integer.MAX_VALUE, random, 0.0);
        // 12,000 against 4000 is three times the market price.
        check(dear.items() == 0 && dear.tooDear() && !dear.tooPoor(), "three times the market price is the store's fault");
        // A rich customer does not find bread too dear - she does not look at it.
        Shopper.Choice cheap = Shopper.choose(Shopper.Kind.RICH,
                List.of(new Shopper.Offer(50L, 200.0, 5)), 100_000L, Integer.MAX_VALUE, random, 0.0);
        // Bread at 50, with a market of 200, is below what a RICH shopper looks at, so neither
        // flag is set.
        check(cheap.items() == 0 && !cheap.tooDear() && !cheap.tooPoor(), "a rich customer does not look at bread");

        // The rich take the dearest first.
        List<Shopper.Offer> two = new ArrayList<>(List.of(
                new Shopper.Offer(1_000L, 4_000.0, 1), new Shopper.Offer(2_000L, 8_000.0, 1)));
        Shopper.Choice dearest = Shopper.choose(Shopper.Kind.RICH, two, 100_000L, Integer.MAX_VALUE, random, 0.0);
        // take() is indexed like the offer list. With no will to go on she takes one item, the
        // 2000 one at index 1.
        check(dearest.take()[1] == 1 && dearest.take()[0] == 0, "the rich take the dearest first");
        helper.succeed();
    }

    // Walk, wait, pay - and leave again. The test sees the result, not the way.
    static void serveWhenReady(GameTestHelper helper, CitizenEntity customer,
                               Runnable atTheRegister, Runnable after) {
        ServerLevel level = helper.getLevel();
        // All tests share this fake player as the cashier.
        ServerPlayer cashier = FakePlayerFactory.getMinecraft(level);
        // An array, so the lambda can change it. succeedWhen reruns the lambda every tick until it
        // passes, and the flag stops the register serving twice while after is still failing.
        boolean[] served = {false};
        helper.succeedWhen(() -> {
            RegisterBlockEntity register = helper.getBlockEntity(REGISTER);
            if (!served[0]) {
                // Throwing here means "not yet", and the framework retries on the next tick until
                // the timeout.
                if (!"queue".equals(Customer.state(customer)) || !Customer.readyToPay(level, customer, register)) {
                    throw new GameTestAssertException("waiting for the customer at the register, state "
                            + Customer.state(customer) + " at " + customer.blockPosition());
                }
                atTheRegister.run();
                // serve runs after atTheRegister, so the bill is checked before any money moves.
                register.serve(cashier); // like pressing the key
                served[0] = true;
            }
            after.run();
            // discard runs only once every check has passed.
            customer.discard();
        });
    }

    /**
     * 2400 ticks are 120 seconds at 20 ticks per second, time for the walk to the shelf and the
     * queue.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 2400)
    public static void customerBuysFromTheShelfAndPaysThePrice(GameTestHelper helper) {
        buildStore(helper);
        ServerLevel level = helper.getLevel();
        GoodsShelfBlockEntity shelf = helper.getBlockEntity(SHELF);
        shelf.insert(new ItemStack(Items.CLOCK, 5));

        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        ShopSignBlockEntity sign = helper.getBlockEntity(SIGN);
        sign.setOwner(owner);
        // 1000 against the watch's market of 4000 is a quarter of the market price.
        long price = 1_000L;
        sign.setPrice(TestGoods.kind(Items.CLOCK), price);
        sign.toggle(owner);
        check(sign.trading(), "store opens: " + sign.scan().status());

        // Outside the door, out of the room.
        CitizenEntity customer = Customer.spawn(level, helper.absolutePos(OUTSIDE), helper.absolutePos(SIGN));
        check(customer != null, "customer role missing");
        // The balance is read before she can pay, so the check below measures exactly what this
        // sale adds.
        long before = MoneyAPI.balance(level.getServer(), sign.account());

        serveWhenReady(helper, customer, () -> {
            // The bill shows what she really took, at the store's price.
            Checkout.Bill bill = Checkout.bill(level, customer);
            check(bill.items().size() == 1 && bill.items().get(0).stack().is(Items.CLOCK)
                    && bill.total() == price, "one watch at the store's price: " + bill);
            // The shelf is already down from 5 to 4 before serving: goods leave the shelf when
            // taken, not when paid for.
            check(shelf.count() == 4, "she took it off the shelf herself: " + shelf.count());
        }, () -> {
            check("leave".equals(Customer.state(customer)) || customer.isRemoved(), "she leaves after paying");
            check(MoneyAPI.balance(level.getServer(), sign.account()) == before + price, "exactly the price is in the store's account");
            check(Customer.cart(level, customer).isEmpty(), "nothing left in the cart");
            check(sign.reputation().value() > 1.0, "a sale raises the reputation");
            // Exactly one item is really sold: no gift, no double.
            check(shelf.count() == 4, "the watch is sold");
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 2400)
    public static void goodsGoBackWhenTheRegisterGoes(GameTestHelper helper) {
        buildStore(helper);
        ServerLevel level = helper.getLevel();
        GoodsShelfBlockEntity shelf = helper.getBlockEntity(SHELF);
        shelf.insert(new ItemStack(Items.CLOCK, 5));

        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        ShopSignBlockEntity sign = helper.getBlockEntity(SIGN);
        sign.setOwner(owner);
        // A price of 1 makes sure she puts something in the cart.
        sign.setPrice(TestGoods.kind(Items.CLOCK), 1L);
        sign.toggle(owner);
        check(sign.trading(), "store opens: " + sign.scan().status());
        long before = MoneyAPI.balance(level.getServer(), sign.account());

        CitizenEntity customer = Customer.spawn(level, helper.absolutePos(OUTSIDE), helper.absolutePos(SIGN));
        check(customer != null, "customer role missing");

        // The flag lets the register be removed only once. Later ticks only repeat the checks
        // below.
        boolean[] removed = {false};
        helper.succeedWhen(() -> {
            if (!removed[0]) {
                if (!"queue".equals(Customer.state(customer)) || Customer.cart(level, customer).isEmpty()) {
                    throw new GameTestAssertException("waiting for the customer to queue");
                }
                check(shelf.count() < 5, "she took something");
                // Removing the register while she queues must put every item back and charge
                // nothing.
                helper.setBlock(REGISTER, Blocks.AIR.defaultBlockState());
                removed[0] = true;
            }
            check(shelf.count() == 5, "all five back on the shelf, now " + shelf.count());
            check(Customer.cart(level, customer).isEmpty(), "cart empty");
            check("leave".equals(Customer.state(customer)), "she leaves");
            check(MoneyAPI.balance(level.getServer(), sign.account()) == before, "and nothing was paid");
            customer.discard();
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 2400)
    public static void tooDearSheLeavesAndTheReputationFalls(GameTestHelper helper) {
        buildStore(helper);
        ServerLevel level = helper.getLevel();
        GoodsShelfBlockEntity shelf = helper.getBlockEntity(SHELF);
        shelf.insert(new ItemStack(Items.BREAD, 5));

        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        ShopSignBlockEntity sign = helper.getBlockEntity(SIGN);
        sign.setOwner(owner);
        // A price she finds too dear for bread.
        sign.setPrice(TestGoods.kind(Items.BREAD), 600L);
        // The 600 set above is three times the 200.0 market that the bread offer in
        // shopperKindsAndBudgets uses.
        sign.toggle(owner);
        check(sign.trading(), "store opens: " + sign.scan().status());

        CitizenEntity customer = Customer.spawn(level, helper.absolutePos(OUTSIDE), helper.absolutePos(SIGN));
        check(customer != null, "customer role missing");

        helper.succeedWhen(() -> {
            check("leave".equals(Customer.state(customer)), "waiting for her to leave, state " + Customer.state(customer));
            // "Grumbled" in the customer's data marks that she left because of the price.
            check(Customer.data(customer).getBoolean("Grumbled"), "she found it too dear");
            check(shelf.count() == 5 && Customer.cart(level, customer).isEmpty(), "she bought nothing");
            check(sign.reputation().value() < 1.0, "too dear costs reputation");
            customer.discard();
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 2400)
    public static void soldGoodsRefundTheOwnersCost(GameTestHelper helper) {
        buildStore(helper);
        ServerLevel level = helper.getLevel();
        GoodsShelfBlockEntity shelf = helper.getBlockEntity(SHELF);
        // insert returns how many items went in, and 1 means the single spyglass fit.
        check(shelf.insert(new ItemStack(Items.SPYGLASS)) == 1, "the spyglass on the shelf");

        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        ShopSignBlockEntity sign = helper.getBlockEntity(SIGN);
        sign.setOwner(owner);
        long price = 1_000L;
        sign.setPrice(TestGoods.kind(Items.SPYGLASS), price);
        sign.toggle(owner);
        check(sign.trading(), "store opens: " + sign.scan().status());

        CitizenEntity customer = Customer.spawn(level, helper.absolutePos(OUTSIDE), helper.absolutePos(SIGN));
        check(customer != null, "customer role missing");
        long before = MoneyAPI.balance(level.getServer(), sign.account());
        // Income is recorded per account, and a fresh account has no entry.
        check(!TestGoods.INCOME.containsKey(sign.account()), "a fresh account has earned nothing");

        serveWhenReady(helper, customer, () -> {
            check(Checkout.bill(level, customer).total() == price, "the bill");
        }, () -> {
            // The whole price is in the store's own account.
            check(MoneyAPI.balance(level.getServer(), sign.account()) == before + price, "the whole price is in the account");
            // The provider hears of the sale.
            check(TestGoods.SOLD_FOR.getOrDefault("resale", -1L) == price, "the provider heard of the sale: " + TestGoods.SOLD_FOR);
            // Only what is left over the owner's cost counts as income.
            long income = TestGoods.INCOME.getOrDefault(sign.account(), 0L);
            // Worked income: the price of 1000, less the owner's cost of 600, leaves 400.
            check(income == price - 600L, "only the rest over the owner's cost is income: " + income);
        });
    }
}
