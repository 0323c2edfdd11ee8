/*
 * Game tests for the retail goods model on a flat platform template: which stacks count as
 * products, how shelves and glass cabinets stock, save, protect and drop those products, and how
 * cabinet goods reach customers at the counter. Each test first calls TestGoods.ensure or builds a
 * whole store with StoreGameTests.buildStore, then asserts through StoreGameTests.check. The
 * customer tests open the store through its sign, spawn a citizen and wait on her state or bill.
 * The provider registry in RetailAPI is reached through static calls, so the test that adds a
 * provider removes it again in a finally block.
 */
package com.obnerel.tycoonretail.store;

import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tycooncitizens.citizen.CitizenEntity;
import com.obnerel.tycoonretail.api.RetailAPI;
import com.obnerel.tycoonretail.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * With PrefixGameTestTemplate(false), the template name "gametest_platform" is looked up as
 * written rather than prefixed with the class name.
 */
@GameTestHolder("tycoonretail")
@PrefixGameTestTemplate(false)
public final class GoodsGameTests {
    /**
     * Only static test methods live here, so the class is never instantiated.
     */
    private GoodsGameTests() {}

    /** The product behind a stack is whatever a provider says of it. */
    @GameTest(template = "gametest_platform")
    public static void goodsAreWhatAProviderKnows(GameTestHelper helper) {
        // This runs before any Product.of call, so the provider behind TestGoods.kind and
        // TestGoods.ID is in place when stacks are resolved.
        TestGoods.ensure();
        ServerLevel level = helper.getLevel();

        // A product's ext is the provider id and the provider's key joined by a bar, here
        // TestGoods.ID followed by "|watch".
        var watch = Product.of(new ItemStack(Items.CLOCK));
        StoreGameTests.check(watch != null && watch.ext().equals(TestGoods.ID + "|watch")
                && watch.equals(TestGoods.kind(Items.CLOCK)), "kind " + watch);
        // A stack of 3 clocks resolves to the same product as a single clock, so a product's
        // identity ignores the stack count.
        StoreGameTests.check(watch.equals(Product.of(new ItemStack(Items.CLOCK, 3))), "the count does not matter");

        // No provider knows the item, so it has no price and is no goods
        StoreGameTests.check(Product.of(TestGoods.junk()) == null && !CompartmentBlockEntity.isGoods(TestGoods.junk()),
                "an item no provider knows has no price and is no goods");
        // What a provider refuses is out of reach: a renamed item is not the item for sale
        ItemStack named = new ItemStack(Items.CLOCK);
        // Giving the clock a custom name is enough for the provider to refuse it, so Product.of
        // returns null and the shelf would not take it.
        named.set(DataComponents.CUSTOM_NAME, Component.literal("fake"));
        StoreGameTests.check(Product.of(named) == null && !CompartmentBlockEntity.isGoods(named),
                "what the provider refuses is not for sale");
        // The empty stack resolves to no product at all.
        StoreGameTests.check(Product.of(ItemStack.EMPTY) == null, "nothing is nothing");

        // The market price comes from the provider: 4000 for the clock. The collector test below
        // builds its price from this figure.
        StoreGameTests.check(watch.exists() && watch.market(level) == 4000L, "market " + watch.market(level));
        StoreGameTests.check("Test watch".equals(watch.name().getString()) && "test".equals(watch.category()),
                "name and category");

        // save writes the ext under "Ext", and load turns that tag back into a product equal to
        // the original.
        CompoundTag saved = watch.save();
        StoreGameTests.check(saved.getString("Ext").equals(watch.ext()) && watch.equals(Product.load(saved)),
                "saved as Ext and loaded: " + saved);

        // ORDER compares the provider first and the key second, so within the one test provider
        // the apple sorts before the watch.
        StoreGameTests.check(Product.ORDER.compare(TestGoods.kind(Items.APPLE), watch) < 0,
                "ordered by provider and key");

        // A provider that goes away takes its goods with it
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tycoonretail", "test_goods_gone");
        // This temporary provider claims nautilus shells only, under the key "shell", at a flat
        // price of 500, using the key as the name. It does not give a category, and the check
        // below expects "goods" for it.
        RetailAPI.registerFirst(id, new RetailAPI.GoodsProvider() {
            @Override
            public @Nullable String key(ItemStack stack) {
                // A null key means the provider does not claim the stack.
                return stack.is(Items.NAUTILUS_SHELL) ? "shell" : null;
            }

            @Override
            public long price(Level l, String key) {
                return 500L;
            }

            @Override
            public Component name(String key) {
                return Component.literal(key);
            }
        });
        // The finally block removes the provider even when a check throws, so it does not stay
        // registered for later tests.
        try {
            var shell = Product.of(new ItemStack(Items.NAUTILUS_SHELL));
            StoreGameTests.check(shell != null && shell.exists() && shell.market(level) == 500L
                    && "goods".equals(shell.category()), "the shell is goods");
            // After this, the shell product already in hand reports exists false, a negative
            // market price and an empty category. A fresh Product.of no longer equals it.
            RetailAPI.unregister(id);
            StoreGameTests.check(!shell.exists() && shell.market(level) < 0L && shell.category().isEmpty(),
                    "gone with its provider");
            StoreGameTests.check(!shell.equals(Product.of(new ItemStack(Items.NAUTILUS_SHELL))),
                    "nobody knows that shell now");
        } finally {
            // On success this repeats the unregister above, so unregistering an id that is already
            // gone must be accepted.
            RetailAPI.unregister(id);
        }
        helper.succeed();
    }

