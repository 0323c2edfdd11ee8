// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientGamePacketListener (the game can't be had here).
package net.minecraft.network.protocol.game;

/** The client's handler of game packets; a type argument only. */
public interface ClientGamePacketListener {
}
