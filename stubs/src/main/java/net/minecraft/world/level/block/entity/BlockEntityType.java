// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntityType (the game can't be had here).
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import com.mojang.datafixers.types.Type;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of block entity, compared by identity; the blocks make their block entities themselves. */
public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> CHEST = new BlockEntityType<>();
    public static final BlockEntityType<DispenserBlockEntity> DISPENSER = new BlockEntityType<>();
    public static final BlockEntityType<BarrelBlockEntity> BARREL = new BlockEntityType<>();
    public static final BlockEntityType<HopperBlockEntity> HOPPER = new BlockEntityType<>();

    private BlockEntityType() {
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private Builder() {
        }

        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
            return new Builder<>();
        }

        /** The data fixer type is unused here; the mod passes null. */
        public BlockEntityType<T> build(@Nullable Type<?> dataType) {
            return new BlockEntityType<>();
        }
    }
}
