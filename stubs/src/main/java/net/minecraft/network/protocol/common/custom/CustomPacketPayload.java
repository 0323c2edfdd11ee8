// Stand-in for Minecraft's net.minecraft.network.protocol.common.custom.CustomPacketPayload (the game can't be had here).
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

/** A mod's packet; its type names the codec and handler it was registered with. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
