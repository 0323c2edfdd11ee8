// Stand-in for Minecraft's net.minecraft.network.chat.FormattedText (the game can't be had here).
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.stream.Collectors;

/** Text with its plain string. */
@FunctionalInterface
public interface FormattedText {
    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }

    static FormattedText composite(FormattedText... parts) {
        return () -> Arrays.stream(parts).map(FormattedText::getString).collect(Collectors.joining());
    }
}
