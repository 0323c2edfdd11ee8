// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk (the game can't be had here).
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** 16 x 16 columns of blocks, kept in 16-high sections made when first written, and their block entities. */
public class LevelChunk {
    private final Int2ObjectMap<BlockState[]> sections = new Int2ObjectOpenHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    private static int index(BlockPos pos) {
        return (pos.getY() & 15) << 8 | (pos.getZ() & 15) << 4 | (pos.getX() & 15);
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState[] section = sections.get(pos.getY() >> 4);
        BlockState state = section == null ? null : section[index(pos)];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Sets the state and gives the one it replaced. */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        BlockState old = getBlockState(pos);
        BlockState[] section = sections.get(pos.getY() >> 4);
        if (section == null) {
            section = new BlockState[4096];
            sections.put(pos.getY() >> 4, section);
        }
        section[index(pos)] = state;
        return old;
    }

    /** The live map of this chunk's block entities by position. */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }
}
