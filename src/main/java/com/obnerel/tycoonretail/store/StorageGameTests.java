/*
 * Game tests for the storage rack; each test places a rack through the rack helper and asserts
 * with StoreGameTests.check. One test covers ownership, goods-only insertion through insert, the
 * container, the menu slots and the block's item-handler capability, and that Stocks.at finds no
 * stock there. Another saves a rack to a tag, loads that tag into a second rack and breaks the
 * first to count the drops. A third lets real hoppers run above and below a rack, and the last
 * builds a store and follows the rack's contents through the sign's scan, traffic, rating and the
 * manager view with its stream codec.
 */
package com.obnerel.tycoonretail.store;

import com.obnerel.tycoonretail.registry.ModBlocks;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Tests for the storage rack: it is no sales place and customers never see
 * it, but it answers to pipes and hoppers, survives a saving, belongs to
 * whoever placed it, and is listed in the manager.
 */
@GameTestHolder("tycoonretail")
@PrefixGameTestTemplate(false)
public final class StorageGameTests {
    /**
     * Holds only static test methods, so it is never instantiated.
     */
    private StorageGameTests() {}

    /**
     * Places a fresh rack at a position relative to the test structure and returns its block
     * entity, so every test starts from an empty rack.
     */
    private static StorageRackBlockEntity rack(GameTestHelper helper, BlockPos pos) {
        // TestGoods.ensure runs before any rack is placed, ahead of every goods check the test
        // makes.
        TestGoods.ensure();
        helper.setBlock(pos, ModBlocks.STORAGE_RACK.get().defaultBlockState());
        // The result type is inferred from the assignment, so the null check below is what reports
        // a block that came up without a rack entity.
        StorageRackBlockEntity rack = helper.getBlockEntity(pos);
        StoreGameTests.check(rack != null, "no storage rack block entity");
        return rack;
    }

