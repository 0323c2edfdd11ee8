// Stand-in for Minecraft's net.minecraft.client.gui.components.Tooltip (the game can't be had here).
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A widget's hover text, wrapped at 170 pixels as vanilla does. */
public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    public List<FormattedCharSequence> toCharSequence(Font font) {
        return font.split(message, 170);
    }
}
