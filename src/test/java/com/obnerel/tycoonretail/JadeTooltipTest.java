/*
 * Makes apples count as goods for the length of the test and builds a closed stone room holding a
 * shop sign, a register and a shelf with five apples. The owner then opens the store, and the test
 * compares the Jade tooltip of each block with the matching lang entries filled in with the
 * expected values. Lines are compared as plain strings. The goods provider is removed in a finally
 * block, so a failed assertion does not leave apples registered as goods for later tests.
 */
package com.obnerel.tycoonretail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.obnerel.tycoonretail.api.RetailAPI;
import com.obnerel.tycoonretail.registry.ModBlocks;
import com.obnerel.tycoonretail.store.GoodsShelfBlock;
import com.obnerel.tycoonretail.store.GoodsShelfBlockEntity;
import com.obnerel.tycoonretail.store.RegisterBlock;
import com.obnerel.tycoonretail.store.ShopSignBlockEntity;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

import org.junit.jupiter.api.Test;

import snownee.jade.Jade;

/** Jade's lines for an open store's sign, register and stocked shelf: the lang file's words for their data. */
class JadeTooltipTest {
    /**
     * Read once from the classpath. lang() passes these values to String.format, so their
     * placeholders must match the arguments the assertions supply. A missing resource makes the
     * InputStreamReader constructor throw and the class fail to initialise.
     */
    static final JsonObject LANG = JsonParser.parseReader(new InputStreamReader(JadeTooltipTest.class
            .getResourceAsStream("/assets/tycoonretail/lang/en_us.json"), StandardCharsets.UTF_8)).getAsJsonObject();

    @Test
    void storeTooltips() {
        ServerLevel level = GameTestServer.get().overworld();
        // Apples are goods while the test runs, as a goods mod would make them.
        ResourceLocation goods = ResourceLocation.fromNamespaceAndPath("tycoonretail", "jade_test");
        // Only apples get a key; any other stack gets null. Every key costs 100, and its name is
        // the key itself.
        RetailAPI.register(goods, new RetailAPI.GoodsProvider() {
            public String key(ItemStack stack) { return stack.is(Items.APPLE) ? "apple" : null; }
            public long price(Level l, String key) { return 100; }
            public Component name(String key) { return Component.literal(key); }
        });
        try {
            // A closed stone room on a stone floor, far from every GameTest's area, with a door in its north wall.
            for (int x = 2; x <= 10; x++) {
                for (int z = 4; z <= 12; z++) {
                    for (int y = 1; y <= 6; y++) {
                        boolean wall = x == 2 || x == 10 || z == 4 || z == 12 || y == 1 || y == 6;
                        level.setBlock(at(x, y, z), (wall ? Blocks.STONE : Blocks.AIR).defaultBlockState(), 3);
                    }
                }
            }
            // Both halves sit at x 6, z 4, in the wall at the room's smallest z. The lower half is
            // at y 2 and the upper at y 3.
            BlockState door = Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, Direction.SOUTH);
            level.setBlock(at(6, 2, 4), door.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER), 3);
            level.setBlock(at(6, 3, 4), door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
            BlockPos signPos = at(4, 2, 10), registerPos = at(4, 2, 8), shelfPos = at(8, 2, 6);
            level.setBlock(signPos, ModBlocks.SHOP_SIGN.get().defaultBlockState(), 3);
            // The register faces east and the shelf west, as in ClicksTest's store.
            level.setBlock(registerPos, ModBlocks.REGISTER.get().defaultBlockState()
                    .setValue(RegisterBlock.FACING, Direction.EAST), 3);
            level.setBlock(shelfPos, ModBlocks.GOODS_SHELF.get().defaultBlockState()
                    .setValue(GoodsShelfBlock.FACING, Direction.WEST), 3);
            ((GoodsShelfBlockEntity) level.getBlockEntity(shelfPos)).insert(new ItemStack(Items.APPLE, 5));
            ServerPlayer owner = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "jade_owner"));
            ShopSignBlockEntity sign = (ShopSignBlockEntity) level.getBlockEntity(signPos);
            // The owner is set before toggle, so the toggle is made by the store's owner; the
            // first expected sign line is the open one.
            sign.setOwner(owner);
            sign.toggle(owner);

            // The rating arguments are read back from the sign, so this line checks only the
            // wording and format, not a particular score.
            assertEquals(List.of(lang("jade.tycoonretail.sign.open"),
                    lang("jade.tycoonretail.sign.rating", sign.rating(), sign.ratingScore()),
                    lang("jade.tycoonretail.owner", "jade_owner")), lines(level, signPos, owner));
            // No cashier has been hired and nobody is queuing, so the queue count is 0.
            assertEquals(List.of(lang("jade.tycoonretail.register.no_cashier"), lang("jade.tycoonretail.register.queue", 0)),
                    lines(level, registerPos, owner));
            // The first argument, 5, is the number of apples inserted into the shelf above.
            assertEquals(List.of(lang("jade.tycoonretail.shelf", 5, 1, 4)), lines(level, shelfPos, owner));
        } finally {
            RetailAPI.unregister(goods);
        }
    }

    /**
     * Shifts x by -6000 and y by 199 and keeps z, so at(2, 1, 4) is (-5998, 200, 4). This is far
     * from ServerJobsTest's sign at x -5000 and ClicksTest's store at x -12000.
     */
    static BlockPos at(int x, int y, int z) {
        return new BlockPos(-6000 + x, 199 + y, z);
    }

    /**
     * Gson's get returns null for an absent key, so a key missing from the lang file fails here
     * with a NullPointerException.
     */
    static String lang(String key, Object... args) {
        return String.format(LANG.get(key).getAsString(), args);
    }

    /**
     * Flattens each tooltip component to its plain text, dropping styles, so the result compares
     * with lang strings.
     */
    static List<String> lines(ServerLevel level, BlockPos pos, ServerPlayer player) {
        return Jade.tooltip(level, pos, player).stream().map(Component::getString).toList();
    }
}