    /** A shelf stocks a stack per compartment: goods nest, one kind each, and nothing else goes in. */
    @GameTest(template = "gametest_platform")
    public static void shelfHoldsAStackOfGoodsPerCompartment(GameTestHelper helper) {
        TestGoods.ensure();
        // The shelf has 2 columns × 2 rows = 4 compartments and, unlike the cabinet, is not
        // locked.
        GoodsShelfBlockEntity shelf = StoreGameTests.shelf(helper, StoreGameTests.SHELF);
        StoreGameTests.check(shelf.compartments() == 4 && shelf.columns() == 2 && shelf.rows() == 2
                && !shelf.locked(), "two boards of two");

        ItemStack bread = new ItemStack(Items.BREAD, 3);
        // insert returns how many pieces it took and shrinks the stack passed in, so bread is
        // empty afterwards.
        StoreGameTests.check(shelf.insert(bread) == 3 && bread.isEmpty(), "three loaves go on");
        // A new kind goes into an empty compartment: bread sits in compartment 0, the apples in
        // compartment 1.
        StoreGameTests.check(shelf.insert(new ItemStack(Items.APPLE, 2)) == 2, "apples too");
        StoreGameTests.check(shelf.item(0).is(Items.BREAD) && shelf.item(1).is(Items.APPLE),
                "each kind its compartment");

        // The same goods go onto the stack already there
        StoreGameTests.check(shelf.insert(new ItemStack(Items.BREAD, 5)) == 5 && shelf.item(0).getCount() == 8
                && shelf.item(2).isEmpty(), "the same goods go onto their stack");

        // 3 + 5 bread plus 2 apples make 10 pieces of 2 kinds, 8 of them bread.
        StoreGameTests.check(shelf.products().size() == 2 && shelf.count() == 10
                && shelf.count(TestGoods.kind(Items.BREAD)) == 8, "two kinds, ten pieces");
        // A stack no provider knows is taken 0 times and refused by accepts.
        StoreGameTests.check(shelf.insert(TestGoods.junk()) == 0 && !shelf.accepts(TestGoods.junk()),
                "no junk");

        // One piece of one kind leaves when a customer's hand takes it
        StoreGameTests.check(shelf.takeOne(TestGoods.kind(Items.BREAD)).is(Items.BREAD) && shelf.count() == 9,
                "a customer's hand takes one");
        // Asking for a kind that is not on the shelf yields an empty stack and leaves the count
        // alone.
        StoreGameTests.check(shelf.takeOne(TestGoods.kind(Items.CLOCK)).isEmpty(), "and nothing that is not there");

        // A full shelf is full: three stacks of one kind hold a stack each, and that is all
        ItemStack many = new ItemStack(Items.BREAD, 64);
        // 7 bread remain after takeOne. Of the 4 × 64 offered, only enough goes in to fill the
        // three compartments apples do not hold: 3 × 64 = 192, and the rest is refused.
        for (int i = 0; i < 4; i++) {
            shelf.insert(many.copy());
        }
        // Compartment 1 still holds the apples, so bread never pushes out another kind.
        StoreGameTests.check(shelf.count(TestGoods.kind(Items.BREAD)) == 192
                && shelf.item(1).is(Items.APPLE), "a full shelf: three stacks of bread, the apples stay");
        // Full applies to each kind separately: bread is refused, but apples still fit beside the
        // 2 already in compartment 1.
        StoreGameTests.check(shelf.insert(many.copy()) == 0 && !shelf.accepts(many)
                && shelf.accepts(new ItemStack(Items.APPLE)), "full is full");

        // Nothing reaches into a shelf from outside
        StoreGameTests.check(helper.getLevel()
                .getCapability(Capabilities.ItemHandler.BLOCK, helper.absolutePos(StoreGameTests.SHELF), Direction.DOWN) == null,
                "no hopper or pipe reaches in");
        // Without an item handler capability on its underside, the shelf cannot be filled or
        // emptied by block automation.
        helper.succeed();
    }

