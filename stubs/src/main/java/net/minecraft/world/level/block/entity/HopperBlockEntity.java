// Stand-in for Minecraft's net.minecraft.world.level.block.entity.HopperBlockEntity (the game can't be had here).
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

/** Five slots; after each move it rests 8 ticks. It pushes one item towards FACING, then pulls one from above. */
public class HopperBlockEntity extends RandomizableContainerBlockEntity {
    private int cooldown;

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.HOPPER, pos, state, 5);
    }

    public static void pushItemsTick(Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) {
        if (--hopper.cooldown > 0) return;
        Direction facing = state.getValue(HopperBlock.FACING);
        IItemHandler self = new InvWrapper(hopper);
        IItemHandler below = handler(level, pos.relative(facing), facing.getOpposite());
        IItemHandler above = handler(level, pos.above(), Direction.DOWN);
        boolean moved = below != null && moveOne(self, below);
        moved |= above != null && moveOne(above, self);
        hopper.cooldown = moved ? 8 : 0;
    }

    /** The item handler the block at pos shows on side; a plain container is wrapped. */
    @Nullable
    private static IItemHandler handler(Level level, BlockPos pos, Direction side) {
        IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side);
        if (handler == null && level.getBlockEntity(pos) instanceof Container container) return new InvWrapper(container);
        return handler;
    }

    /** Moves one item, from the first slot that gives one into the first slot that takes it all. */
    private static boolean moveOne(IItemHandler from, IItemHandler to) {
        for (int i = 0; i < from.getSlots(); i++) {
            ItemStack one = from.extractItem(i, 1, true);
            if (one.isEmpty()) continue;
            for (int j = 0; j < to.getSlots(); j++) {
                if (to.insertItem(j, one, true).isEmpty()) {
                    to.insertItem(j, from.extractItem(i, 1, false), false);
                    return true;
                }
            }
        }
        return false;
    }
}
