/*
 * Game tests that check stock rooms on a real server. Each test builds the store from
 * StoreGameTests and a walled room beside it with a stock room sign, then fills racks, chests,
 * dispensers, shelves and barrel fixtures. The tests check the room's status, what it counts and
 * what that is worth, the screen payload after a trip through its stream codec, the switch that
 * only the owner may turn, and refill rounds that move goods from the room's storage into the
 * store's labelled compartments or fixtures. A nested storage adapter registered for dispensers
 * lets a test set each position's owner, or make a position report cards, through static maps that
 * all tests share and that are keyed by absolute position. The store's sign must be scanned before
 * the room's, so that refill knows the shelves to fill.
 */
package com.obnerel.tycoonretail.store;

import com.obnerel.tycoonretail.Config;
import com.obnerel.tycoonretail.api.RetailAPI;
import com.obnerel.tycoonretail.registry.ModBlocks;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The stock room, against a real server: a room counts as a room or cannot count at all; every
 * piece in it is summed, whichever kind of storage holds it; the count shows what its pieces are actually
 * worth today; and the switch answers to nobody but its owner.
 */
@GameTestHolder("tycoonretail")
@PrefixGameTestTemplate(false)
public final class StockRoomGameTests {

    /** The room: x 11-14, z 4-12, y 2-6, with walls at x 14, z 4 and z 12 and the ceiling at y 6;
     *  the door sits in the z 4 wall at x 12. */
    private static final BlockPos ROOM_DOOR = new BlockPos(12, 2, 4);
    /**
     * Stands inside the room on its floor row, next to the west edge, so every scan starts from
     * the room's interior.
     */
    private static final BlockPos ROOM_SIGN = new BlockPos(11, 2, 10);
    /** Inside the room: a rack, a chest and the two halves of a double chest. */
    private static final BlockPos RACK = new BlockPos(13, 2, 6);
    /**
     * The single chest sits two blocks south of the rack on the same row along the east wall.
     */
    private static final BlockPos CHEST = new BlockPos(13, 2, 8);
    /**
     * The two halves lie next to each other along z and are placed with explicit chest types so
     * that they join into one double chest.
     */
    private static final BlockPos DOUBLE_RIGHT = new BlockPos(13, 2, 10);
    private static final BlockPos DOUBLE_LEFT = new BlockPos(13, 2, 11);
    /** The test's own storage. */
    private static final BlockPos TEST_STORAGE = new BlockPos(11, 2, 6);

    /**
     * Holds only static test methods and helpers, so it is never instantiated.
     */
    private StockRoomGameTests() {}

    /** A foreign storage for the test: dispensers whose owner is set here, or positions listed as card
     *  boxes, which report ten thousand cards of each kind instead of their own contents. */
    private static final class DispenserStorage implements RetailAPI.Storage {

        /** The owner of each dispenser position. */
        static final Map<BlockPos, UUID> OWNERS = new ConcurrentHashMap<>();
        /** Positions holding the cards instead of their own contents, with the number of kinds. */
        static final Map<BlockPos, Integer> CARD_BOX = new ConcurrentHashMap<>();
        static final Set<BlockPos> TAKES_BACK = ConcurrentHashMap.newKeySet();

        /**
         * Read and written only inside the synchronized ensure, so the adapter is registered
         * exactly once even if tests run in parallel.
         */
        private static boolean registered;

        /** Registers the storage once per process. */
        static synchronized void ensure() {
            // TestGoods.ensure runs on every call, not only the first, so each test that comes
            // through here has the test goods in place.
            TestGoods.ensure();
            if (!registered) {
                registered = true;
                // From here on every dispenser in any test is read through this adapter, which is
                // why its maps are keyed by absolute position.
                RetailAPI.registerStorage(BlockEntityType.DISPENSER, new DispenserStorage());
            }
        }

        @Override
        public List<ItemStack> goods(BlockEntity be) {
            List<ItemStack> out = new ArrayList<>();
            // A card box ignores its slots completely: for cards = 260 it reports 260 stacks,
            // cards 1 to 260, of 10000 pieces each.
            Integer cards = CARD_BOX.get(be.getBlockPos());
            if (cards != null) {
                for (int n = 1; n <= cards; n++) {
                    out.add(TestGoods.card(n, 10000));
                }
                return out;
            }
            // The cast holds because the adapter is only registered for the dispenser block entity
            // type.
            Container c = (Container) be;
            for (int i = 0; i < c.getContainerSize(); i++) {
                if (!c.getItem(i).isEmpty()) {
                    out.add(c.getItem(i));
                }
            }
            return out;
        }

        @Override
        public ItemStack take(BlockEntity be, ItemStack like, int count) {
            Container c = (Container) be;
            // With count 0 or less the loop never runs and the method returns the empty stack
            // without touching any slot.
            for (int i = 0; i < c.getContainerSize() && count > 0; i++) {
                if (ItemStack.isSameItemSameComponents(c.getItem(i), like)) {
                    // Removes one piece from the first matching slot, whatever count asks for, so
                    // a caller wanting five pieces must ask five times; matching needs the same
                    // item and the same components, so a plain request never takes a marked stack.
                    return c.removeItem(i, 1);
                }
            }
            return ItemStack.EMPTY;
        }

        @Override
        public @Nullable UUID owner(BlockEntity be) {
            // Positions with no entry have no owner, and such a dispenser is not the room owner's
            // storage.
            return OWNERS.get(be.getBlockPos());
        }
    }

    /**
     * Builds the full test setup and returns the room's sign, already owned by owner; the store's
     * sign and shelf get the same owner, so the store and the room belong to one player.
     */
    private static StockRoomSignBlockEntity build(GameTestHelper helper, ServerPlayer owner) {
        DispenserStorage.ensure();
        StoreGameTests.buildStore(helper);
        ((ShopSignBlockEntity) helper.getBlockEntity(StoreGameTests.SIGN)).setOwner(owner);
        ((GoodsShelfBlockEntity) helper.getBlockEntity(StoreGameTests.SHELF)).setOwner(owner.getUUID());
        // buildRoom fills the z 4 wall solidly, so the door must come after it and replaces the
        // wall block at ROOM_DOOR.
        buildRoom(helper);
        StoreGameTests.door(helper, ROOM_DOOR);
        // Placed through setBlock rather than by a player, so setPlacedBy never runs and the owner
        // has to be set by hand below.
        helper.setBlock(ROOM_SIGN, ModBlocks.STOCK_ROOM_SIGN.get().defaultBlockState());
        StockRoomSignBlockEntity room = helper.getBlockEntity(ROOM_SIGN);
        StoreGameTests.check(room != null, "no stock room sign block entity");
        room.setOwner(owner);
        return room;
    }

