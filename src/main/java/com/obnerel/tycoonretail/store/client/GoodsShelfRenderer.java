package com.obnerel.tycoonretail.store.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.obnerel.tycoonretail.store.GoodsShelfBlock;
import com.obnerel.tycoonretail.store.GoodsShelfBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * The shelving unit's goods: each compartment's item stands on its board, using the same shared rendering as the display cabinet.
 */
public class GoodsShelfRenderer implements BlockEntityRenderer<GoodsShelfBlockEntity> {
    /** Board tops by row, bottom first. */
    static final float[] BOARD_Y = {1F, 8F};
    /**
     * The top row may reach 15 pixels. The bottom row stops at 7, one pixel under the upper board.
     */
    static final float CEILING = 15F;
    /** Source pixels of the posts at each end. */
    static final float FRAME = 1F;

    public GoodsShelfRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(
            GoodsShelfBlockEntity shelf, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Only the board layout differs from the cabinet; the drawing is shared.
        CompartmentRenderers.render(
                shelf, shelf.getBlockState().getValue(GoodsShelfBlock.FACING), pose, buffers, light, overlay, BOARD_Y, CEILING, FRAME);
    }
}
