// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics (the game can't be had here).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

/**
 * GUI drawing, onto an image at twice the GUI size (GUI scale 2), through the pose's 2D part. Text is
 * drawn glyph by glyph in java.awt's monospaced font at the Font's fixed advances. {@link #savePng}
 * writes the image.
 */
public class GuiGraphics {
    private static final int SCALE = 2;

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private final int width;
    private final int height;
    private final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    /** Every text drawn, in draw order, so that a frame can be read back. */
    public final List<String> texts = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
        this.image = new BufferedImage(width * SCALE, height * SCALE, BufferedImage.TYPE_INT_RGB);
        this.g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public PoseStack pose() {
        return pose;
    }

    public void savePng(Path file) {
        try {
            ImageIO.write(image, "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Puts the pose's 2D part under the GUI scale. */
    private void place() {
        Matrix4f m = pose.last().pose();
        AffineTransform t = AffineTransform.getScaleInstance(SCALE, SCALE);
        t.concatenate(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        g.setTransform(t);
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        place();
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int drawString(Font font, String text, int x, int y, int colour, boolean dropShadow) {
        if ((colour & 0xFC000000) == 0) {
            colour |= 0xFF000000; // vanilla draws text without alpha opaque
        }
        texts.add(text);
        if (dropShadow) {
            glyphs(text, x + 1, y + 1, (colour & 0xFCFCFC) >> 2 | colour & 0xFF000000, 9);
        }
        glyphs(text, x, y, colour, 9);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int colour, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, colour, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int colour, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, colour, dropShadow);
    }

    public void drawCenteredString(Font font, Component text, int centreX, int y, int colour) {
        drawString(font, text, centreX - font.width(text) / 2, y, colour, true);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int colour) {
        for (FormattedCharSequence line : font.split(text, lineWidth)) {
            drawString(font, line, x, y, colour, false);
            y += 9;
        }
    }

    /** Each glyph centred in its fixed advance; {@code size} is the awt font size in GUI pixels. */
    private void glyphs(String text, float x, float y, int argb, int size) {
        place();
        g.setColor(new Color(argb, true));
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, size));
        float glyph = g.getFontMetrics().charWidth('0');
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            int c = text.codePointAt(i);
            float cell = Font.charWidth(c) * size / 9F;
            g.drawString(new String(Character.toChars(c)), x + (cell - size / 9F - glyph) / 2, y + size * 7 / 9F);
            x += cell;
        }
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        renderTooltip(font, lines.stream().map(Component::getVisualOrderText).toList(), mouseX, mouseY);
    }

    /** A tooltip box beside the mouse, kept on screen: first line, a gap, then the others. */
    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        int w = 0;
        for (FormattedCharSequence line : lines) {
            w = Math.max(w, font.width(line.getString()));
        }
        int h = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        int x = mouseX + 12 + w > width ? Math.max(4, mouseX - 16 - w) : mouseX + 12;
        int y = Math.max(4, Math.min(mouseY - 12, height - h - 4));
        fill(x - 3, y - 4, x + w + 3, y + h + 4, 0xF0100010);
        fill(x - 4, y - 3, x + w + 4, y + h + 3, 0xF0100010);
        fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xFF50008C);
        fill(x - 2, y - 2, x + w + 2, y + h + 2, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, lines.get(i), x, y + i * 10 + (i > 0 ? 2 : 0), 0xFFFFFF, true);
        }
    }

    /** An item as a 16x16 box coloured by its id, labelled with up to three letters of its name. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        fill(x, y, x + 16, y + 16, 0xFF202020);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF303030 + (path.hashCode() & 0x9F9F9F));
        String text = path.contains("_") ? path.replaceAll("([^_])[^_]*_?", "$1") : path;
        text = text.substring(0, Math.min(3, text.length())).toUpperCase(Locale.ROOT);
        glyphs(text, x + 8.5F - text.length() * 2F, y + 6.5F, 0xFF000000, 6);
        glyphs(text, x + 8F - text.length() * 2F, y + 6F, 0xFFFFFFFF, 6);
    }

    /** The stack's count in the box's lower right corner, when it is not 1. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFF, true);
        }
    }
}