    /** Only for goods, only for its owner — and the store's customers never see it. */
    @GameTest(template = "gametest_platform")
    public static void rackTakesOnlyGoodsFromItsOwner(GameTestHelper helper) {
        // The rack is placed at the SHELF position, so helper.absolutePos gives the world position
        // that the capability, Stocks and OwnerProtection lookups need.
        ServerLevel level = helper.getLevel();
        StorageRackBlockEntity rack = rack(helper, StoreGameTests.SHELF);
        BlockPos pos = helper.absolutePos(StoreGameTests.SHELF);
        ServerPlayer owner = StoreGameTests.player(helper, "rack_owner");
        ServerPlayer stranger = StoreGameTests.player(helper, "rack_stranger");
        // Whoever places it owns it.
        level.getBlockState(pos).getBlock().setPlacedBy(
                level, pos, level.getBlockState(pos), owner, ItemStack.EMPTY);
        // Ownership comes from the block's setPlacedBy hook with owner as the placer, not from
        // setOwner, so the placement path itself is tested.
        StoreGameTests.check(owner.getUUID().equals(rack.owner())
                        && rack.mayManage(owner) && !rack.mayManage(stranger),
                "whoever places it owns it: owner yes, stranger no");
        // 54 rack slots, which is also the count the menu check below adds to the player
        // inventory.
        StoreGameTests.check(rack.container().getContainerSize() == 54, "54 slots");
        // Goods a provider knows may be put in — stacked over several slots.
        ItemStack bread = new ItemStack(Items.BREAD, 64);
        // Bread stacks to 64, so the first insert fills one slot completely and empties the passed
        // stack; the second adds 6, giving 64 + 6 = 70 loaves over two slots.
        StoreGameTests.check(rack.insert(bread) == 64 && bread.isEmpty()
                        && rack.insert(new ItemStack(Items.BREAD, 6)) == 6,
                "bread goes in");
        StoreGameTests.check(rack.count(TestGoods.kind(Items.BREAD)) == 70
                        && rack.count() == 70
                        && rack.products().equals(List.of(TestGoods.kind(Items.BREAD))),
                "70 loaves in two slots");
        // Other items stay outside, whatever way they come in.
        ItemStack junk = TestGoods.junk();
        // Junk is refused by insert, which leaves its count at 1, and by canPlaceItem, while a
        // clock may go into the same slot 5, so the container itself filters.
        StoreGameTests.check(rack.insert(junk) == 0 && junk.getCount() == 1
                        && !rack.container().canPlaceItem(5, junk)
                        && rack.container().canPlaceItem(5, new ItemStack(Items.CLOCK)),
                "only goods a provider knows");
        // The menu's goods slots answer to exactly the same.
        StorageRackMenu menu = new StorageRackMenu(1, owner.getInventory(), rack);
        // 54 rack slots plus the 36 slots of the player's main inventory and hotbar; slot 54 is
        // the first player slot, so it takes junk, while rack slot 7 does not.
        StoreGameTests.check(menu.slots.size() == 54 + 36
                        && menu.getSlot(0).getItem().is(Items.BREAD)
                        && !menu.getSlot(7).mayPlace(TestGoods.junk())
                        && menu.getSlot(7).mayPlace(new ItemStack(Items.APPLE))
                        && menu.getSlot(54).mayPlace(TestGoods.junk()),
                "the menu's rack slots take goods only, the inventory anything");
        StoreGameTests.check(!menu.stillValid(stranger), "the menu is not a stranger's");
        // Its owner breaks it, nobody else.
        StoreGameTests.check(OwnerProtection.mayBreak(level, pos, owner)
                        && !OwnerProtection.mayBreak(level, pos, stranger),
                "only the owner breaks it");
        // For customers it does not exist: no stock, no sales place.
        StoreGameTests.check(!(rack instanceof Stock) && Stocks.at(level, pos) == null,
                "it is no sales place: customers never see it");
        // Pipes connect — but only with goods, only going in, and only goods
        // a provider knows. Every side is allowed.
        IItemHandler pipe = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
        // The same handler instance is expected from the top and the bottom face.
        StoreGameTests.check(pipe != null
                        && pipe == level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.DOWN),
                "pipes may connect, from every side");
        // Slot 10 is still empty at this point, so a refused insert returns the junk stack with
        // its full count of 1 and the slot stays empty.
        StoreGameTests.check(pipe.insertItem(10, TestGoods.junk(), false).getCount() == 1
                        && rack.container().getItem(10).isEmpty(),
                "junk stays outside");
        // Four clocks fit into slot 10, making the total 70 bread + 4 clocks = 74.
        StoreGameTests.check(pipe.insertItem(10, new ItemStack(Items.CLOCK, 4), false).isEmpty()
                        && rack.container().getItem(10).getCount() == 4,
                "goods go in");
        // Slot 0 holds bread and slot 10 holds clocks, yet both extractions return empty, the
        // second one as a simulation only, and the total stays at 74.
        StoreGameTests.check(pipe.extractItem(0, 64, false).isEmpty()
                        && pipe.extractItem(10, 1, true).isEmpty()
                        && rack.count() == 74,
                "nothing comes out");
        helper.succeed();
    }

    /** The rack is remembered like a chest, and it drops its goods when broken. */
    @GameTest(template = "gametest_platform")
    public static void rackIsSavedAndDropsItsGoods(GameTestHelper helper) {
        // The two ownership paths differ here: this test sets the owner directly by UUID instead
        // of through placement.
        ServerLevel level = helper.getLevel();
        StorageRackBlockEntity rack = rack(helper, StoreGameTests.SHELF);
        ServerPlayer owner = StoreGameTests.player(helper, "rack_saver");
        rack.setOwner(owner.getUUID());
        rack.insert(new ItemStack(Items.BREAD, 40));
        rack.insert(new ItemStack(Items.CLOCK, 3));
        // The book goes straight into the last slot, 53, through the container, bypassing insert,
        // so slot positions must survive the save as well.
        rack.container().setItem(53, new ItemStack(Items.BOOK, 2));
        // Bread 40 and clocks 3 each fill one slot, and the book sits in slot 53, so the Items
        // list must hold exactly 3 entries.
        CompoundTag tag = rack.saveWithFullMetadata(level.registryAccess());
        StoreGameTests.check(tag.hasUUID("Owner") && tag.getList("Items", Tag.TAG_COMPOUND).size() == 3,
                "saved as Owner and Items: " + tag);
        // The copy goes to a separate position three blocks south, so the original rack is still
        // there to be broken afterwards.
        StorageRackBlockEntity again = rack(helper, StoreGameTests.SHELF.south(3));
        again.loadWithComponents(tag, level.registryAccess());
        // 40 bread + 3 clocks + 2 books = 45 units after loading.
        StoreGameTests.check(again.count() == 45 && again.container().getItem(53).is(Items.BOOK)
                        && owner.getUUID().equals(again.owner())
                        && again.products().equals(rack.products()),
                "loaded: " + again.products());
        // Breaking it drops everything in it — and the rack itself.
        level.destroyBlock(helper.absolutePos(StoreGameTests.SHELF), true);
        // Every item entity within 1.5 blocks of the broken rack is collected and then discarded,
        // so the counts below see only this break's drops.
        List<ItemStack> drops = new ArrayList<>();
        for (ItemEntity e : level.getEntitiesOfClass(ItemEntity.class,
                new AABB(helper.absolutePos(StoreGameTests.SHELF)).inflate(1.5))) {
            drops.add(e.getItem());
            e.discard();
        }
        // Each kind is summed over all the drop entities, so a kind split over several entities
        // still counts in full.
        StoreGameTests.check(drops.stream().filter(s -> s.is(Items.BREAD)).mapToInt(ItemStack::getCount).sum() == 40
                        && drops.stream().filter(s -> s.is(Items.CLOCK)).mapToInt(ItemStack::getCount).sum() == 3
                        && drops.stream().filter(s -> s.is(Items.BOOK)).mapToInt(ItemStack::getCount).sum() == 2,
                "broken, the goods drop: " + drops);
        StoreGameTests.check(drops.stream().filter(s -> s.is(ModBlocks.STORAGE_RACK_ITEM.get()))
                        .mapToInt(ItemStack::getCount).sum() == 1,
                "and the rack itself: " + drops);
        helper.succeed();
    }

    /** A hopper above fills the rack with what it knows; below it pulls nothing out. */
    @GameTest(template = "gametest_platform", timeoutTicks = 200)
    public static void hoppersOnlyPutIn(GameTestHelper helper) {
        // A fixed position with room for a hopper directly above and below the rack.
        BlockPos at = new BlockPos(6, 3, 6);
        StorageRackBlockEntity rack = rack(helper, at);
        rack.insert(new ItemStack(Items.APPLE, 3));
        // Both hoppers face down: the upper one pushes into the rack, and the lower one would pull
        // from the container above it.
        helper.setBlock(at.below(), Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.DOWN));
        helper.setBlock(at.above(), Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.DOWN));
        HopperBlockEntity above = helper.getBlockEntity(at.above());
        HopperBlockEntity below = helper.getBlockEntity(at.below());
        // The junk goes in hopper slot 0, ahead of the bread in slot 1.
        above.setItem(0, TestGoods.junk());
        above.setItem(1, new ItemStack(Items.BREAD, 5));
        // 100 ticks, well within the 200-tick timeout, gives the hoppers time to move all five
        // loaves.
        helper.runAfterDelay(100, () -> {
            StoreGameTests.check(rack.count(TestGoods.kind(Items.BREAD)) == 5,
                    "the hopper filled the bread in: " + rack.count(TestGoods.kind(Items.BREAD)));
            // 3 apples + 5 bread = 8 units in the rack, while the single junk item is still in the
            // upper hopper.
            StoreGameTests.check(above.getItem(1).isEmpty() && above.getItem(0).getCount() == 1
                            && rack.count() == 8,
                    "the junk stays in the hopper");
            // The 3 apples put in before the hoppers arrived are all still in the rack.
            StoreGameTests.check(below.isEmpty() && rack.count(TestGoods.kind(Items.APPLE)) == 3,
                    "the hopper below got nothing out");
            helper.succeed();
        });
    }

    /** The manager lists what sits in storage, one row per kind. */
    @GameTest(template = "gametest_platform")
    public static void storeManagerShowsWhatIsInStorage(GameTestHelper helper) {
        // Builds the store structure with its sign and shelf; the rack is then added inside it at
        // (8, 2, 8).
        StoreGameTests.buildStore(helper);
        ServerLevel level = helper.getLevel();
        ServerPlayer owner = StoreGameTests.player(helper, "storage_owner");
        ServerPlayer stranger = StoreGameTests.player(helper, "storage_stranger");
        ShopSignBlockEntity sign = helper.getBlockEntity(StoreGameTests.SIGN);
        sign.setOwner(owner);
        GoodsShelfBlockEntity shelf = helper.getBlockEntity(StoreGameTests.SHELF);
        // The shelf holds 2 clocks and the rack holds 10 clocks and 4 books, so shelf stock and
        // stored goods can be told apart in every check below.
        shelf.insert(new ItemStack(Items.CLOCK, 2));
        BlockPos at = new BlockPos(8, 2, 8);
        BlockPos pos = helper.absolutePos(at);
        StorageRackBlockEntity rack = rack(helper, at);
        rack.insert(new ItemStack(Items.CLOCK, 10));
        rack.insert(new ItemStack(Items.BOOK, 4));
        Product watch = TestGoods.kind(Items.CLOCK);
        Product book = TestGoods.kind(Items.BOOK);
        // It is detected as storage, never as a shelf.
        ShopScan scan = sign.scanNow();
        StoreGameTests.check(scan.fixtures().storages().contains(pos)
                        && !scan.shelves().contains(pos),
                "the scan lists the rack as storage, not as goods");
        // A stranger's rack is not counted, neither as storage nor as stock.
        rack.setOwner(stranger.getUUID());
        StoreGameTests.check(!sign.scanNow().fixtures().storages().contains(pos)
                        && sign.stored(watch) == 0,
                "a stranger's rack is not the store's");
        rack.setOwner(owner.getUUID());
        StoreGameTests.check(sign.scanNow().fixtures().storages().contains(pos), "the owner's is");
        // What sits there is counted as stored, apart from the shelf stock.
        StoreGameTests.check(sign.stored(watch) == 10 && sign.stock(watch) == 2
                        && sign.stored(book) == 4 && sign.stock(book) == 0,
                "on the shelf and in storage");
        // But it draws no customers ...
        StoreTraffic traffic = StoreTraffic.of(level, sign);
        // Only the clocks on the shelf count: 1 kind and 2 units, with nothing from the 14 units
        // stored.
        StoreGameTests.check(traffic.kinds() == 1 && traffic.stock() == 2,
                "what is in storage draws no customers: " + traffic);
        // ... and does not count for the rating either.
        StoreRating.Facts f = StoreRating.facts(level, sign, sign.scan());
        // stockBlocks is 1, the shelf alone.
        StoreGameTests.check(f.kinds() == 1 && f.stock() == 2 && f.stockBlocks() == 1,
                "and does not count for the rating: " + f);
        // Player-facing: what is in storage is listed too.
        StoreManager.Open open = StoreManager.open(level, helper.absolutePos(ManagerGameTests.MANAGER), sign);
        // Rows are looked up by product, not by index, so the checks do not depend on row order.
        StoreManager.Row w = open.rows().stream().filter(r -> r.product().equals(watch)).findFirst().orElse(null);
        StoreManager.Row b = open.rows().stream().filter(r -> r.product().equals(book)).findFirst().orElse(null);
        // Two rows: clocks with 2 on the shelf and 10 stored, and books, which are listed even
        // though none of them are on a shelf.
        StoreGameTests.check(open.rows().size() == 2 && w != null && w.stock() == 2 && w.stored() == 10,
                "the watch: 2 on the shelf, 10 in storage: " + w);
        StoreGameTests.check(b != null && b.stock() == 0 && b.stored() == 4 && b.market() == 800L,
                "a kind only in storage is listed too: " + b);
        // The view is encoded into a fresh buffer and decoded from that same buffer, whose read
        // index still starts at the beginning, giving a network round trip without sending
        // anything.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
        StoreManager.Open.STREAM_CODEC.encode(buf, open);
        StoreManager.Open back = StoreManager.Open.STREAM_CODEC.decode(buf);
        StoreGameTests.check(back.rows().size() == 2
                        && back.rows().stream().anyMatch(r -> r.product().equals(watch) && r.stock() == 2 && r.stored() == 10)
                        && back.rows().stream().anyMatch(r -> r.product().equals(book) && r.stored() == 4),
                "the same after the trip: " + back.rows());
        helper.succeed();
    }
}
