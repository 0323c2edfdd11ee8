/*
 * Sets up one open store in @BeforeAll, using StoreGameTests' positions shifted along x, and runs
 * client-side checks of what the owner's clicks do. The level, the owner and the client are static
 * and shared by every test, and so is the store itself, including its register and bank balance.
 * Each test therefore removes the citizens it spawned, or dismisses the cashier it hired, when it
 * ends. The remaining test opens the mod's config screen and reads the text it draws.
 */
package com.obnerel.tycoonretail.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tycooncitizens.api.CitizenAPI;
import com.obnerel.tycooncitizens.citizen.CitizenEntity;
import com.obnerel.tycoonretail.Config;
import com.obnerel.tycoonretail.registry.ModBlocks;
import com.obnerel.tycoonretail.store.client.RegisterScreen;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The owner's right-clicks on citizens in an open store far from the others, and the config screen. */
class ClicksTest {
    /**
     * Set once in store() and used by every test.
     */
    private static ServerLevel level;
    private static ServerPlayer owner;
    private static Minecraft mc;

    /**
     * Unlike JadeTooltipTest's helper, this moves only x. Relative x 0 to 15 lands on -12000 to
     * -11985, exactly one chunk column.
     */
    private static BlockPos at(BlockPos rel) {
        return new BlockPos(-12000 + rel.getX(), rel.getY(), rel.getZ());
    }

