// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence (the game can't be had here).
package net.minecraft.util;

/** Text laid out for drawing; here it gives back its plain text. */
@FunctionalInterface
public interface FormattedCharSequence {
    String getString();
}
