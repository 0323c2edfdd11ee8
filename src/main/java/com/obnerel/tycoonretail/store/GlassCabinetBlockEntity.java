package com.obnerel.tycoonretail.store;

import com.obnerel.tycoonretail.Config;
import com.obnerel.tycoonretail.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Glass cabinet block entity - holds the compartment inventory. Unlike the goods shelf, its
 * goods are always locked.
 */
public class GlassCabinetBlockEntity extends CompartmentBlockEntity {
    /** 2x3 - 6 compartments. */
    public static final int COLUMNS = 2;
    public static final int ROWS = 3;
    /**
     * 2 x 3 = 6. The menu reads COLUMNS and ROWS too, so both sides use the same grid.
     */
    public static final int COMPARTMENTS = COLUMNS * ROWS;

    public GlassCabinetBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GLASS_CABINET.get(), pos, state, COLUMNS, ROWS);
    }

    /** Configured glass cabinet bonus. */
    public static double bonus() {
        return Config.GLASS_CABINET_BONUS.get();
    }

    /** Goods in a cabinet are always locked. */
    @Override
    public boolean locked() {
        // true whatever the contents, even when the cabinet is empty.
        return true;
    }
}
