// Stand-in for Minecraft's net.minecraft.network.chat.contents.TranslatableContents (the game can't be had here).
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

/** A language key with arguments, filled into %s, %1$s and %% of its translation. */
public final class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    /** The translation (or the key when there is none) with its arguments; components are resolved in turn. */
    @Override
    public String getString() {
        int[] next = {0};
        return FORMAT.matcher(Language.getInstance().getOrDefault(key)).replaceAll(m -> {
            if (m.group(2).equals("%")) {
                return "%";
            }
            int i = m.group(1) == null ? next[0]++ : Integer.parseInt(m.group(1)) - 1;
            Object arg = i < args.length ? args[i] : m.group();
            String text = arg instanceof Component c ? c.getString() : String.valueOf(arg);
            return Matcher.quoteReplacement(text);
        });
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && key.equals(t.key) && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + Arrays.hashCode(args);
    }
}
