package com.obnerel.tycoonretail.store.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.obnerel.tycoonretail.store.CompartmentBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * The 3D goods on a merchandising piece: every compartment's item drawn in the fixed display context, standing on its board and
 * centred in its column. Shared by GoodsShelfRenderer and GlassCabinetRenderer, which only supply their own board layouts.
 *
 * <p>An item rests on its board and is scaled to fit both the cell width and the height up to the next board (or the ceiling). A stack
 * of two or more adds a second piece behind the front one, shifted sideways by the offsets below.
 */
final class CompartmentRenderers {
    /** Fraction of a cell an item fills, so neighbours' goods and the frame posts never touch one. */
    static final float FILL = 0.8F;

    // Offsets of the second piece of a stack: backwards and sideways.
    static final float SECOND_BACK = 0.12F;
    static final float SECOND_SIDE = 0.05F;

    private CompartmentRenderers() {}

    /**
     * Every occupied compartment's item rendered in {@code facing}'s frame. {@code boardTop} holds each board's top in source pixels,
     * bottom first; {@code ceiling} is the upper limit of the top row and {@code frame} the side frame thickness, both in source pixels.
     */
    static void render(
            CompartmentBlockEntity be,
            Direction facing,
            PoseStack pose,
            MultiBufferSource buffers,
            int light,
            int overlay,
            float[] boardTop,
            float ceiling,
            float frame) {
        if (be.isEmpty()) {
            return;
        }
        ItemRenderer items = Minecraft.getInstance().getItemRenderer();
        int columns = be.columns();
        int rows = be.rows();
        // The width between the side frames, split evenly among the columns.
        float cellW = (16F - 2F * frame) / 16F / columns;
        pose.pushPose();
        // Moves to the block centre, so the rotation turns the layout about the centre rather than
        // a corner.
        pose.translate(0.5, 0.0, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(180F - facing.toYRot())); // turn to the block's facing
        for (int i = 0; i < be.compartments(); i++) {
            ItemStack stack = be.item(i);
            if (stack.isEmpty()) {
                continue;
            }
            int col = i % columns;
            // Indices fill the top row first: with 2 rows, indices below columns are on board 1.
            // boardTop must have at least rows entries.
            int board = rows - 1 - i / columns;
            float floor = boardTop[board] / 16F + 0.002F;
            // The row ends 1 pixel below the next board's top, or at the ceiling for the top row.
            // For example, shelf row 0 runs from just above 1/16 to 7/16.
            float top = (board + 1 < boardTop.length ? boardTop[board + 1] - 1F : ceiling) / 16F;
            float cx = 0.5F - frame / 16F - cellW * (col + 0.5F);
            // The smaller of cell width and row height, shrunk by FILL, so an item fits its cell
            // both ways.
            float s = Math.min(cellW, top - floor) * FILL;
            // The back piece is drawn before the front one.
            if (stack.getCount() > 1) {
                piece(items, be, stack, pose, buffers, light, overlay, cx + SECOND_SIDE, floor, SECOND_BACK, s);
            }
            piece(items, be, stack, pose, buffers, light, overlay, cx, floor, 0F, s);
        }
        pose.popPose();
    }

    /** One item at display scale, standing at {@code (cx, floor, back)} in the block's frame. */
    private static void piece(
            ItemRenderer items,
            CompartmentBlockEntity be,
            ItemStack stack,
            PoseStack pose,
            MultiBufferSource buffers,
            int light,
            int overlay,
            float cx,
            float floor,
            float back,
            float s) {
        pose.pushPose();
        // Raised by half its size, so an item model centred on the origin rests its base on floor.
        pose.translate(cx, floor + s / 2F, back);
        pose.scale(s, s, s);
        // The fixed seed 0 makes a stack render the same on every frame.
        items.renderStatic(stack, ItemDisplayContext.FIXED, light, overlay, pose, buffers, be.getLevel(), 0);
        pose.popPose();
    }
}
