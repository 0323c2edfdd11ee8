// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (the game can't be had here).
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

/** The server: its one level, the overworld, and its online players. */
public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel(this);

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** One game tick: the level ticks. */
    public void tickServer() {
        overworld.tick();
    }
}
