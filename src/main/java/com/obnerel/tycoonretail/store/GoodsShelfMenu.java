/*
 * The shelf's menu: its two constructors feed CompartmentMenu either a block position and the
 * shelf's size or a live block entity.
 */
package com.obnerel.tycoonretail.store;

import com.obnerel.tycoonretail.registry.ModMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

/** The menu showing a shelf's compartments. */
public class GoodsShelfMenu extends CompartmentMenu {
    /**
     * Reads the block position from the buffer sent when the menu opens and sizes the menu with
     * the shelf's constants.
     */
    public GoodsShelfMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        super(ModMenus.GOODS_SHELF.get(), id, inventory, buf.readBlockPos(),
                GoodsShelfBlockEntity.COLUMNS, GoodsShelfBlockEntity.ROWS);
    }

    /**
     * Wraps a block entity already in hand.
     */
    public GoodsShelfMenu(int id, Inventory inventory, CompartmentBlockEntity shelf) {
        super(ModMenus.GOODS_SHELF.get(), id, inventory, shelf);
    }
}
