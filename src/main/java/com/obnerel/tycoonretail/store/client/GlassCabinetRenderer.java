package com.obnerel.tycoonretail.store.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.obnerel.tycoonretail.store.GlassCabinetBlock;
import com.obnerel.tycoonretail.store.GlassCabinetBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * The display cabinet's goods: each compartment's item stands on its shelf board inside the glass, using the shared compartment
 * rendering.
 */
public class GlassCabinetRenderer implements BlockEntityRenderer<GlassCabinetBlockEntity> {
    /**
     * Shelf tops by row, bottom first. These give rows from 1 to 5, 6 to 10 and 11 to the ceiling.
     * Needs at least as many entries as the cabinet has rows.
     */
    static final float[] SHELF_TOP = {1F, 6F, 11F};
    /**
     * Upper limit of the top shelf's row, in source pixels.
     */
    static final float CEILING = 15F;
    /** Source pixels of frame at each side. */
    static final float FRAME = 1F;

    public GlassCabinetRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(
            GlassCabinetBlockEntity cabinet, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Rotates the goods with the block's FACING property, so they face the way the cabinet
        // faces.
        CompartmentRenderers.render(
                cabinet,
                cabinet.getBlockState().getValue(GlassCabinetBlock.FACING),
                pose,
                buffers,
                light,
                overlay,
                SHELF_TOP,
                CEILING,
                FRAME);
    }
}
