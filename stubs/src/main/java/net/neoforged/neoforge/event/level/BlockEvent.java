// Stand-in for NeoForge's net.neoforged.neoforge.event.level.BlockEvent (NeoForge can't be had here).
package net.neoforged.neoforge.event.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Something happening to a block; posted on the game bus. */
public abstract class BlockEvent extends Event {
    /** A player is about to break the block at pos; cancelling keeps it. */
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        private final LevelAccessor level;
        private final BlockPos pos;
        @Nullable
        private final Player player;

        public BreakEvent(LevelAccessor level, BlockPos pos, BlockState state, @Nullable Player player) {
            this.level = level;
            this.pos = pos;
            this.player = player;
        }

        public LevelAccessor getLevel() {
            return level;
        }

        public BlockPos getPos() {
            return pos;
        }

        @Nullable
        public Player getPlayer() {
            return player;
        }
    }
}
