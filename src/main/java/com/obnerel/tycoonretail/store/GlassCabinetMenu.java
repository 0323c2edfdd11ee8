package com.obnerel.tycoonretail.store;

import com.obnerel.tycoonretail.registry.ModMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

/** Glass cabinet screen: a 2x3 compartment grid. */
public class GlassCabinetMenu extends CompartmentMenu {
    /** Network-side constructor: block position from the wire. */
    public GlassCabinetMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Reads only the block position from the buffer. The grid size comes from the block
        // entity's constants, so it must match what the server side builds.
        super(ModMenus.GLASS_CABINET.get(), id, inventory, buf.readBlockPos(),
                GlassCabinetBlockEntity.COLUMNS, GlassCabinetBlockEntity.ROWS);
    }

    /** Server-side constructor: the cabinet block entity itself. */
    public GlassCabinetMenu(int id, Inventory inventory, CompartmentBlockEntity cabinet) {
        // Shares its MenuType with the network-side constructor.
        super(ModMenus.GLASS_CABINET.get(), id, inventory, cabinet);
    }
}
