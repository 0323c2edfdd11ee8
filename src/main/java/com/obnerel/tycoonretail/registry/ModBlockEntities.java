/*
 * Declares the mod's block entity types in a NeoForge DeferredRegister under the tycoonretail
 * namespace, each bound to one block from ModBlocks. The suppliers run only when the registry
 * event fires, which is why they may call ModBlocks get(): by then the blocks exist. register must
 * be given the mod event bus for any of these holders to be filled.
 */
package com.obnerel.tycoonretail.registry;

import com.obnerel.tycoonretail.store.CustomerSpawnBlockEntity;
import com.obnerel.tycoonretail.store.GlassCabinetBlockEntity;
import com.obnerel.tycoonretail.store.GoodsShelfBlockEntity;
import com.obnerel.tycoonretail.store.RegisterBlockEntity;
import com.obnerel.tycoonretail.store.ShopSignBlockEntity;
import com.obnerel.tycoonretail.store.StockRoomSignBlockEntity;
import com.obnerel.tycoonretail.store.StorageRackBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "tycoonretail");

    /**
     * Builder.of ties the type to the listed block alone, so this entity is valid only on that
     * block; build(null) supplies no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ShopSignBlockEntity>> SHOP_SIGN =
            BLOCK_ENTITIES.register("shop_sign",
                    () -> BlockEntityType.Builder.of(ShopSignBlockEntity::new, ModBlocks.SHOP_SIGN.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RegisterBlockEntity>> REGISTER =
            BLOCK_ENTITIES.register("register",
                    () -> BlockEntityType.Builder.of(RegisterBlockEntity::new, ModBlocks.REGISTER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CustomerSpawnBlockEntity>> CUSTOMER_SPAWN =
            BLOCK_ENTITIES.register("customer_spawn",
                    () -> BlockEntityType.Builder.of(CustomerSpawnBlockEntity::new, ModBlocks.CUSTOMER_SPAWN.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GoodsShelfBlockEntity>> GOODS_SHELF =
            BLOCK_ENTITIES.register("goods_shelf",
                    () -> BlockEntityType.Builder.of(GoodsShelfBlockEntity::new, ModBlocks.GOODS_SHELF.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GlassCabinetBlockEntity>> GLASS_CABINET =
            BLOCK_ENTITIES.register("glass_cabinet",
                    () -> BlockEntityType.Builder.of(GlassCabinetBlockEntity::new, ModBlocks.GLASS_CABINET.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StorageRackBlockEntity>> STORAGE_RACK =
            BLOCK_ENTITIES.register("storage_rack",
                    () -> BlockEntityType.Builder.of(StorageRackBlockEntity::new, ModBlocks.STORAGE_RACK.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StockRoomSignBlockEntity>> STOCK_ROOM_SIGN =
            BLOCK_ENTITIES.register("stock_room_sign",
                    () -> BlockEntityType.Builder.of(StockRoomSignBlockEntity::new, ModBlocks.STOCK_ROOM_SIGN.get()).build(null));

    private ModBlockEntities() {}

    /**
     * Must run during mod construction, before registry events fire; otherwise the holders stay
     * unbound and calling get on them fails.
     */
    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITIES.register(modEventBus);
    }
}
