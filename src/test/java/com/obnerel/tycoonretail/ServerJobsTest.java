/*
 * Loads the mod once, then checks three things against the lang file and the ITEMS list. First,
 * the creative tab's name, item order and icon. Second, each block item's tooltip lines against
 * its numbered tooltip keys. Third, that a BreakEvent posted on NeoForge's game bus for an owned
 * shop sign is cancelled only for a non-owner in a non-creative mode.
 */
package com.obnerel.tycoonretail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.obnerel.tycoonretail.registry.ModBlocks;
import com.obnerel.tycoonretail.store.ShopSignBlockEntity;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server jobs no GameTest reaches: the creative tab, the item tooltips, break protection on the game bus. */
class ServerJobsTest {
    /**
     * The same lang file JadeTooltipTest reads, loaded from the classpath when the class
     * initialises.
     */
    static final JsonObject LANG = JsonParser.parseReader(new InputStreamReader(ServerJobsTest.class
            .getResourceAsStream("/assets/tycoonretail/lang/en_us.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    /** The block items in the order TycoonRetail's tab accepts them. */
    static final List<DeferredHolder<Item, BlockItem>> ITEMS = List.of(ModBlocks.SHOP_SIGN_ITEM, ModBlocks.REGISTER_ITEM,
            ModBlocks.CUSTOMER_SPAWN_ITEM, ModBlocks.GOODS_SHELF_ITEM, ModBlocks.GLASS_CABINET_ITEM,
            ModBlocks.STORE_MANAGER_ITEM, ModBlocks.STORE_RATING_TERMINAL_ITEM, ModBlocks.STORAGE_RACK_ITEM,
            ModBlocks.STOCK_ROOM_SIGN_ITEM);

    /**
     * Runs once, before any test, because each test reads the registered items, the tab or the
     * event handlers the load sets up.
     */
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    @Test
    void creativeTab() {
        CreativeModeTab tab = TycoonRetail.MAIN_TAB.get();
        assertEquals(LANG.get("itemGroup.tycoonretail").getAsString(), tab.getDisplayName().getString());
        // List equality checks both membership and order, so a reordered or extra tab entry fails.
        assertEquals(ITEMS.stream().map(DeferredHolder::get).toList(),
                tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
        assertSame(ModBlocks.REGISTER_ITEM.get(), tab.getIconItem().getItem());
    }

    /** Each block item shows every tooltip line the lang file has for its block, in order. */
    @Test
    void itemTooltips() {
        for (DeferredHolder<Item, BlockItem> item : ITEMS) {
            List<Component> lines = new ArrayList<>();
            item.get().appendHoverText(new ItemStack(item.get()), Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
            List<String> expected = new ArrayList<>();
            // The loop stops at the first missing number, so for a key prefix the expected lines
            // are .1, .2 and so on up to the first gap. Any later entries are not expected.
            String key = "block.tycoonretail." + item.getId().getPath() + ".tooltip.";
            for (int n = 1; LANG.has(key + n); n++) {
                expected.add(LANG.get(key + n).getAsString());
            }
            // Without at least the .1 entry, two empty lists would compare equal and the item
            // would pass unchecked.
            assertFalse(expected.isEmpty(), key);
            // The key prefix is the failure message, so a failure names the item whose lines
            // differ.
            assertEquals(expected, lines.stream().map(Component::getString).toList(), key);
        }
    }

    /** A stranger's break of an owned sign is cancelled; its owner's and a creative player's are not. */
    @Test
    void ownedBlockBreak() {
        ServerLevel level = GameTestServer.get().overworld();
        // A position of its own far from the other tests' areas, with stone placed under it first.
        BlockPos pos = new BlockPos(-5000, 201, 0);
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(pos, ModBlocks.SHOP_SIGN.get().defaultBlockState(), 3);
        ServerPlayer owner = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "owner"));
        ServerPlayer stranger = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "stranger"));
        ((ShopSignBlockEntity) level.getBlockEntity(pos)).setOwner(owner);
        assertTrue(cancelled(level, pos, stranger));
        assertFalse(cancelled(level, pos, owner));
        // The same stranger is reused, so game mode is the only thing that differs between this
        // check and the first.
        stranger.setGameMode(GameType.CREATIVE);
        assertFalse(cancelled(level, pos, stranger));
    }

    /**
     * Posts a fresh event carrying the block's current state and reports whether any listener
     * cancelled it.
     */
    static boolean cancelled(ServerLevel level, BlockPos pos, ServerPlayer player) {
        return NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), player)).isCanceled();
    }
}
