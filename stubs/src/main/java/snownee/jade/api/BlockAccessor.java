// Stand-in for Jade's snownee.jade.api.BlockAccessor (Jade can't be had here).
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import javax.annotation.Nullable;

/** The block a player looks at, and the data its server providers wrote for the client. */
public class BlockAccessor {
    private final Level level;
    private final Player player;
    private final BlockPos pos;
    private final BlockState state;
    @Nullable
    private final BlockEntity blockEntity;
    private final CompoundTag serverData;

    public BlockAccessor(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity,
            CompoundTag serverData) {
        this.level = level;
        this.player = player;
        this.pos = pos;
        this.state = state;
        this.blockEntity = blockEntity;
        this.serverData = serverData;
    }

    public Level getLevel() {
        return level;
    }

    public Player getPlayer() {
        return player;
    }

    public BlockPos getPosition() {
        return pos;
    }

    public BlockState getBlockState() {
        return state;
    }

    @Nullable
    public BlockEntity getBlockEntity() {
        return blockEntity;
    }

    public CompoundTag getServerData() {
        return serverData;
    }
}
