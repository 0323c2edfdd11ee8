/*
 * A horizontally facing compartment block whose block entity is a two-by-two GoodsShelfBlockEntity
 * and whose menu is a GoodsShelfMenu. Stocking, ownership and other shared behaviour come from
 * CompartmentBlock.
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
 * A shelf of compartments holding a stack of goods each; its owner stocks it with a right-click.
 */
public class GoodsShelfBlock extends CompartmentBlock {
    public static final MapCodec<GoodsShelfBlock> CODEC = simpleCodec(GoodsShelfBlock::new);

    public GoodsShelfBlock(BlockBehaviour.Properties properties) {
        super(properties, "goods_shelf", 3);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed shelf gets its own block entity, which holds the compartments and the owner.
        return new GoodsShelfBlockEntity(pos, state);
    }

    @Override
    protected AbstractContainerMenu menu(int id, Inventory inventory, CompartmentBlockEntity be) {
        // CompartmentBlock asks for this menu when the shelf is opened, passing its block entity
        // along.
        return new GoodsShelfMenu(id, inventory, be);
    }
}