    /**
     * Rebuilds the box x 11-14, z 4-12, y 2-6: solid blocks on its walls and ceiling, air
     * everywhere else, which also clears anything an earlier placement left inside.
     */
    private static void buildRoom(GameTestHelper helper) {
        for (int x = 11; x <= 14; x++) {
            for (int z = 4; z <= 12; z++) {
                for (int y = 2; y <= 6; y++) {
                    // No wall is placed at x 11 or below y 2; only the east side, the two z ends
                    // and the ceiling are built here.
                    boolean wall = x == 14 || z == 4 || z == 12 || y == 6;
                    helper.setBlock(x, y, z, wall ? Blocks.STONE_BRICKS.defaultBlockState()
                            : Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    /**
     * Places a fresh rack at a relative position and returns its block entity, with no owner set.
     */
    private static StorageRackBlockEntity rack(GameTestHelper helper, BlockPos pos) {
        helper.setBlock(pos, ModBlocks.STORAGE_RACK.get().defaultBlockState());
        return helper.getBlockEntity(pos);
    }

    /**
     * Every chest faces west; the type decides whether it stands alone or becomes one half of a
     * double chest.
     */
    private static ChestBlockEntity chest(GameTestHelper helper, BlockPos pos, ChestType type) {
        helper.setBlock(pos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.WEST)
                .setValue(ChestBlock.TYPE, type));
        return helper.getBlockEntity(pos);
    }

    private static DispenserBlockEntity dispenser(GameTestHelper helper, BlockPos pos) {
        helper.setBlock(pos, Blocks.DISPENSER.defaultBlockState());
        return helper.getBlockEntity(pos);
    }

    private static void standAt(GameTestHelper helper, ServerPlayer player, BlockPos pos) {
        // setPos takes world coordinates, so the relative position is turned into an absolute one
        // first; the player stands on the bottom centre of that block.
        Vec3 at = Vec3.atBottomCenterOf(helper.absolutePos(pos));
        player.setPos(at.x, at.y, at.z);
    }

    /**
     * Counts the pieces of one item across several holders, whatever their components, so marked
     * and plain watches add up together; e.g. 2 on the shelf, 10 in the rack and 60 in the chest
     * give 72.
     */
    private static int pieces(Item item, Object... holders) {
        int n = 0;
        for (Object h : holders) {
            // Compartment block entities and racks are read through their inner container; any
            // other holder must be a Container itself, or the cast throws a ClassCastException.
            Container c = h instanceof CompartmentBlockEntity s ? s.container()
                    : h instanceof StorageRackBlockEntity r ? r.container() : (Container) h;
            for (int i = 0; i < c.getContainerSize(); i++) {
                if (c.getItem(i).is(item)) {
                    n += c.getItem(i).getCount();
                }
            }
        }
        return n;
    }

    @GameTest(template = "gametest_platform")
    public static void compartmentsKeepTheirLabel(GameTestHelper helper) {
        // Needs only the store's shelf, not the room, so it only makes sure the test goods exist.
        TestGoods.ensure();
        ServerLevel level = helper.getLevel();
        GoodsShelfBlockEntity shelf = StoreGameTests.shelf(helper, StoreGameTests.SHELF);
        ServerPlayer owner = StoreGameTests.player(helper, "label_owner");
        ServerPlayer stranger = StoreGameTests.player(helper, "label_stranger");
        shelf.setOwner(owner.getUUID());
        Product bread = TestGoods.kind(Items.BREAD);
        Product watch = TestGoods.kind(Items.CLOCK);
        // A new compartment has no label, no sample and a capacity of 0, so nothing has yet
        // claimed it.
        StoreGameTests.check(shelf.label(0) == null && shelf.labelSample(0).isEmpty() && shelf.capacity(0) == 0,
                "a new compartment has no label");
        // Two loaves go into compartment 0 and label it; the sample holds a single piece whatever
        // the amount inserted.
        shelf.insert(new ItemStack(Items.BREAD, 2));
        StoreGameTests.check(bread.equals(shelf.label(0)) && shelf.labelSample(0).is(Items.BREAD)
                && shelf.labelSample(0).getCount() == 1 && shelf.label(1) == null,
                "the first piece labels its compartment");
        // Two takes empty the compartment after the two loaves.
        StoreGameTests.check(shelf.takeOne(bread).is(Items.BREAD) && shelf.takeOne(bread).is(Items.BREAD)
                && shelf.item(0).isEmpty(), "sold out");
        // The label survives the emptying, and with it a capacity of 64.
        StoreGameTests.check(bread.equals(shelf.label(0)) && shelf.capacity(0) == 64,
                "an empty compartment keeps its label");
        // clearLabel on compartment 1 fails because it has no label to clear; an unlabelled
        // compartment accepts the clock but not the junk.
        StoreGameTests.check(!shelf.clearLabel(1) && shelf.fits(0, new ItemStack(Items.BREAD))
                && !shelf.fits(0, new ItemStack(Items.CLOCK)) && shelf.fits(1, new ItemStack(Items.CLOCK))
                && !shelf.fits(1, TestGoods.junk()), "only its kind fits");
        // Three clocks skip the empty compartment 0, which is still labelled bread, and go to
        // compartment 1, which they label.
        StoreGameTests.check(shelf.insert(new ItemStack(Items.CLOCK, 3)) == 3 && shelf.item(0).isEmpty()
                && shelf.item(1).is(Items.CLOCK) && watch.equals(shelf.label(1)),
                "another kind takes a free compartment, not the labelled one");
        // insertInto refuses a clock in bread's compartment and returns 0; five loaves then return
        // to compartment 0.
        StoreGameTests.check(shelf.insertInto(0, new ItemStack(Items.CLOCK)) == 0
                && shelf.insert(new ItemStack(Items.BREAD, 5)) == 5 && shelf.item(0).getCount() == 5,
                "bread comes back into its own compartment");
        StoreGameTests.check(!shelf.clearLabel(0), "a compartment with goods keeps its label");
        shelf.takeOne(watch); shelf.takeOne(watch); shelf.takeOne(watch); // compartment 1 is empty again

        // Window id 1; slot n of this menu is compartment n of the shelf.
        GoodsShelfMenu menu = new GoodsShelfMenu(1, owner.getInventory(), shelf);
        StoreGameTests.check(!menu.getSlot(1).mayPlace(new ItemStack(Items.BREAD)) // empty, but still watches'
                && menu.getSlot(1).mayPlace(new ItemStack(Items.CLOCK))
                && menu.getSlot(2).mayPlace(new ItemStack(Items.BREAD)) // unlabelled accepts anything
                && menu.labelSample(1).is(Items.CLOCK) && menu.labelSample(2).isEmpty(),
                "the menu's slots follow the labels");
        menu.clicked(1, 0, ClickType.PICKUP, stranger); // an empty compartment, but not for a stranger
        StoreGameTests.check(watch.equals(shelf.label(1)), "a stranger's click frees nothing");
        menu.clicked(0, 0, ClickType.PICKUP, owner); // goods mean pick up, never free
        StoreGameTests.check(bread.equals(shelf.label(0)) && menu.getCarried().is(Items.BREAD),
                "a click on goods picks them up as ever");
        // Empties the cursor and puts bread back into compartment 0, so the owner's next click
        // lands on a truly empty compartment with nothing carried.
        menu.setCarried(ItemStack.EMPTY);
        shelf.insert(new ItemStack(Items.BREAD, 5)); // bread back into compartment 0
        menu.clicked(1, 0, ClickType.PICKUP, owner);
        StoreGameTests.check(shelf.label(1) == null && shelf.labelSample(1).isEmpty(),
                "the owner's click on the empty compartment frees it");

        // Four apples take compartment 1, the first free one now; taking one leaves three there,
        // so the label stays apples.
        shelf.insert(new ItemStack(Items.APPLE, 4));
        shelf.takeOne(TestGoods.kind(Items.APPLE)); // compartment 1 is now labelled apples
        // Compartment 2 is unlabelled and, per the comment below, is not written to Labels.
        CompoundTag tag = shelf.saveWithFullMetadata(level.registryAccess());
        // Two entries are expected, bread and apples; compartment 2 has no label and is not listed.
        StoreGameTests.check(tag.getList("Labels", Tag.TAG_COMPOUND).size() == 2, "saved as Labels: " + tag.get("Labels"));
        // A second shelf two blocks south receives the saved tag, so the load is checked on an
        // entity with no state of its own.
        GoodsShelfBlockEntity again = StoreGameTests.shelf(helper, StoreGameTests.SHELF.south(2));
        again.loadWithComponents(tag, level.registryAccess());
        StoreGameTests.check(bread.equals(again.label(0)) && TestGoods.kind(Items.APPLE).equals(again.label(1))
                && again.label(2) == null && again.labelSample(1).is(Items.APPLE),
                "labels loaded: " + again.label(0) + ", " + again.label(1));
        StoreGameTests.check(shelf.getUpdateTag(level.registryAccess()).contains("Labels"),
                "the client learns the labels");

        // Without the Labels list each compartment takes its label from what it holds: bread in 0,
        // three apples in 1, nothing in 2.
        CompoundTag old = tag.copy();
        old.remove("Labels");
        again.loadWithComponents(old, level.registryAccess());
        StoreGameTests.check(bread.equals(again.label(0)) && TestGoods.kind(Items.APPLE).equals(again.label(1))
                && again.label(2) == null,
                "an old compartment takes its content as its label");
        helper.succeed();
    }

    @GameTest(template = "gametest_platform")
    public static void stockRoomNeedsARoomAndStorage(GameTestHelper helper) {
        // Registers the dispenser adapter as well, although this test uses no dispenser.
        DispenserStorage.ensure();
        ServerLevel level = helper.getLevel();
        ServerPlayer owner = StoreGameTests.player(helper, "room_owner");
        ServerPlayer stranger = StoreGameTests.player(helper, "room_stranger");
        StoreGameTests.buildStore(helper);
        buildRoom(helper);
        helper.setBlock(ROOM_SIGN, ModBlocks.STOCK_ROOM_SIGN.get().defaultBlockState());
        BlockPos pos = helper.absolutePos(ROOM_SIGN);
        // Calls setPlacedBy as a real placement would, so the owner and the owner's name come from
        // the player, not from setOwner.
        level.getBlockState(pos).getBlock().setPlacedBy(level, pos, level.getBlockState(pos), owner, ItemStack.EMPTY);
        StockRoomSignBlockEntity room = helper.getBlockEntity(ROOM_SIGN);
        StoreGameTests.check(owner.getUUID().equals(room.owner()) && room.ownerName().equals("room_owner")
                && room.mayManage(owner) && !room.mayManage(stranger) && room.refill(),
                "whoever places it owns it; the switch starts on");
        // Breaking is decided by OwnerProtection on the block's position, not by the sign's own
        // methods.
        StoreGameTests.check(!OwnerProtection.mayBreak(level, pos, stranger) && OwnerProtection.mayBreak(level, pos, owner),
                "only the owner breaks it");

        // The walls are whole but there is no door yet, which the sign reports as NO_ROOM with a
        // value of 0.
        room.scanNow();
        StoreGameTests.check(room.status() == StockRoom.Status.NO_ROOM && room.value() == 0L,
                "a room without a door is no stock room: " + room.status());
        // With the door the room is closed; it counts 83 blocks but holds no storage yet, so the
        // status is NO_STORAGE.
        StoreGameTests.door(helper, ROOM_DOOR);
        room.scanNow();
        StoreGameTests.check(room.status() == StockRoom.Status.NO_STORAGE && room.scan().size() == 83,
                "a closed room, nothing to store in: " + room.status() + ", " + room.scan().size() + " blocks");
        // An empty rack is enough to make the room OK; its value is still 0.
        StorageRackBlockEntity rack = rack(helper, RACK);
        room.scanNow();
        StoreGameTests.check(room.status() == StockRoom.Status.OK && room.value() == 0L, "with a rack it is a stock room: " + room.status());
        // Two watches are worth 8000, so a watch counts as 4000, the figure the later tests build
        // on.
        rack.insert(new ItemStack(Items.CLOCK, 2));
        room.scanNow();
        StoreGameTests.check(room.value() == 8000L, "and counts what is in it: " + room.value());

        // Without the door the room is open again.
        helper.setBlock(ROOM_DOOR, Blocks.AIR.defaultBlockState());
        // Both blocks are cleared, the one at ROOM_DOOR and the one above it, so no part of the
        // door remains.
        helper.setBlock(ROOM_DOOR.above(), Blocks.AIR.defaultBlockState());
        // A fresh scan checked with the static StockRoom methods, leaving the sign's own stored
        // scan untouched.
        ShopScan leaky = ShopScan.scan(level, pos, 300, 48);
        StoreGameTests.check(StockRoom.status(level, leaky) == StockRoom.Status.NO_ROOM
                && StockRoom.contents(level, leaky).total() == 0L, "a hole in the wall: no stock room, nothing counted");

        // A wall sign drops when its wall goes.
        BlockPos wallSign = new BlockPos(13, 3, 11);
        helper.setBlock(wallSign, ModBlocks.STOCK_ROOM_SIGN.get().defaultBlockState()
                .setValue(StockRoomSignBlock.FACING, Direction.NORTH).setValue(StockRoomSignBlock.WALL, true));
        StoreGameTests.check(helper.getBlockState(wallSign).is(ModBlocks.STOCK_ROOM_SIGN.get()), "hangs on the south wall");
        // Removes exactly the wall block the sign hangs on.
        helper.setBlock(13, 3, 12, Blocks.AIR.defaultBlockState());
        StoreGameTests.check(helper.getBlockState(wallSign).isAir(), "and falls off with it");
        // Removes the dropped sign item so that no item entity stays in the world after the test.
        for (ItemEntity e : level.getEntitiesOfClass(ItemEntity.class,
                new AABB(helper.absolutePos(wallSign)).inflate(2.0))) {
            e.discard();
        }
        helper.succeed();
    }

    @GameTest(template = "gametest_platform")
    public static void valueIsTheSumOverAllStorage(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer owner = StoreGameTests.player(helper, "value_owner");
        ServerPlayer stranger = StoreGameTests.player(helper, "value_stranger");
        // The room comes with the store and its owner; everything placed below sits at positions
        // inside the room's interior.
        StockRoomSignBlockEntity room = build(helper, owner);

        // In the room: the owner's rack, a single chest, both halves of a double chest and the owner's test
        // storage; besides them a shelf, a barrel fixture, a stranger's rack and a stranger's dispenser.
        StorageRackBlockEntity rack = rack(helper, RACK);
        // An owned rack counts; the stranger's rack at (13, 2, 5) further down is in the room too
        // but must stay out of the count.
        rack.setOwner(owner.getUUID());
        rack.insert(new ItemStack(Items.CLOCK, 10));
        ChestBlockEntity chest = chest(helper, CHEST, ChestType.SINGLE);
        chest.setItem(0, new ItemStack(Items.BREAD, 20));
        // Three pieces of junk: they count as other pieces and add nothing to the value.
        chest.setItem(5, TestGoods.junk().copyWithCount(3));
        ChestBlockEntity right = chest(helper, DOUBLE_RIGHT, ChestType.RIGHT);
        ChestBlockEntity left = chest(helper, DOUBLE_LEFT, ChestType.LEFT);
        StoreGameTests.check(helper.getBlockState(DOUBLE_LEFT).getValue(ChestBlock.TYPE) == ChestType.LEFT
                && helper.getBlockState(DOUBLE_RIGHT).getValue(ChestBlock.TYPE) == ChestType.RIGHT, "a double chest");
        left.setItem(0, new ItemStack(Items.EMERALD, 5)); // both halves: ten emeralds lie in there
        right.setItem(0, new ItemStack(Items.EMERALD, 5));
        right.setItem(1, new ItemStack(Items.PAPER, 64));
        DispenserBlockEntity mine = dispenser(helper, TEST_STORAGE);
        mine.setItem(0, new ItemStack(Items.DIAMOND, 2));
        // The adapter looks owners up by absolute position, hence absolutePos here.
        DispenserStorage.OWNERS.put(helper.absolutePos(TEST_STORAGE), owner.getUUID());
        DispenserBlockEntity theirs = dispenser(helper, TEST_STORAGE.south());
        theirs.setItem(0, new ItemStack(Items.DIAMOND, 50)); // in the room, but not mine
        DispenserStorage.OWNERS.put(helper.absolutePos(TEST_STORAGE.south()), stranger.getUUID());
        // A shelf and a barrel fixture inside the room, with nine watches each; neither counts as
        // stock room storage.
        GoodsShelfBlockEntity shelf = StoreGameTests.shelf(helper, new BlockPos(11, 2, 8));
        shelf.insert(new ItemStack(Items.CLOCK, 9));
        BarrelBlockEntity barrel = FixtureGameTests.barrel(helper, new BlockPos(11, 2, 5));
        barrel.setItem(0, new ItemStack(Items.CLOCK, 9));
        StorageRackBlockEntity foreign = rack(helper, new BlockPos(13, 2, 5));
        foreign.setOwner(stranger.getUUID());
        foreign.insert(new ItemStack(Items.CLOCK, 9));

        // Only the owner's rack is listed among storages, and the stranger's dispenser is left out
        // of the containers.
        ShopScan scan = room.scanNow();
        StoreGameTests.check(room.status() == StockRoom.Status.OK, "the room: " + room.status() + " / " + scan.status());
        StoreGameTests.check(scan.fixtures().storages().equals(List.of(helper.absolutePos(RACK))),
                "the owner's rack only: " + scan.fixtures().storages());
        // Four containers: the single chest, both double chest halves and the owner's dispenser.
        StoreGameTests.check(scan.fixtures().containers().size() == 4
                        && !scan.fixtures().containers().contains(helper.absolutePos(TEST_STORAGE.south())),
                "chest, both halves of the double chest and my test storage: " + scan.fixtures().containers());
        // Reads what the scan found: 10 + 20 + 3 + 10 + 64 + 2 = 109 pieces, of which 3 are junk,
        // which leaves a total of 106.
        StockRoom.Contents contents = StockRoom.contents(level, scan);
        // Rack 10 watches + chest [20 bread, 3 junk] + double chest [10 emeralds, 64 paper] + my dispenser 2 diamonds.
        long expected = 227200L;
        // Four blocks, because the double chest's two halves count as one block; five kinds:
        // watches, bread, emeralds, paper and diamonds.
        StoreGameTests.check(contents.blocks() == 4 && contents.other() == 3L && contents.total() == 106L && contents.pieces().size() == 5,
                "four storage blocks (the double chest is one), 106 pieces of five kinds, three pieces of junk: "
                        + contents);
        StoreGameTests.check(contents.pieces().get(TestGoods.kind(Items.EMERALD)) == 10L,
                "both halves of the double chest count, once each");
        // The 10 watches give 40000 and the 2 diamonds 160000, as the first row below shows;
        // bread, emeralds and paper make up the remaining 27200.
        StoreGameTests.check(contents.value(level) == expected && room.value() == expected && expected == 227_200L,
                "the value today: " + room.value());

        // The screen shows the same number, with a row per kind; junk has no row.
        StockRoom.Open open = StockRoom.open(level, room);
        StoreGameTests.check(open.roomStatus() == StockRoom.Status.OK && open.value() == expected && open.pieces() == 106L
                        && open.kinds() == 5 && open.blocks() == 4 && open.other() == 3L && open.refill()
                        && open.refilled() == 0,
                "the screen's numbers: " + open);
        // The room is tied to the store whose sign sits at StoreGameTests.SIGN.
        StoreGameTests.check(open.hasShop() && open.shop().equals(helper.absolutePos(StoreGameTests.SIGN)),
                "the store it belongs to: " + open.shop());
        // The rows are sorted by value: diamonds at 160000 come first, the second row has ten
        // pieces and paper is last; with five kinds and five rows nothing is folded into
        // moreKinds.
        StoreGameTests.check(open.rows().size() == 5 && open.rows().get(0).name().getString().equals("Test diamond")
                        && open.rows().get(0).value() == 160_000L && open.rows().get(0).category().equals("valuables")
                        && open.rows().get(1).pieces() == 10L && open.rows().get(4).name().getString().equals("Test paper")
                        && open.moreKinds() == 0 && open.moreValue() == 0L,
                "the list, dearest first: " + open.rows());
        // Encodes and decodes on a buffer bound to the level's registries, then compares every
        // field and row.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
        StockRoom.Open.STREAM_CODEC.encode(buf, open);
        StockRoom.Open back = StockRoom.Open.STREAM_CODEC.decode(buf);
        StoreGameTests.check(back.pos().equals(open.pos()) && back.status() == open.status() && back.value() == expected
                        && back.pieces() == 106L && back.kinds() == 5 && back.blocks() == 4 && back.other() == 3L
                        && back.refill() && back.hasShop() && back.shop().equals(open.shop()) && back.refilled() == 0
                        && back.rows().size() == 5,
                "the same after the trip: " + back);
        for (int i = 0; i < 5; i++) {
            StoreGameTests.check(back.rows().get(i).name().getString().equals(open.rows().get(i).name().getString())
                            && back.rows().get(i).pieces() == open.rows().get(i).pieces()
                            && back.rows().get(i).value() == open.rows().get(i).value()
                            && back.rows().get(i).category().equals(open.rows().get(i).category()),
                    "row " + i + " after the trip");
        }
        // The update tag sends the value, the switch and the status as its ordinal.
        CompoundTag client = room.getUpdateTag(level.registryAccess());
        StoreGameTests.check(client.getLong("Value") == expected && client.getBoolean("Refill")
                        && client.getInt("Status") == StockRoom.Status.OK.ordinal(),
                "the board's numbers go to the client: " + client);

        // The store counts its stock room as storage; a stranger's stock room counts nowhere.
        ShopSignBlockEntity shop = helper.getBlockEntity(StoreGameTests.SIGN);
        // The store's scan counts the owner's stock room: 10 watches from the rack, 2 diamonds and
        // 10 emeralds; the stranger's 50 diamonds and the watches on the shelf, in the barrel and
        // in the foreign rack are not counted.
        shop.scanNow();
        StoreGameTests.check(shop.stored(TestGoods.kind(Items.CLOCK)) == 10 && shop.stored(TestGoods.kind(Items.DIAMOND)) == 2
                        && shop.stored(TestGoods.kind(Items.EMERALD)) == 10,
                "the store counts its stock room as storage");
        // A rack in the store itself at (8, 2, 8) with four watches.
        StorageRackBlockEntity inStore = rack(helper, new BlockPos(8, 2, 8));
        inStore.insert(new ItemStack(Items.CLOCK, 4)); // the store's own rack
        shop.scanNow();
        // The manager screen shows 14 watches stored, 4 in the store and 10 in the room, and none
        // in stock.
        StoreManager.Open manager = StoreManager.open(level, helper.absolutePos(StoreGameTests.SIGN), shop);
        StoreGameTests.check(manager.rows().stream().anyMatch(r -> r.product().equals(TestGoods.kind(Items.CLOCK))
                        && r.stored() == 14 && r.stock() == 0),
                "rack in the store plus stock room: " + manager.rows());
        // No new scan follows; handing the room to the stranger is enough for the store to count
        // only its own 4 watches.
        room.setOwner(stranger);
        StoreGameTests.check(shop.stored(TestGoods.kind(Items.CLOCK)) == 4, "a stranger's stock room is not this store's storage");
        helper.succeed();
    }

    @GameTest(template = "gametest_platform")
    public static void hugeStorageIsCountedInFullAndListedShort(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer owner = StoreGameTests.player(helper, "cards_owner");
        StockRoomSignBlockEntity room = build(helper, owner);
        // The dispenser's own slots stay empty; the card box entry alone decides what it reports.
        dispenser(helper, TEST_STORAGE); // 260 kinds of 10000 cards each
        int kinds = 260;
        DispenserStorage.CARD_BOX.put(helper.absolutePos(TEST_STORAGE), kinds);
        long expected = 0L;
        long top = 0L;
        // Sums the value of all 260 kinds; top sums cards 61 to 260, the 200 that the checks below
        // treat as the dearest.
        for (int n = 1; n <= kinds; n++) {
            expected += 10_000L * TestGoods.cardPrice(n);
            if (n > kinds - 200) {
                top += 10_000L * TestGoods.cardPrice(n);
            }
        }

        // 260 kinds of 10000 cards are 2.6 million pieces, and the value is summed over all of
        // them.
        room.scanNow();
        StoreGameTests.check(room.status() == StockRoom.Status.OK && room.value() == expected,
                "the value of 2.6 million cards: " + room.value());
        StockRoom.Open open = StockRoom.open(level, room);
        StoreGameTests.check(open.pieces() == 10_000L * kinds && open.kinds() == kinds && open.value() == expected,
                "counted in full: " + open.pieces());
        // The list is cut at 200 rows, and the first row is card 260.
        StoreGameTests.check(open.rows().size() == 200 && open.rows().get(0).pieces() == 10_000L
                        && open.rows().get(0).value() == 10_000L * TestGoods.cardPrice(kinds),
                "the list carries the dearest 200");
        // Sixty kinds fall off the list, and their value comes as one sum.
        StoreGameTests.check(open.moreKinds() == kinds - 200 && open.moreValue() == expected - top,
                "and one sum for the rest: " + open.moreKinds() + " kinds, " + open.moreValue());
        // The 200 rows and the totals must survive the stream codec as well.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
        StockRoom.Open.STREAM_CODEC.encode(buf, open);
        StockRoom.Open back = StockRoom.Open.STREAM_CODEC.decode(buf);
        StoreGameTests.check(back.rows().size() == 200 && back.pieces() == open.pieces()
                && back.moreValue() == open.moreValue(), "over the wire");

        // Sums and products stop at Long.MAX_VALUE instead of overflowing.
        StoreGameTests.check(StockRoom.add(Long.MAX_VALUE, 5L) == Long.MAX_VALUE
                && StockRoom.times(Long.MAX_VALUE / 2, 3L) == Long.MAX_VALUE && StockRoom.times(4L, 5L) == 20L,
                "sums stop at the top instead of running over");
        helper.succeed();
    }

    @GameTest(template = "gametest_platform")
    public static void onlyTheOwnerTurnsTheSwitch(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer owner = StoreGameTests.player(helper, "switch_owner");
        ServerPlayer stranger = StoreGameTests.player(helper, "switch_stranger");
        StockRoomSignBlockEntity room = build(helper, owner);
        BlockPos pos = helper.absolutePos(ROOM_SIGN);

        // The switch packet carries only the sign's position and the wanted setting.
        StockRoom.Switch off = new StockRoom.Switch(pos, false);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
        StockRoom.Switch.STREAM_CODEC.encode(buf, off);
        StoreGameTests.check(StockRoom.Switch.STREAM_CODEC.decode(buf).equals(off), "the switch over the wire");

        // Stands one block north of the sign, within reach but not the owner.
        standAt(helper, stranger, ROOM_SIGN.north());
        StoreGameTests.check(!StockRoom.apply(stranger, off) && room.refill(), "a stranger does not turn it");
        // The sign's absolute position plus 20 on z, which puts the owner 20 blocks south of it.
        Vec3 far = Vec3.atBottomCenterOf(pos).add(0.0, 0.0, 20.0);
        owner.setPos(far.x, far.y, far.z);
        StoreGameTests.check(!StockRoom.apply(owner, off) && room.refill(), "nor the owner from 20 blocks away");
        standAt(helper, owner, ROOM_SIGN.north());
        // The owner is at the sign, but the packet names the store's sign, which is not a stock
        // room sign, so apply refuses it.
        StoreGameTests.check(!StockRoom.apply(owner, new StockRoom.Switch(helper.absolutePos(StoreGameTests.SIGN), false))
                && room.refill(), "nor through another block");
        // Only the owner, standing close to the sign and naming its position, turns it off.
        StoreGameTests.check(StockRoom.apply(owner, off) && !room.refill(), "the owner at the sign does");

        // saveCustomOnly writes Refill, Owner and OwnerName.
        CompoundTag saved = room.saveCustomOnly(level.registryAccess());
        StoreGameTests.check(saved.contains("Refill") && !saved.getBoolean("Refill") && saved.hasUUID("Owner")
                        && saved.getString("OwnerName").equals("switch_owner"),
                "saved as Refill, Owner, OwnerName: " + saved);
        // Turned on again first, so that loading the saved tag has to switch it off.
        StoreGameTests.check(StockRoom.apply(owner, new StockRoom.Switch(pos, true)) && room.refill(), "and on again");
        room.loadCustomOnly(saved, level.registryAccess());
        StoreGameTests.check(!room.refill() && owner.getUUID().equals(room.owner()), "loaded: off");
        // A tag without the Refill key loads as switched on.
        CompoundTag old = saved.copy();
        old.remove("Refill");
        room.loadCustomOnly(old, level.registryAccess());
        StoreGameTests.check(room.refill(), "a sign without the switch is on");
        helper.succeed();
    }

    @GameTest(template = "gametest_platform")
    public static void refillFillsLabelledCompartments(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer owner = StoreGameTests.player(helper, "refill_owner");
        StockRoomSignBlockEntity room = build(helper, owner);
        GoodsShelfBlockEntity shelf = helper.getBlockEntity(StoreGameTests.SHELF);

        // Compartment 0 gets two watches, which label it and leave room for 62 more.
        shelf.insert(new ItemStack(Items.CLOCK, 2)); // compartment 0: labelled, room for 62 more
        // Inserting one loaf and taking it out again leaves compartment 1 labelled bread but
        // empty.
        shelf.insert(new ItemStack(Items.BREAD, 1));
        shelf.takeOne(TestGoods.kind(Items.BREAD)); // compartment 1: labelled bread, empty
        // compartment 2 stays free and unlabelled
        shelf.insertInto(3, new ItemStack(Items.APPLE, 64)); // compartment 3: full of apples
        // Storage holds 70 watches, 30 loaves, 7 apples and one piece of junk.
        StorageRackBlockEntity rack = rack(helper, RACK);
        rack.setOwner(owner.getUUID());
        rack.insert(new ItemStack(Items.CLOCK, 10));
        ChestBlockEntity chest = chest(helper, CHEST, ChestType.SINGLE);
        chest.setItem(0, new ItemStack(Items.BREAD, 30));
        chest.setItem(1, new ItemStack(Items.CLOCK, 60));
        chest.setItem(2, new ItemStack(Items.APPLE, 7)); // the apples' compartment is full — no place for them
        chest.setItem(3, TestGoods.junk()); // junk: no compartment takes it

        ShopSignBlockEntity shop = helper.getBlockEntity(StoreGameTests.SIGN);
        // The store is scanned first, so the room's refill knows the store's shelves.
        shop.scanNow();
        room.scanNow();
        long before = room.value();
        // 70 watches at 4000 make 280000; the 30 loaves and 7 apples make up the other 6700.
        StoreGameTests.check(room.status() == StockRoom.Status.OK && before == 286700L,
                "the stock room before: " + before);
        // The checks of the first round hold only for a limit from 10 to 62: the rack's 10 watches
        // must all leave, and compartment 0 has room for 62.
        int limit = Config.REFILL_PER_ROUND.get();

        // Switched off, nothing moves.
        room.setRefill(false);
        // With the switch off a round moves nothing; the shelf's 66 pieces are the 2 watches and
        // the 64 apples.
        StoreGameTests.check(room.round(level) == 0 && shelf.count() == 66 && rack.count() == 10
                        && pieces(Items.CLOCK, chest) == 60,
                "switched off, nothing moves");
        // The store is closed, yet the rounds below still fill its shelves.
        room.setRefill(true);
        StoreGameTests.check(!shop.isOpen(), "the store is closed - the shelves are refilled all the same");

        // The first round moves only watches; the rack is emptied first and the rest comes from
        // the chest: for a limit of 16, 10 pieces from the rack and 6 from the chest.
        int first = room.round(level);
        StoreGameTests.check(first == limit && shelf.item(0).getCount() == 2 + limit, "one round moves exactly the limit: " + first);
        StoreGameTests.check(rack.count() == 0 && pieces(Items.CLOCK, chest) == 60 - (limit - 10), "first the rack, then the chest");
        // 2 + 10 + 60 = 72 watches, wherever they now lie.
        StoreGameTests.check(pieces(Items.CLOCK, shelf, rack, chest) == 72, "no watch lost, none doubled");
        // Only watches moved, at 4000 each, so the value falls by limit × 4000.
        StoreGameTests.check(room.value() == before - limit * 4000L && room.refilledToday(level) == limit,
                "the room's value fell by what left: " + room.value());
        int moved = first;
        // Repeats rounds until one moves nothing, at most 20 more; after each round every piece
        // must still be somewhere.
        for (int i = 0; i < 20; i++) {
            int n = room.round(level);
            StoreGameTests.check(n <= limit, "never more than the limit a round");
            StoreGameTests.check(pieces(Items.CLOCK, shelf, rack, chest) == 72 && pieces(Items.BREAD, shelf, chest) == 30
                            && pieces(Items.APPLE, shelf, chest) == 71,
                    "nothing lost, nothing doubled in round " + i);
            moved += n;
            if (n == 0) {
                break;
            }
        }
        // 62 watches fill compartment 0 up to 64, and 30 loaves go into bread's empty compartment:
        // 92 in all.
        StoreGameTests.check(moved == 92 && room.refilledToday(level) == moved, "62 watches and 30 loaves moved: " + moved);
        StoreGameTests.check(shelf.item(0).is(Items.CLOCK) && shelf.item(0).getCount() == 64, "the watches' compartment is full");
        StoreGameTests.check(shelf.item(1).is(Items.BREAD) && shelf.item(1).getCount() == 30, "the empty labelled compartment got its bread");
        StoreGameTests.check(shelf.item(2).isEmpty() && shelf.label(2) == null, "a compartment without a label stays empty");
        // The apples' compartment is full, so the chest keeps its 7 apples.
        StoreGameTests.check(shelf.item(3).getCount() == 64 && pieces(Items.APPLE, chest) == 7, "a full compartment takes nothing");
        // 72 − 64 = 8 watches stay in the chest, and the junk stays in slot 3.
        StoreGameTests.check(pieces(Items.CLOCK, chest) == 8 && pieces(Items.BREAD, chest) == 0
                && chest.getItem(3).getCount() == 1, "what is left in the chest");
        // 32700 is the 8 watches left at 4000, that is 32000, plus the seven apples.
        StoreGameTests.check(room.value() == 32700L, "and what it is worth: " + room.value());
        // The day's count of moved pieces is saved under Refilled.
        StoreGameTests.check(room.saveCustomOnly(level.registryAccess()).getInt("Refilled") == moved,
                "the day's counter is saved");
        // Sold out and the label cleared: no label, no refill.
        for (int i = 0; i < 30; i++) {
            shelf.takeOne(TestGoods.kind(Items.BREAD));
        }
        chest.setItem(0, new ItemStack(Items.BREAD, 10));
        StoreGameTests.check(shelf.clearLabel(1) && room.round(level) == 0 && shelf.item(1).isEmpty(),
                "no label, no refill");
        helper.succeed();
    }

    @GameTest(template = "gametest_platform")
    public static void refillFillsAForeignFixture(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer owner = StoreGameTests.player(helper, "fixture_refill_owner");
        StockRoomSignBlockEntity room = build(helper, owner);

        // The barrel stands in the store, not in the room, so it is a fixture to be filled.
        BlockPos at = new BlockPos(8, 2, 8); // a barrel fixture in the store
        BarrelBlockEntity barrel = FixtureGameTests.barrel(helper, at);
        barrel.setItem(0, new ItemStack(Items.CLOCK, 2)); // 2 watches in a barrel
        ChestBlockEntity chest = chest(helper, CHEST, ChestType.SINGLE);
        chest.setItem(0, new ItemStack(Items.BREAD, 3));
        chest.setItem(1, new ItemStack(Items.CLOCK, 5));
        chest.setItem(2, TestGoods.junk());

        ShopSignBlockEntity shop = helper.getBlockEntity(StoreGameTests.SIGN);
        // The store's scan lists the barrel among its shelves.
        StoreGameTests.check(shop.scanNow().shelves().contains(helper.absolutePos(at)), "the fixture is the store's");
        room.scanNow();

        // The fixture refuses everything: nothing moves.
        FixtureGameTests.BarrelFixture.REJECT.add(helper.absolutePos(at));
        // Any goods the fixture refuses go back into the chest.
        StoreGameTests.check(room.round(level) == 0 && FixtureGameTests.count(barrel) == 2
                        && pieces(Items.CLOCK, chest) == 5 && pieces(Items.BREAD, chest) == 3,
                "what the fixture refuses goes back into storage");
        FixtureGameTests.BarrelFixture.REJECT.remove(helper.absolutePos(at));

        // A fixture that reports no free places is left alone.
        FixtureGameTests.BarrelFixture.NO_PLACES.add(helper.absolutePos(at));
        StoreGameTests.check(room.round(level) == 0 && FixtureGameTests.count(barrel) == 2, "a fixture that tells no places is left alone");
        FixtureGameTests.BarrelFixture.NO_PLACES.remove(helper.absolutePos(at));

        // Two free places: two watches, of the kind it carries.
        StoreGameTests.check(room.round(level) == 2 && barrel.getItem(0).getCount() == 4 && pieces(Items.CLOCK, chest) == 3,
                "two free places, two pieces - of the kind it carries: " + FixtureGameTests.count(barrel));
        int moved = 2;
        // Repeats rounds until one moves nothing, at most 20 more; the counts over chest and
        // barrel must stay 7 watches and 3 loaves.
        for (int i = 0; i < 20; i++) {
            int n = room.round(level);
            StoreGameTests.check(pieces(Items.CLOCK, chest, barrel) == 7 && pieces(Items.BREAD, chest, barrel) == 3,
                    "nothing lost, nothing doubled");
            moved += n;
            if (n == 0) {
                break;
            }
        }
        // 2 + 3 more watches + 3 loaves = 8 moved; the barrel ends with 7 watches and 3 loaves,
        // and the junk stays in the chest.
        StoreGameTests.check(moved == 8 && pieces(Items.CLOCK, barrel) == 7
                        && pieces(Items.BREAD, barrel) == 3 && chest.getItem(2).getCount() == 1,
                "in the end all goods are in the fixture, the junk stays: " + moved);
        helper.succeed();
    }

    @GameTest(template = "gametest_platform")
    public static void refillFromAnotherModsStorage(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer owner = StoreGameTests.player(helper, "storage_refill_owner");
        StockRoomSignBlockEntity room = build(helper, owner);
        GoodsShelfBlockEntity shelf = helper.getBlockEntity(StoreGameTests.SHELF);
        // Emeralds label compartment 0 and plain watches compartment 1.
        shelf.insert(new ItemStack(Items.EMERALD, 3)); // compartment 0: labelled emeralds
        shelf.insert(new ItemStack(Items.CLOCK, 1));   // compartment 1: labelled plain watches

        DispenserBlockEntity storage = dispenser(helper, TEST_STORAGE);
        // Owned by the room's owner, so the dispenser counts as the room's storage.
        DispenserStorage.OWNERS.put(helper.absolutePos(TEST_STORAGE), owner.getUUID());
        storage.setItem(0, new ItemStack(Items.EMERALD, 5));
        // Marked watches: the same product, but they do not stack with plain ones.
        ItemStack marked = new ItemStack(Items.CLOCK, 2);
        marked.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(7));
        // Product.of treats the marked watch as a watch, yet the two stacks differ in components.
        StoreGameTests.check(TestGoods.kind(Items.CLOCK).equals(Product.of(marked))
                        && !ItemStack.isSameItemSameComponents(marked, new ItemStack(Items.CLOCK)),
                "a marked watch is a watch that does not stack with a plain one");
        storage.setItem(1, marked);
        // An empty chest to take back what the storage does not.
        ChestBlockEntity chest = chest(helper, CHEST, ChestType.SINGLE);
        ((ShopSignBlockEntity) helper.getBlockEntity(StoreGameTests.SIGN)).scanNow();
        room.scanNow();
        // The 2 marked watches give 8000 at 4000 each, leaving 10000 for the five emeralds.
        StoreGameTests.check(room.status() == StockRoom.Status.OK && room.value() == 18000L,
                "the storage counts: " + room.value());

        int moved = room.round(level);
        // The adapter hands out one piece per call, so five emeralds took five requests; the
        // dispenser's slot is empty after them.
        StoreGameTests.check(moved == 5 && shelf.item(0).getCount() == 8 && storage.getItem(0).isEmpty(),
                "five emeralds, asked for one by one: " + moved);
        // Compartment 1 still holds its single plain watch.
        StoreGameTests.check(shelf.item(1).getCount() == 1, "the marked watches did not go onto the plain one");
        // The marked watches go back into storage; the adapter takes nothing back, so they land in the chest.
        StoreGameTests.check(pieces(Items.CLOCK, storage, chest) == 2 && pieces(Items.CLOCK, chest) >= 1,
                "they are back in storage - in the chest, as the adapter takes nothing back: "
                        + pieces(Items.CLOCK, chest));
        // Nothing spilled onto the floor within three blocks of the sign.
        StoreGameTests.check(level.getEntitiesOfClass(ItemEntity.class,
                new AABB(helper.absolutePos(ROOM_SIGN)).inflate(3.0)).isEmpty(), "nothing dropped on the floor");
        helper.succeed();
    }

    @GameTest(template = "gametest_platform")
    public static void noStoreNoRefill(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer owner = StoreGameTests.player(helper, "lonely_store_owner");
        ServerPlayer stranger = StoreGameTests.player(helper, "lonely_room_owner");
        StockRoomSignBlockEntity room = build(helper, owner);
        GoodsShelfBlockEntity shelf = helper.getBlockEntity(StoreGameTests.SHELF);
        shelf.insert(new ItemStack(Items.CLOCK, 1));
        StorageRackBlockEntity rack = rack(helper, RACK);
        // The rack holds ten watches for the store's watch compartment.
        rack.insert(new ItemStack(Items.CLOCK, 10));
        ((ShopSignBlockEntity) helper.getBlockEntity(StoreGameTests.SIGN)).scanNow(); // the store knows the shelf

        // The stranger owns the room but not the store next to it.
        room.setOwner(stranger);
        room.scanNow();
        // The room is still a working stock room; it only finds no store of its owner's.
        StoreGameTests.check(room.findShop(level) == null && room.status() == StockRoom.Status.OK,
                "the store next door is not the stranger's");
        // Nothing moves: the shelf keeps its one watch, the rack its ten.
        StoreGameTests.check(room.round(level) == 0 && shelf.count() == 1 && rack.count() == 10,
                "nothing moves into somebody else's store");
        StockRoom.Open open = StockRoom.open(level, room);
        // No store, yet the value of the 10 watches, 40000, is shown.
        StoreGameTests.check(!open.hasShop() && open.value() == 40000L,
                "the screen says so, the value is shown all the same");

        // With the owner back, findShop finds the store's sign and one round moves all ten watches
        // onto the shelf.
        room.setOwner(owner); // the owner's again: now the refill runs
        StoreGameTests.check(helper.absolutePos(StoreGameTests.SIGN).equals(room.findShop(level))
                        && room.round(level) == 10 && shelf.count() == 11,
                "the owner's own room refills his store");
        helper.succeed();
    }
}
