// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForge (NeoForge can't be had here).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    /** The game bus: world, entity and player events, and the @EventBusSubscriber listeners of them. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
