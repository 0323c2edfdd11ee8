// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor (NeoForge can't be had here).
package net.neoforged.neoforge.network;

import java.util.Map;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Client and server share one process: a payload is written with its registered codec, read back, and handed to
 * the other side's handler. A client handler runs only while a client is started; its context player is the
 * client's. A server handler's context player is the server player with the client player's id.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        deliver(PayloadRegistrar.TO_CLIENT, payload, player, client == null ? null : client.player);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player self = Minecraft.getInstance().player;
        Player sender = self instanceof ServerPlayer ? self
                : self.level().getServer().getPlayerList().getPlayer(self.getUUID());
        deliver(PayloadRegistrar.TO_SERVER, payload, sender, sender);
        for (CustomPacketPayload p : payloads) {
            deliver(PayloadRegistrar.TO_SERVER, p, sender, sender);
        }
    }

    /** Writes and reads the payload through the codec registered for its type; the handler runs for a receiver. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<CustomPacketPayload.Type<?>, PayloadRegistrar.Registration<?>> table,
            CustomPacketPayload payload, Player side, Player receiver) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) table.get(payload.type());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), side.level().registryAccess());
        registration.codec().encode(buf, (T) payload);
        T read = registration.codec().decode(buf);
        if (receiver != null) {
            registration.handler().handle(read, () -> receiver);
        }
    }
}
