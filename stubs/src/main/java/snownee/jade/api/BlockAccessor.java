// Stand-in for Jade's snownee.jade.api.BlockAccessor (Jade can't be had here).
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import javax.annotation.Nullable;

/** The block a player looks at, and the data its server providers wrote for the client. */
public class BlockAccessor {
    private final Level level;
    @Nullable
    private final BlockEntity blockEntity;
    private final CompoundTag serverData;

    public BlockAccessor(Level level, @Nullable BlockEntity blockEntity, CompoundTag serverData) {
        this.level = level;
        this.blockEntity = blockEntity;
        this.serverData = serverData;
    }

    public Level getLevel() {
        return level;
    }

    @Nullable
    public BlockEntity getBlockEntity() {
        return blockEntity;
    }

    public CompoundTag getServerData() {
        return serverData;
    }
}
