// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource (the game can't be had here).
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

/** Where world rendering goes: here a record of every item and text line drawn, in draw order. */
public class MultiBufferSource {
    /** One item ({@code text} null) or text line ({@code item} EMPTY), placed by {@code pose}. */
    public record Draw(ItemStack item, String text, Matrix4f pose) {
    }

    public final List<Draw> draws = new ArrayList<>();
}