    /** The owner and the contents survive a save and load, shelf and cabinet alike. */
    @GameTest(template = "gametest_platform")
    public static void shelfAndCabinetAreSavedAndLoaded(GameTestHelper helper) {
        TestGoods.ensure();
        ServerLevel level = helper.getLevel();
        ServerPlayer owner = StoreGameTests.player(helper, "saving_shelf_owner");
        GoodsShelfBlockEntity shelf = StoreGameTests.shelf(helper, StoreGameTests.SHELF);
        // Saving and loading is checked for both the owner UUID and the contents, 7 bread and 2
        // clocks in separate compartments.
        shelf.setOwner(owner.getUUID());
        shelf.insert(new ItemStack(Items.BREAD, 7));
        shelf.insert(new ItemStack(Items.CLOCK, 2));

        // saveWithFullMetadata produces the tag a chunk save would hold, with the Owner UUID and
        // the Items list.
        CompoundTag tag = shelf.saveWithFullMetadata(level.registryAccess());
        // Only the two occupied compartments are listed: 7 bread and 2 clocks.
        StoreGameTests.check(tag.hasUUID("Owner") && tag.getList("Items", Tag.TAG_COMPOUND).size() == 2,
                "saved as Owner and Items: " + tag);
        // A second shelf two blocks south is the fresh target the saved tag is loaded into.
        GoodsShelfBlockEntity again = StoreGameTests.shelf(helper, StoreGameTests.SHELF.south(2));
        again.loadWithComponents(tag, level.registryAccess());
        // 7 + 2 = 9 pieces, the same products and the same owner show the whole state survived the
        // round trip.
        StoreGameTests.check(again.count() == 9 && again.products().equals(shelf.products())
                && owner.getUUID().equals(again.owner()), "the shelf loaded: " + again.products());

        GlassCabinetBlockEntity cabinet = StoreGameTests.cabinet(helper, StoreGameTests.SHELF.south(4));
        // The cabinet has 6 compartments, 3 shelves of 2, and is locked from the start, unlike the
        // shelf.
        StoreGameTests.check(cabinet.compartments() == 6 && cabinet.locked(), "three shelves of two, locked");
        cabinet.setOwner(owner.getUUID());
        cabinet.insert(new ItemStack(Items.COMPASS, 3));
        cabinet.insert(new ItemStack(Items.SPYGLASS));

        CompoundTag cabinetTag = cabinet.saveWithFullMetadata(level.registryAccess());
        GlassCabinetBlockEntity cabinetAgain = StoreGameTests.cabinet(helper, StoreGameTests.SHELF.south(5));
        cabinetAgain.loadWithComponents(cabinetTag, level.registryAccess());
        // 3 compasses + 1 spyglass = 4 pieces after loading into the cabinet one block further
        // south.
        StoreGameTests.check(cabinetAgain.count() == 4 && cabinetAgain.products().equals(cabinet.products())
                && owner.getUUID().equals(cabinetAgain.owner()), "the cabinet loaded: " + cabinetAgain.products());
        // The update tag sent to clients carries the same Items list, one entry for the compasses
        // and one for the spyglass.
        StoreGameTests.check(cabinet.getUpdateTag(level.registryAccess()).getList("Items", Tag.TAG_COMPOUND).size() == 2,
                "the client is told what stands in it");
        helper.succeed();
    }

