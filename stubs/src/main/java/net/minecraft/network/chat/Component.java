// Stand-in for Minecraft's net.minecraft.network.chat.Component (the game can't be had here).
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

/** A text: its contents, then its siblings, in a style. */
public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(new PlainTextContents(text));
    }

    /** Arguments may be numbers, strings or components. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    static MutableComponent empty() {
        return literal("");
    }

    ComponentContents getContents();

    List<Component> getSiblings();

    Style getStyle();

    /** A new component with the same contents, style and siblings. */
    MutableComponent copy();

    default FormattedCharSequence getVisualOrderText() {
        return this::getString;
    }
}
