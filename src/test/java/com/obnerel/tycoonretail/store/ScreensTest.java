/*
 * Builds one small store and opens each of the mod's screens against a client, then checks what
 * they draw and what their clicks change on the server. `store()` runs once and fills the static
 * `level`, `owner` and `mc` that every test shares, so blocks, stock, prices and the refill flag
 * carry over from test to test. Each test right-clicks a block through `use`, checks the screen
 * type in `mc.screen`, then calls `frame` to render and save the screen and return its drawn
 * texts. `click` and `clickSlot` send mouse clicks into that screen.
 */
package com.obnerel.tycoonretail.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tycoonretail.registry.ModBlocks;
import com.obnerel.tycoonretail.store.client.CompartmentScreen;
import com.obnerel.tycoonretail.store.client.RegisterScreen;
import com.obnerel.tycoonretail.store.client.StockRoomScreen;
import com.obnerel.tycoonretail.store.client.StorageRackScreen;
import com.obnerel.tycoonretail.store.client.StoreManagerScreen;
import com.obnerel.tycoonretail.store.client.StoreRatingScreen;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The mod's screens and renderers with a client, on a store built far from the GameTest areas: its
 * owner right-clicks each block, the screen opens through the payload or the menu, shows the store,
 * and is saved under target/screens/. Shelf: 5 watches; storage rack: 7 watches ($280.00).
 */
class ScreensTest {
    /**
     * Only x is shifted: `at` adds X to x and keeps y and z, so TERMINAL (5, 3, 11) lands at
     * (-8995, 3, 11).
     */
    private static final int X = -9000;
    /**
     * Relative positions inside the walls built in `store()`: TERMINAL in the store (x 2..10),
     * ROOM_SIGN and RACK in the stock room (x 10..14), all with z inside 4..12.
     */
    private static final BlockPos TERMINAL = new BlockPos(5, 3, 11);
    private static final BlockPos ROOM_SIGN = new BlockPos(11, 2, 10);
    private static final BlockPos RACK = new BlockPos(13, 2, 6);
    /**
     * Set once in `store()` and read by every test and helper.
     */
    private static ServerLevel level;
    private static ServerPlayer owner;
    private static Minecraft mc;

    private static BlockPos at(BlockPos rel) {
        return new BlockPos(X + rel.getX(), rel.getY(), rel.getZ());
    }

    private static void set(int x, int y, int z, BlockState state) {
        // Flag 3 in `Level.setBlock` both updates neighbours and sends the change to clients.
        level.setBlock(at(new BlockPos(x, y, z)), state, 3);
    }

    /** Set as its owner placed it. */
    private static void place(BlockPos rel, BlockState state) {
        level.setBlock(at(rel), state, 3);
        // `setBlock` alone does not run the block's placement hook, so it is called here with the
        // owner and an empty stack.
        state.getBlock().setPlacedBy(level, at(rel), state, owner, ItemStack.EMPTY);
    }

    private static void door(int x, int z) {
        // The lower half goes at y 2 and the upper at y 3, both facing south, so each door fills a
        // two-high gap in the north wall at z 4.
        for (DoubleBlockHalf half : DoubleBlockHalf.values()) {
            set(x, half == DoubleBlockHalf.LOWER ? 2 : 3, z, Blocks.OAK_DOOR.defaultBlockState()
                    .setValue(DoorBlock.FACING, Direction.SOUTH).setValue(DoorBlock.HALF, half));
        }
    }