    /**
     * Builds a right-click hit at the block's centre on its west face, so useItemOn can be driven
     * as if a player clicked.
     */
    private static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.WEST, pos, false);
    }

    /** Whoever puts a shelf or a cabinet up owns it, only the owner stocks or empties it, and the owner keeps its sign. */
    @GameTest(template = "gametest_platform")
    public static void onlyTheOwnerStocksAndEmpties(GameTestHelper helper) {
        TestGoods.ensure();
        ServerLevel level = helper.getLevel();
        ServerPlayer owner = StoreGameTests.player(helper, "shelf_owner");
        ServerPlayer stranger = StoreGameTests.player(helper, "shelf_stranger");

        // The same ownership checks run for a shelf at SHELF (i == 0) and a cabinet three blocks
        // south.
        BlockPos[] spots = { StoreGameTests.SHELF, StoreGameTests.SHELF.south(3) };
        for (int i = 0; i < spots.length; i++) {
            CompartmentBlockEntity be = i == 0 ? StoreGameTests.shelf(helper, spots[i])
                    : StoreGameTests.cabinet(helper, spots[i]);
            String what = i == 0 ? "shelf" : "cabinet";
            BlockPos pos = helper.absolutePos(spots[i]);
            // setPlacedBy is called directly with the owner as the placing entity, which is the
            // step that records who owns the block.
            level.getBlockState(pos).getBlock()
                    .setPlacedBy(level, pos, level.getBlockState(pos), owner, ItemStack.EMPTY);
            StoreGameTests.check(owner.getUUID().equals(be.owner()), "whoever places the " + what + " owns it");
            StoreGameTests.check(be.mayManage(owner) && !be.mayManage(stranger),
                    what + ": owner yes, stranger no");

            // A stranger's hand puts nothing in
            ItemStack theirs = new ItemStack(Items.CLOCK, 3);
            // After the stranger's use the stack still holds 3 clocks, so nothing was moved.
            level.getBlockState(pos).useItemOn(theirs, level, stranger, InteractionHand.MAIN_HAND, hit(pos));
            StoreGameTests.check(be.isEmpty() && theirs.getCount() == 3,
                    "a stranger's right-click puts nothing into the " + what);

            // The owner stocks it with a right-click holding the goods
            ItemStack mine = new ItemStack(Items.CLOCK, 3);
            // The owner's use moves all 3 clocks in and leaves the held stack empty.
            level.getBlockState(pos).useItemOn(mine, level, owner, InteractionHand.MAIN_HAND, hit(pos));
            StoreGameTests.check(be.count() == 3 && mine.isEmpty(), "the owner's right-click with goods stocks the "
                    + what + ": " + be.count());

            // Its menu is no stranger's, and its slots take goods only
            AbstractContainerMenu menu = i == 0 ? new GoodsShelfMenu(1, owner.getInventory(), be)
                    : new GlassCabinetMenu(1, owner.getInventory(), be);
            // The menu stays valid only for a player allowed to manage the block, so a stranger's
            // menu would close.
            StoreGameTests.check(!menu.stillValid(stranger), "the " + what + "'s menu is not a stranger's");
            // Slot 0 shows the 3 clocks just stocked. The empty slot 1 rejects junk but takes
            // bread.
            StoreGameTests.check(menu.getSlot(0).getItem().is(Items.CLOCK)
                    && !menu.getSlot(1).mayPlace(TestGoods.junk())
                    && menu.getSlot(1).mayPlace(new ItemStack(Items.BREAD)),
                    "its slots show the goods and take goods only");

            // Breaking it is nobody's business but the owner's
            StoreGameTests.check(OwnerProtection.mayBreak(level, pos, owner)
                    && !OwnerProtection.mayBreak(level, pos, stranger), "only the owner breaks the " + what);

            // Without an owner it is anybody's
            be.setOwner(null);
            // With the owner cleared, both managing and breaking fall open to anyone.
            StoreGameTests.check(be.mayManage(stranger) && OwnerProtection.mayBreak(level, pos, stranger),
                    "an ownerless " + what + " is anybody's");
        }

        // The store's sign is protected for its owner too
        helper.setBlock(StoreGameTests.SIGN, ModBlocks.SHOP_SIGN.get().defaultBlockState());
        ShopSignBlockEntity sign = helper.getBlockEntity(StoreGameTests.SIGN);
        // The sign takes the owning Player itself, where shelves and cabinets take a UUID.
        sign.setOwner(owner);
        StoreGameTests.check(!OwnerProtection.mayBreak(level, helper.absolutePos(StoreGameTests.SIGN), stranger)
                && OwnerProtection.mayBreak(level, helper.absolutePos(StoreGameTests.SIGN), owner),
                "the sign is its owner's too");
        // The block under the sign has no owner to protect, so a stranger may break it.
        StoreGameTests.check(OwnerProtection.mayBreak(level, helper.absolutePos(StoreGameTests.SIGN).below(), stranger),
                "plain blocks are nobody's business");
        helper.succeed();
    }

    /** Taking a shelf or cabinet out of the world hands back the shelf and every piece of goods in it. */
    @GameTest(template = "gametest_platform")
    public static void breakingDropsTheGoods(GameTestHelper helper) {
        TestGoods.ensure();
        ServerLevel level = helper.getLevel();
        // The cabinet sits four blocks south here, away from the shelf's drop area.
        BlockPos[] spots = { StoreGameTests.SHELF, StoreGameTests.SHELF.south(4) };
        for (int i = 0; i < spots.length; i++) {
            CompartmentBlockEntity be = i == 0 ? StoreGameTests.shelf(helper, spots[i])
                    : StoreGameTests.cabinet(helper, spots[i]);
            Item block = i == 0 ? ModBlocks.GOODS_SHELF_ITEM.get() : ModBlocks.GLASS_CABINET_ITEM.get();
            be.insert(new ItemStack(Items.BREAD, 6));
            be.insert(new ItemStack(Items.CLOCK, 2));

            // The true flag makes destroyBlock drop the block's item along with what the block
            // entity spills.
            level.destroyBlock(helper.absolutePos(spots[i]), true);

            List<ItemStack> drops = new ArrayList<>();
            // Items within 1.5 blocks of the broken block are gathered and discarded, so drops are
            // counted once and the next block's check does not see them.
            for (ItemEntity e : level.getEntitiesOfClass(ItemEntity.class,
                    new AABB(helper.absolutePos(spots[i])).inflate(1.5))) {
                drops.add(e.getItem());
                e.discard();
            }
            StoreGameTests.check(drops.stream().filter(s -> s.is(Items.BREAD)).mapToInt(ItemStack::getCount).sum() == 6
                    && drops.stream().filter(s -> s.is(Items.CLOCK)).mapToInt(ItemStack::getCount).sum() == 2,
                    "broken, the goods drop: " + drops);
            // Exactly one item of the block itself drops beside the 6 bread and 2 clocks.
            StoreGameTests.check(drops.stream().filter(s -> s.is(block)).mapToInt(ItemStack::getCount).sum() == 1,
                    "and the block itself: " + drops);
        }
        helper.succeed();
    }

    /** What the cabinet holds is asked for at the counter, and only by some customers. */
    @GameTest(template = "gametest_platform")
    public static void cabinetIsAskedForAtTheCounter(GameTestHelper helper) {
        // buildStore lays out the store with sign, register and shelf spots used by the scan
        // below.
        StoreGameTests.buildStore(helper);
        ServerLevel level = helper.getLevel();

        GlassCabinetBlockEntity cabinet = StoreGameTests.cabinet(helper, StoreGameTests.SHELF);
        cabinet.insert(new ItemStack(Items.CLOCK, 2));

        // She asks beside the register, never in the queue
        ShopSignBlockEntity sign = helper.getBlockEntity(StoreGameTests.SIGN);
        // scanNow must succeed and list the cabinet's absolute position among the store's shelves.
        StoreGameTests.check(sign.scanNow().ok() && sign.scan().shelves()
                .contains(helper.absolutePos(StoreGameTests.SHELF)), "the scan finds the cabinet");
        // For a cabinet, the place to stand is the register's counter spot, and that spot is not
        // one of the register's queue spots.
        BlockPos spot = sign.scan().shelfSpot(level, helper.absolutePos(StoreGameTests.SHELF));
        StoreGameTests.check(spot != null && spot.equals(
                sign.scan().counterSpot(level, helper.absolutePos(StoreGameTests.REGISTER)))
                && !sign.scan().queueSpots(level, helper.absolutePos(StoreGameTests.REGISTER)).contains(spot),
                "she asks beside the register, not in the queue: " + spot);

        // Collectors ask, and so do the wealthy and rich kinds
        CompoundTag d = new CompoundTag();
        // An empty data tag, with neither Collector nor Kind set, does not ask at the cabinet.
        StoreGameTests.check(!Customer.asksAtCabinet(d), "an ordinary customer does not ask");
        d.putBoolean("Collector", true);
        StoreGameTests.check(Customer.asksAtCabinet(d), "a collector does");
        // Every Kind is tried by its id, and only WEALTHY and RICH ask.
        for (Shopper.Kind kind : Shopper.Kind.values()) {
            CompoundTag k = new CompoundTag();
            k.putString("Kind", kind.id);
            StoreGameTests.check(Customer.asksAtCabinet(k) == (kind == Shopper.Kind.WEALTHY
                    || kind == Shopper.Kind.RICH), kind + " at the cabinet");
        }
        helper.succeed();
    }

    /** The ordinary customer browses and walks off empty-handed, goods in the cabinet untouched, reputation too. */
    @GameTest(template = "gametest_platform", timeoutTicks = 2400)
    public static void ordinaryCustomerLeavesTheCabinetAlone(GameTestHelper helper) {
        StoreGameTests.buildStore(helper);
        ServerLevel level = helper.getLevel();
        GlassCabinetBlockEntity cabinet = StoreGameTests.cabinet(helper, StoreGameTests.SHELF);
        cabinet.insert(new ItemStack(Items.CLOCK, 2));

        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        ShopSignBlockEntity sign = helper.getBlockEntity(StoreGameTests.SIGN);
        sign.setOwner(owner);
        // A price of 1 for the clocks makes them for sale, so staying away from them is the
        // customer's own choice.
        sign.setPrice(TestGoods.kind(Items.CLOCK), 1L);
        // Toggling opens the store; trading must report true before a customer is spawned.
        sign.toggle(owner);
        StoreGameTests.check(sign.trading(), "store opens: " + sign.scan().status());

        CitizenEntity customer = Customer.spawn(level, helper.absolutePos(StoreGameTests.OUTSIDE),
                helper.absolutePos(StoreGameTests.SIGN));
        StoreGameTests.check(customer != null, "customer role missing");
        // Setting collector to false keeps her an ordinary customer, whatever kind she was spawned
        // as.
        Customer.setCollector(customer, false);

        // A one-element array lets the lambda keep a flag between ticks: succeedWhen reruns it
        // each tick until no check throws, so seeing "browse" once is remembered.
        boolean[] inside = { false };
        helper.succeedWhen(() -> {
            // |= latches the flag, so a later state change cannot reset it.
            inside[0] |= "browse".equals(Customer.state(customer));
            StoreGameTests.check("leave".equals(Customer.state(customer)),
                    "waiting for her to leave, state " + Customer.state(customer));
            StoreGameTests.check(inside[0], "she did come in and look round");
            StoreGameTests.check(cabinet.count() == 2 && Customer.cart(level, customer).isEmpty(),
                    "the cabinet is untouched");
            // No grumble and a reputation still at 1.0 mean leaving the cabinet alone did not
            // count against the store.
            StoreGameTests.check(!Customer.data(customer).getBoolean("Grumbled") && sign.reputation().value() == 1.0,
                    "and the store's reputation too");
            // The customer is discarded only after all checks pass, on the tick the test succeeds.
            customer.discard();
        });
    }

    /** A collector buys from the cabinet at the store's markup. */
    @GameTest(template = "gametest_platform", timeoutTicks = 2400)
    public static void collectorBuysFromTheCabinet(GameTestHelper helper) {
        StoreGameTests.buildStore(helper);
        ServerLevel level = helper.getLevel();

        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        GlassCabinetBlockEntity cabinet = StoreGameTests.cabinet(helper, StoreGameTests.SHELF);
        // The owner is set on both the cabinet and the sign so they belong to the same store
        // owner.
        cabinet.setOwner(owner.getUUID());
        StoreGameTests.check(cabinet.insert(new ItemStack(Items.CLOCK, 3)) == 3, "three watches into the cabinet");

        Product kind = TestGoods.kind(Items.CLOCK);
        ShopSignBlockEntity sign = helper.getBlockEntity(StoreGameTests.SIGN);
        sign.setOwner(owner);
        // A markup of -75 percent prices goods at a quarter of their market value.
        sign.setMarkupPercent(-75);
        long price = StorePrices.marketPrice(4000L, -75); // 1000: a quarter of the market
        // The sign's price for the kind and the cabinet's priceIn through the sign give the same
        // 1000.
        StoreGameTests.check(price == 1000L && sign.price(kind) == price
                && cabinet.priceIn(sign, kind) == price, "market x 0.25: " + sign.price(kind));

        sign.toggle(owner);
        // The store must be trading before the collector is spawned.
        StoreGameTests.check(sign.trading(), "store opens: " + sign.scan().status());

        CitizenEntity customer = Customer.spawn(level, helper.absolutePos(StoreGameTests.OUTSIDE),
                helper.absolutePos(StoreGameTests.SIGN));
        StoreGameTests.check(customer != null, "customer role missing");
        Customer.setCollector(customer, true);
        // The account balance is taken before the sale, so the second check can look for exactly
        // one payment of 1000.
        long before = MoneyAPI.balance(level.getServer(), sign.account());

        // The first callback checks the bill: a single clock at 1000 and the cabinet down from 3
        // clocks to 2. The second checks that the store account gained exactly that price.
        StoreGameTests.serveWhenReady(helper, customer, () -> {
            Checkout.Bill bill = Checkout.bill(level, customer);
            StoreGameTests.check(bill.items().size() == 1 && bill.items().get(0).stack().is(Items.CLOCK),
                    "the watch from the cabinet: " + bill.items());
            StoreGameTests.check(bill.total() == price && cabinet.count() == 2,
                    "market x (1 + X %), out of the cabinet: " + bill.total());
        }, () -> StoreGameTests.check(MoneyAPI.balance(level.getServer(), sign.account()) == before + price,
                "paid into the account"));
    }
}
