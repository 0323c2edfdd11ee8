// Stand-in for NeoForge's net.neoforged.neoforge.event.level.BlockEvent (NeoForge can't be had here).
package net.neoforged.neoforge.event.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Something happening to the block at a position; posted on the game bus. */
public abstract class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    protected BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    /** A player is about to break the block; cancelling keeps it. */
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        @Nullable
        private final Player player;

        public BreakEvent(LevelAccessor level, BlockPos pos, BlockState state, @Nullable Player player) {
            super(level, pos, state);
            this.player = player;
        }

        @Nullable
        public Player getPlayer() {
            return player;
        }
    }
}