    /** A store (x 2..10) beside its stock room (x 10..14), both z 4..12, on a stone floor. */
    @BeforeAll
    static void store() {
        ModLoader.loadClient();
        TestGoods.ensure();
        level = GameTestServer.get().overworld();
        // The player is also put in the server's player list, so lookups through that list can
        // find him.
        owner = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "Owner"));
        level.getServer().getPlayerList().getPlayers().add(owner);
        // Stands the owner inside the store, at relative x 6.5 and z 8.5.
        owner.setPos(X + 6.5, 2, 8.5);
        mc = Minecraft.start(owner, level);
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                set(x, 1, z, Blocks.STONE.defaultBlockState());
                // Bricks go only on the wall planes x 2, 10 and 14, z 4 and 12, and on the ceiling
                // at y 6. For example, (10, 3, 8) gets a brick as part of the shared wall, and (6,
                // 3, 8) is left as it was.
                for (int y = 2; y <= 6 && x >= 2 && x <= 14 && z >= 4 && z <= 12; y++) {
                    if (x == 2 || x == 10 || x == 14 || z == 4 || z == 12 || y == 6) {
                        set(x, y, z, Blocks.STONE_BRICKS.defaultBlockState());
                    }
                }
            }
        }
        // The doors are set after the walls, so they replace bricks already placed.
        door(6, 4);
        door(12, 4);
        place(StoreGameTests.SIGN, ModBlocks.SHOP_SIGN.get().defaultBlockState());
        place(StoreGameTests.SHELF, ModBlocks.GOODS_SHELF.get().defaultBlockState().setValue(GoodsShelfBlock.FACING, Direction.WEST));
        place(StoreGameTests.REGISTER, ModBlocks.REGISTER.get().defaultBlockState().setValue(RegisterBlock.FACING, Direction.EAST));
        place(ManagerGameTests.MANAGER, ModBlocks.STORE_MANAGER.get().defaultBlockState().setValue(StoreManagerBlock.FACING, Direction.WEST));
        place(TERMINAL, ModBlocks.STORE_RATING_TERMINAL.get().defaultBlockState().setValue(StoreRatingBlock.FACING, Direction.NORTH));
        place(ROOM_SIGN, ModBlocks.STOCK_ROOM_SIGN.get().defaultBlockState());
        place(RACK, ModBlocks.STORAGE_RACK.get().defaultBlockState());
        // Seven clocks in the rack's first slot. The stock-room test expects these to be shown as
        // worth $280.00.
        rack().container().setItem(0, new ItemStack(Items.CLOCK, 7));
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CLOCK, 5));
        // Holding five clocks, the owner puts them on the shelf; `containerScreensMoveGoods` later
        // expects these five in shelf slot 0.
        use(StoreGameTests.SHELF); // the owner stocks the shelf
        // 100_000 cents shows as "$1,000.00": `format` gives 100000 / 100 = 1000 with a grouping
        // comma, then 100000 % 100 = 0 padded to "00". The register test checks for that text.
        MoneyAPI.deposit(level.getServer(), sign().account(), 100_000L);
        use(StoreGameTests.SIGN); // and opens the store
        assertTrue(sign().isOpen(), "the store opens: " + sign().scan().status());
    }

    private static ShopSignBlockEntity sign() {
        return (ShopSignBlockEntity) level.getBlockEntity(at(StoreGameTests.SIGN));
    }

    private static StorageRackBlockEntity rack() {
        return (StorageRackBlockEntity) level.getBlockEntity(at(RACK));
    }

    /** The owner right-clicks the block with what he holds, through the server's game mode. */
    private static void use(BlockPos rel) {
        BlockPos pos = at(rel);
        // The hit is at the block's centre on its top face, with the item in the main hand, as in
        // a real right-click.
        owner.gameMode.useItemOn(owner, level, owner.getItemInHand(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** Draws the open screen, saves it as target/screens/{name}.png and gives the texts drawn. */
    private static List<String> frame(String name) throws Exception {
        // The canvas matches the screen's size. Rendering passes mouse (0, 0) and partial tick 0.
        GuiGraphics g = new GuiGraphics(mc.screen.width, mc.screen.height);
        mc.screen.renderWithTooltip(g, 0, 0, 0F);
        Files.createDirectories(Path.of("target/screens"));
        g.savePng(Path.of("target/screens", name + ".png"));
        // These are the strings drawn during this render, which the tests search.
        return g.texts;
    }

    private static void click(AbstractWidget widget) {
        // One pixel in from the widget's top-left corner keeps the click inside it. Button 0 is
        // the left button.
        mc.screen.mouseClicked(widget.getX() + 1, widget.getY() + 1, 0);
    }

    /** A left click on the open container screen's slot, where the screen draws it. */
    private static void clickSlot(int index) throws Exception {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) mc.screen;
        // `leftPos` and `topPos` are not public, so reflection reads them. Slot x and y are
        // relative to them.
        Field left = AbstractContainerScreen.class.getDeclaredField("leftPos");
        Field top = AbstractContainerScreen.class.getDeclaredField("topPos");
        left.setAccessible(true);
        top.setAccessible(true);
        Slot slot = screen.getMenu().getSlot(index);
        // Adding 8 aims at the middle of a 16-pixel slot. For example, with leftPos 100 and slot.x
        // 8, the click lands at x 116.
        screen.mouseClicked(left.getInt(screen) + slot.x + 8, top.getInt(screen) + slot.y + 8, 0);
    }

    @Test
    void managerShowsTheGoodsAndSendsAPrice() throws Exception {
        use(ManagerGameTests.MANAGER);
        assertInstanceOf(StoreManagerScreen.class, mc.screen);
        List<String> texts = frame("store_manager");
        assertTrue(texts.containsAll(List.of("Test watch", "5", "+7")), texts.toString());
        EditBox price = mc.screen.children().stream().filter(w -> w instanceof EditBox).map(w -> (EditBox) w)
                .skip(1).findFirst().orElseThrow(); // after the search box: the watch's price
        click(price);
        "45".chars().forEach(c -> mc.screen.charTyped((char) c, 0));
        // 256 is GLFW's key code for Escape.
        mc.screen.keyPressed(256, 0, 0); // Esc sends the prices
        assertEquals(4_500L, sign().prices().get(TestGoods.kind(Items.CLOCK)));
    }

    @Test
    void stockRoomShowsItsWorthAndSwitchesRefill() throws Exception {
        use(ROOM_SIGN);
        assertInstanceOf(StockRoomScreen.class, mc.screen);
        List<String> texts = frame("stock_room");
        assertTrue(texts.containsAll(List.of("Worth $280.00", "7")), texts.toString());
        StockRoomSignBlockEntity room = (StockRoomSignBlockEntity) level.getBlockEntity(at(ROOM_SIGN));
        // The flag is read before the click, so the check holds whichever state an earlier test
        // left it in.
        boolean refill = room.refill();
        click(mc.screen.children().get(0));
        assertEquals(!refill, room.refill());
    }

    @Test
    void ratingShowsTheScore() throws Exception {
        use(TERMINAL);
        assertInstanceOf(StoreRatingScreen.class, mc.screen);
        // Only the prefix is checked, built from the sign's current score before the frame is
        // drawn.
        String score = "Score " + sign().ratingScore() + " / ";
        List<String> texts = frame("store_rating");
        assertTrue(texts.stream().anyMatch(t -> t.startsWith(score)), texts.toString());
    }

    @Test
    void registerShowsTheAccountAndHires() throws Exception {
        use(StoreGameTests.REGISTER);
        assertInstanceOf(RegisterScreen.class, mc.screen);
        List<String> texts = frame("register");
        assertTrue(texts.containsAll(List.of("No cashier", "Store account: $1,000.00")), texts.toString());
        RegisterBlockEntity register = (RegisterBlockEntity) level.getBlockEntity(at(StoreGameTests.REGISTER));
        click(mc.screen.children().get(0));
        assertNotNull(register.cashier(), "a cashier is hired");
        // Dismissing the hired cashier leaves the register without one for the other tests that
        // share this store.
        Cashier.dismiss(level, register, null);
    }

    /**
     * In both languages the texts fit the room the screens give them: the register's note wraps to three lines
     * at its 214 px (at 60 seconds), above the status line; the manager's stock header fits its 24 px column,
     * the hint its 316 - 60 px.
     */
    @Test
    void textsFitTheirPlaces() {
        for (String lang : List.of("en_us", "de_de")) {
            // Both language files are read from the class path as UTF-8 JSON.
            JsonObject texts = JsonParser.parseReader(new InputStreamReader(ScreensTest.class.getResourceAsStream(
                    "/assets/tycoonretail/lang/" + lang + ".json"), StandardCharsets.UTF_8)).getAsJsonObject();
            // "%s" is filled with 60 to match the 60 seconds in the method comment.
            String info = texts.get("tycoonretail.store.cashier.info").getAsString().replace("%s", "60");
            assertTrue(mc.font.split(FormattedText.of(info), 214).size() <= 3, lang + ": " + info);
            assertTrue(mc.font.width(texts.get("tycoonretail.store.manager.col.stock").getAsString()) <= 24, lang);
            // 256 is the hint's room: 316 - 60.
            assertTrue(mc.font.width(texts.get("tycoonretail.store.manager.hint").getAsString()) <= 256, lang);
        }
    }

    /** The goods go to the player's first inventory slot and back, by clicks. */
    @Test
    void containerScreensMoveGoods() throws Exception {
        use(StoreGameTests.SHELF);
        assertInstanceOf(CompartmentScreen.class, mc.screen);
        frame("goods_shelf");
        GoodsShelfBlockEntity shelf = (GoodsShelfBlockEntity) level.getBlockEntity(at(StoreGameTests.SHELF));
        // Each pair of clicks picks up the whole stack and then drops it. Here, shelf slot 0 goes
        // to menu index 4, which the check shows is the owner's inventory slot 9, the first slot
        // after the hotbar.
        clickSlot(0);
        clickSlot(4);
        assertEquals(5, owner.getInventory().getItem(9).getCount());
        assertTrue(shelf.item(0).isEmpty());
        // The same two slots in reverse order put the five clocks back, so later tests still find
        // the shelf stocked.
        clickSlot(4);
        clickSlot(0);
        assertEquals(5, shelf.item(0).getCount());

        use(RACK);
        assertInstanceOf(StorageRackScreen.class, mc.screen);
        frame("storage_rack");
        clickSlot(0);
        // In the rack's menu, index 54 is the owner's inventory slot 9, so the rack's own slots
        // come first at indices 0..53.
        clickSlot(54);
        assertEquals(7, owner.getInventory().getItem(9).getCount());
        assertTrue(rack().container().getItem(0).isEmpty());
        // Moving the seven clocks back keeps the rack's worth at $280.00 for the other tests.
        clickSlot(54);
        clickSlot(0);
        assertEquals(7, rack().container().getItem(0).getCount());
    }

    @Test
    void renderersDrawWhatTheBlocksHold() {
        BlockEntity shelf = level.getBlockEntity(at(StoreGameTests.SHELF));
        assertEquals(List.of(Items.CLOCK, Items.CLOCK), draws(shelf).stream().map(d -> d.item().getItem()).toList());
        // Using the sign scans the room first, so its renderer has a worth to draw.
        use(ROOM_SIGN); // scans the room
        StockRoomSignBlockEntity room = (StockRoomSignBlockEntity) level.getBlockEntity(at(ROOM_SIGN));
        // The expected label follows the flag's current value, because
        // `stockRoomShowsItsWorthAndSwitchesRefill` may have flipped it.
        assertEquals(List.of("$280.00", room.refill() ? "Refill on" : "Refill off"),
                draws(room).stream().map(MultiBufferSource.Draw::text).toList());
    }

    private static <T extends BlockEntity> List<MultiBufferSource.Draw> draws(T be) {
        MultiBufferSource buffers = new MultiBufferSource();
        // Renders with partial tick 0, a fresh pose stack, packed light 0xF000F0 (full brightness)
        // and overlay 0, recording into a buffer source whose `draws` are then returned.
        BlockEntityRenderers.get(be).render(be, 0F, new PoseStack(), buffers, 0xF000F0, 0);
        return buffers.draws;
    }
}
