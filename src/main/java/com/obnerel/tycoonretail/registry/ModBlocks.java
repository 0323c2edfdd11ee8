package com.obnerel.tycoonretail.registry;

import com.obnerel.tycoonretail.store.CustomerSpawnBlock;
import com.obnerel.tycoonretail.store.GlassCabinetBlock;
import com.obnerel.tycoonretail.store.GoodsShelfBlock;
import com.obnerel.tycoonretail.store.RegisterBlock;
import com.obnerel.tycoonretail.store.ShopSignBlock;
import com.obnerel.tycoonretail.store.StockRoomSignBlock;
import com.obnerel.tycoonretail.store.StorageRackBlock;
import com.obnerel.tycoonretail.store.StoreManagerBlock;
import com.obnerel.tycoonretail.store.StoreRatingBlock;

import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    /**
     * The "tycoonretail" namespace and each name below form the block id saved in the world, and
     * the id of its item, block entity type, loot table, block state and lang keys.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "tycoonretail");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "tycoonretail");

    public static final DeferredHolder<Block, ShopSignBlock> SHOP_SIGN = block("shop_sign", ShopSignBlock::new, false);
    public static final DeferredHolder<Item, BlockItem> SHOP_SIGN_ITEM = item("shop_sign", SHOP_SIGN);

    public static final DeferredHolder<Block, RegisterBlock> REGISTER = block("register", RegisterBlock::new, false);
    public static final DeferredHolder<Item, BlockItem> REGISTER_ITEM = item("register", REGISTER);

    public static final DeferredHolder<Block, CustomerSpawnBlock> CUSTOMER_SPAWN =
            block("customer_spawn", CustomerSpawnBlock::new, false);
    public static final DeferredHolder<Item, BlockItem> CUSTOMER_SPAWN_ITEM = item("customer_spawn", CUSTOMER_SPAWN);

    /** Shelves and cabinets are drawn open, with their goods inside, so they hide no neighbour face. */
    public static final DeferredHolder<Block, GoodsShelfBlock> GOODS_SHELF = block("goods_shelf", GoodsShelfBlock::new, true);
    public static final DeferredHolder<Item, BlockItem> GOODS_SHELF_ITEM = item("goods_shelf", GOODS_SHELF);

    public static final DeferredHolder<Block, GlassCabinetBlock> GLASS_CABINET =
            block("glass_cabinet", GlassCabinetBlock::new, true);
    public static final DeferredHolder<Item, BlockItem> GLASS_CABINET_ITEM = item("glass_cabinet", GLASS_CABINET);

    public static final DeferredHolder<Block, StoreManagerBlock> STORE_MANAGER =
            block("store_manager", StoreManagerBlock::new, false);
    public static final DeferredHolder<Item, BlockItem> STORE_MANAGER_ITEM = item("store_manager", STORE_MANAGER);

    /** A thin plate on its wall. */
    public static final DeferredHolder<Block, StoreRatingBlock> STORE_RATING_TERMINAL =
            block("store_rating_terminal", StoreRatingBlock::new, true);
    public static final DeferredHolder<Item, BlockItem> STORE_RATING_TERMINAL_ITEM =
            item("store_rating_terminal", STORE_RATING_TERMINAL);

    public static final DeferredHolder<Block, StorageRackBlock> STORAGE_RACK =
            block("storage_rack", StorageRackBlock::new, false);
    public static final DeferredHolder<Item, BlockItem> STORAGE_RACK_ITEM = item("storage_rack", STORAGE_RACK);

    /** A board on a post or on a wall. */
    public static final DeferredHolder<Block, StockRoomSignBlock> STOCK_ROOM_SIGN =
            block("stock_room_sign", StockRoomSignBlock::new, true);
    public static final DeferredHolder<Item, BlockItem> STOCK_ROOM_SIGN_ITEM = item("stock_room_sign", STOCK_ROOM_SIGN);

    private ModBlocks() {}

    /**
     * Every block breaks like wood. Each keeps a collision box: the store scan takes a block without
     * one for open floor and would never record it.
     */
    private static <B extends Block> DeferredHolder<Block, B> block(String name,
            Function<BlockBehaviour.Properties, B> factory, boolean open) {
        return BLOCKS.register(name, () -> {
            BlockBehaviour.Properties properties = BlockBehaviour.Properties.of().strength(2.0F);
            return factory.apply(open ? properties.noOcclusion() : properties);
        });
    }

    /** The block's item; the supplier runs after blocks are registered, so the holder resolves. */
    private static DeferredHolder<Item, BlockItem> item(String name, DeferredHolder<Block, ? extends Block> block) {
        return ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /**
     * Call this with the mod event bus during mod construction, before ModBlockEntities.register,
     * whose types name these blocks.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
    }
}
