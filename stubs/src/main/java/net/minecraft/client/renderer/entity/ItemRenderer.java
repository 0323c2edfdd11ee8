// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ItemRenderer (the game can't be had here).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.joml.Matrix4f;

/** Draws item models; here each item drawn is recorded in the buffers with its pose. */
public class ItemRenderer {
    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
            MultiBufferSource buffers, @Nullable Level level, int seed) {
        buffers.draws.add(new MultiBufferSource.Draw(stack, null, new Matrix4f(pose.last().pose())));
    }
}