    /** StoreGameTests' store on a stone floor, opened by its owner, two watches on the shelf at $10. */
    @BeforeAll
    static void store() {
        // Loads the client side as well, since two tests open and render screens through mc.
        ModLoader.loadClient();
        TestGoods.ensure();
        level = GameTestServer.get().overworld();
        owner = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "Owner"));
        mc = Minecraft.start(owner, level);
        // Fills the whole 16x16 column from y 1 to 6. Every y 1 is a stone floor. Bricks go only
        // on the room's x 2/10 and z 4/12 bounds and its y 6 ceiling; all else is air. For
        // example, (0, 3, 0) is air, (2, 3, 5) is brick and (5, 6, 5) is the ceiling.
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = 1; y <= 6; y++) {
                    boolean room = x >= 2 && x <= 10 && z >= 4 && z <= 12;
                    boolean wall = x == 2 || x == 10 || z == 4 || z == 12 || y == 6;
                    BlockState s = y == 1 ? Blocks.STONE.defaultBlockState()
                            : room && wall ? Blocks.STONE_BRICKS.defaultBlockState() : Blocks.AIR.defaultBlockState();
                    level.setBlock(at(new BlockPos(x, y, z)), s, 3);
                }
            }
        }
        BlockState door = Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, Direction.SOUTH);
        level.setBlock(at(StoreGameTests.DOOR), door.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER), 3);
        level.setBlock(at(StoreGameTests.DOOR.above()), door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
        level.setBlock(at(StoreGameTests.SIGN), ModBlocks.SHOP_SIGN.get().defaultBlockState(), 3);
        level.setBlock(at(StoreGameTests.SHELF), ModBlocks.GOODS_SHELF.get().defaultBlockState()
                .setValue(GoodsShelfBlock.FACING, Direction.WEST), 3);
        level.setBlock(at(StoreGameTests.REGISTER), ModBlocks.REGISTER.get().defaultBlockState()
                .setValue(RegisterBlock.FACING, Direction.EAST), 3);
        ((GoodsShelfBlockEntity) level.getBlockEntity(at(StoreGameTests.SHELF))).insert(new ItemStack(Items.CLOCK, 2));
        ShopSignBlockEntity sign = sign();
        sign.setOwner(owner);
        sign.setPrice(TestGoods.kind(Items.CLOCK), 1_000L);
        // The store's account is funded before it is opened.
        MoneyAPI.deposit(level.getServer(), sign.account(), 100_000L);
        sign.toggle(owner);
        // The scan status is in the message, so a store that fails to open says why.
        assertTrue(sign.trading(), "the store opens: " + sign.scan().status());
    }

    /**
     * Looked up again on each call rather than cached.
     */
    private static ShopSignBlockEntity sign() {
        return (ShopSignBlockEntity) level.getBlockEntity(at(StoreGameTests.SIGN));
    }

    private static long balance() {
        return MoneyAPI.balance(level.getServer(), sign().account());
    }

    /** Two shoppers queue; clicking the second tells her place, clicking the front one takes her bill. */
    @Test
    void clickingQueuingCustomers() {
        RegisterBlockEntity register = (RegisterBlockEntity) level.getBlockEntity(at(StoreGameTests.REGISTER));
        List<CitizenEntity> both = List.of(
                Customer.spawn(level, at(StoreGameTests.OUTSIDE), at(StoreGameTests.SIGN)),
                Customer.spawn(level, at(StoreGameTests.OUTSIDE), at(StoreGameTests.SIGN)));
        // The condition is checked before each server tick, for at most 2400 ticks. If the queue
        // never forms, the loop ends and the assertion below reports it rather than hanging.
        for (int t = 0; t < 2400 && !(register.waiting(level) == 2
                && Customer.readyToPay(level, register.front(level), register)); t++) {
            level.getServer().tickServer();
        }
        CitizenEntity front = register.front(level);
        assertTrue(register.waiting(level) == 2 && Customer.readyToPay(level, front, register), "both queue");
        // Whichever of the two spawned shoppers is not at the front.
        CitizenEntity second = both.get(both.get(0) == front ? 1 : 0);
        long before = balance();

        second.interact(owner, InteractionHand.MAIN_HAND);
        assertEquals("I'm number 2 in line.", CitizenAPI.data(second, "tycooncitizens").getString("Said"));
        // Clicking a shopper who is not at the front takes no money.
        assertEquals(before, balance());

        // The bill is read before the click, so the balance change the click causes can be
        // compared with it.
        long bill = Checkout.bill(level, front).total();
        front.interact(owner, InteractionHand.MAIN_HAND);
        assertEquals(before + bill, balance());
        // bill > 0 keeps the balance check from passing trivially with an empty bill.
        assertTrue(bill > 0 && "leave".equals(Customer.state(front)), "she paid and leaves");
        // Removed so the other tests do not find these shoppers in the shared store.
        both.forEach(CitizenEntity::discard);
    }

    @Test
    void clickingTheCashierOpensTheRegister() {
        RegisterBlockEntity register = (RegisterBlockEntity) level.getBlockEntity(at(StoreGameTests.REGISTER));
        assertEquals(Cashier.Result.HIRED, Cashier.hire(level, owner, register));
        CitizenEntity cashier = CitizenAPI.get(level, register.cashier());
        assertEquals("Glad to work here!", CitizenAPI.data(cashier, "tycooncitizens").getString("Said"));
        // Clears any earlier screen, so the instance check below proves the click opened the
        // register.
        mc.setScreen(null);
        cashier.interact(owner, InteractionHand.MAIN_HAND);
        assertInstanceOf(RegisterScreen.class, mc.screen);
        // This GuiGraphics keeps the strings drawn in texts, which the assertion searches.
        GuiGraphics g = new GuiGraphics(mc.screen.width, mc.screen.height);
        mc.screen.render(g, 0, 0, 0F);
        assertTrue(g.texts.contains("Cashier: Citizen"), g.texts.toString());
        // Frees the shared register's cashier post for the other tests.
        Cashier.dismiss(level, register, null);
    }

    /** A rich shopper greets the store on entering, in the lang file's words. */
    @Test
    void richShopperSpeaksInWords() {
        CitizenEntity rich = Customer.spawn(level, at(StoreGameTests.OUTSIDE), at(StoreGameTests.SIGN),
                Shopper.Kind.RICH, false);
        // Ticks until the shopper reaches the browse state, at most 2400 ticks; her greeting is
        // then read from her saved Said value.
        for (int t = 0; t < 2400 && !"browse".equals(Customer.state(rich)); t++) {
            level.getServer().tickServer();
        }
        assertEquals("Show me your finest pieces.", CitizenAPI.data(rich, "tycooncitizens").getString("Said"));
        rich.discard();
    }

    /** The mod list's config button: the screen lists the common config's entries with their values. */
    @Test
    void configScreenListsTheEntries() {
        ModContainer mod = ModLoader.container("tycoonretail");
        mc.setScreen(mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, null));
        GuiGraphics g = new GuiGraphics(mc.screen.width, mc.screen.height);
        mc.screen.render(g, 0, 0, 0F);
        // The first entry of the common spec. The expected line is two spaces, then its path and
        // value as Java string concatenation renders them, joined by " = ".
        ModConfigSpec.ConfigValue<?> first = Config.SPEC.getValues().get(0);
        assertTrue(g.texts.contains("tycoonretail-common.toml")
                && g.texts.contains("  " + first.getPath() + " = " + first.get()), g.texts.toString());
    }
}
