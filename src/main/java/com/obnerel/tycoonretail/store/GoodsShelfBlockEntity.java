package com.obnerel.tycoonretail.store;

import com.obnerel.tycoonretail.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A shelf of two boards with two compartments each, a stack of goods in each compartment. */
public class GoodsShelfBlockEntity extends CompartmentBlockEntity {
    public static final int COLUMNS = 2;
    public static final int ROWS = 2;
    /**
     * 2 x 2 = 4 compartments.
     */
    public static final int COMPARTMENTS = COLUMNS * ROWS;

    public GoodsShelfBlockEntity(BlockPos pos, BlockState state) {
        // The base class gets columns and rows, not the compartment count.
        super(ModBlockEntities.GOODS_SHELF.get(), pos, state, COLUMNS, ROWS);
    }
}
