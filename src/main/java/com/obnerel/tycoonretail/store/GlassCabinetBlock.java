/*
 * Glass cabinet block: a CompartmentBlock built with "glass_cabinet" and 3. Its block entity is a
 * GlassCabinetBlockEntity, and the screen it opens is a GlassCabinetMenu over that entity.
 */
package com.obnerel.tycoonretail.store;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Glass cabinet - the display case for valuable goods. A compartment block whose goods are
 * locked; right-click opens its grid.
 */
public class GlassCabinetBlock extends CompartmentBlock {
    /**
     * Recreates the block from its properties alone, since the constructor takes nothing else.
     */
    public static final MapCodec<GlassCabinetBlock> CODEC = simpleCodec(GlassCabinetBlock::new);

    public GlassCabinetBlock(BlockBehaviour.Properties properties) {
        super(properties, "glass_cabinet", 3);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GlassCabinetBlockEntity(pos, state);
    }

    @Override
    protected AbstractContainerMenu menu(int id, Inventory inventory, CompartmentBlockEntity be) {
        // Hands the CompartmentBlockEntity to the server-side menu constructor.
        return new GlassCabinetMenu(id, inventory, be);
    }
}
