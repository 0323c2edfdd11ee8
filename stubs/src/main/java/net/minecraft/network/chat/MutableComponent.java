// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent (the game can't be had here).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

/** The component the factories make; equal by contents, style and siblings. */
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    /** The contents' text followed by the siblings'. */
    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(contents.getString());
        siblings.forEach(s -> text.append(s.getString()));
        return text.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(contents);
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    /** A colour sets the colour, BOLD sets bold. */
    public MutableComponent withStyle(ChatFormatting format) {
        // Any format other than BOLD is stored as the colour, so ITALIC or RESET becomes a colour
        // here, unlike the game, where ITALIC sets italic and RESET clears the style.
        style = format == ChatFormatting.BOLD ? style.withBold(true) : style.withColor(format);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && contents.equals(c.contents) && style.equals(c.style)
                && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contents, style, siblings);
    }

    @Override
    public String toString() {
        // Gives only the shown text, unlike the game's debug form with contents, siblings and
        // style.
        return getString();
    }
}
