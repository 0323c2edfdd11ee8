// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext (NeoForge can't be had here).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** Who a payload came from (server side) or the client's own player (client side). */
@FunctionalInterface
public interface IPayloadContext {
    Player player();

    /** Client and server share one thread here, so the work runs at once. */
    default CompletableFuture<Void> enqueueWork(Runnable task) {
        task.run();
        return CompletableFuture.completedFuture(null);
    }
}
