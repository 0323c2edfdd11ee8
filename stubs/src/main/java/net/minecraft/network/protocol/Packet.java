// Stand-in for Minecraft's net.minecraft.network.protocol.Packet (the game can't be had here).
package net.minecraft.network.protocol;

/** A packet handled by a listener of type T. */
public interface Packet<T> {
}
