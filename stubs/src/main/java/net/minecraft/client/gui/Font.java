// Stand-in for Minecraft's net.minecraft.client.gui.Font (the game can't be had here).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

/** The GUI font, with fixed vanilla-like glyph widths (spacing included) over the translated text. */
public class Font {
    public enum DisplayMode {
        POLYGON_OFFSET
    }

    /** Advance of one character: most are 6, narrow ones less, symbols beyond Latin 8. */
    static int charWidth(int c) {
        if ("i!.,:;'|".indexOf(c) >= 0) {
            return 2;
        }
        if (c == 'l' || c == '`') {
            return 3;
        }
        if (c == ' ' || "tI[]".indexOf(c) >= 0) {
            return 4;
        }
        return c < 0x250 ? 6 : 8;
    }

    public int width(String text) {
        return text.codePoints().map(Font::charWidth).sum();
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** The longest start of {@code text} no wider than {@code maxWidth}. */
    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        String s = text.getString();
        int end = 0;
        for (int w = 0; end < s.length(); end += Character.charCount(s.codePointAt(end))) {
            w += charWidth(s.codePointAt(end));
            if (w > maxWidth) {
                break;
            }
        }
        return FormattedText.of(s.substring(0, end));
    }

    /** Word-wrapped lines no wider than {@code maxWidth} (a word too long alone overflows). */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String line = "";
        for (String word : text.getString().split(" ")) {
            String joined = line.isEmpty() ? word : line + " " + word;
            if (width(joined) > maxWidth && !line.isEmpty()) {
                lines.add(sequence(line));
                joined = word;
            }
            line = joined;
        }
        lines.add(sequence(line));
        return lines;
    }

    private static FormattedCharSequence sequence(String text) {
        return () -> text;
    }

    /** World text (signs): recorded in {@code buffers} at {@code (x, y)} under {@code pose}. */
    public int drawInBatch(Component text, float x, float y, int colour, boolean dropShadow, Matrix4f pose,
            MultiBufferSource buffers, DisplayMode mode, int backgroundColour, int light) {
        buffers.draws.add(new MultiBufferSource.Draw(ItemStack.EMPTY, text.getString(),
                new Matrix4f(pose).translate(x, y, 0)));
        return (int) x + width(text);
    }
}
