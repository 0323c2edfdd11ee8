// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.Capabilities (NeoForge can't be had here).
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.items.IItemHandler;

public final class Capabilities {
    private Capabilities() {
    }

    public static final class ItemHandler {
        /** The item handler of a block entity; the context is the side asked from, or null. */
        public static final BlockCapability<IItemHandler, Direction> BLOCK = new BlockCapability<>();

        private ItemHandler() {
        }
    }
}
