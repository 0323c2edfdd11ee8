package com.obnerel.tycoonretail.store;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Shared item tooltips for the store's block items: each line is its own gray hover line, read from
 * the block's {@code block.tycoonretail.<block>.tooltip.N} lang keys.
 */
public final class StoreTooltips {

    private StoreTooltips() {
    }

    /** Adds an item's {@code lines} tooltip lines ({@code .tooltip.1} and up). */
    public static void add(List<Component> tooltip, String block, int lines) {
        // Keys are 1-based; lines of 0 or less adds nothing.
        for (int i = 1; i <= lines; i++) {
            tooltip.add(Component.translatable("block.tycoonretail." + block + ".tooltip." + i)
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
