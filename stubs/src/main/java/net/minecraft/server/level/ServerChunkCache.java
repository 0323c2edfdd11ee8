// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache (the game can't be had here).
package net.minecraft.server.level;

import javax.annotation.Nullable;

import net.minecraft.world.level.chunk.LevelChunk;

/** The server level's chunks. */
public class ServerChunkCache {
    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The chunk if it is loaded, else null; it never loads one. */
    @Nullable
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.hasChunk(chunkX, chunkZ) ? level.getChunk(chunkX, chunkZ) : null;
    }
}
