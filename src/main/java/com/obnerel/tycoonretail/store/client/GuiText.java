package com.obnerel.tycoonretail.store.client;

import com.obnerel.money.api.MoneyAPI;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/** Fitting text onto small screens: clip with … for one-line fields, abbreviate money that doesn't fit. */
final class GuiText {
    static final String ELLIPSIS = "…";

    private GuiText() {}

    /** The text clipped with … to {@code width}. */
    static FormattedCharSequence fit(Font font, Component text, int width) {
        // Text that fits is returned unclipped, without an ellipsis.
        if (font.width(text) <= width) {
            return text.getVisualOrderText();
        }
        // Leaves room for the ellipsis. If the width is narrower than the ellipsis, nothing of the
        // text is kept and only the ellipsis is shown.
        FormattedText clipped = FormattedText.composite(
                font.substrByWidth(text, Math.max(0, width - font.width(ELLIPSIS))), FormattedText.of(ELLIPSIS));
        return Language.getInstance().getVisualOrder(clipped);
    }

    /** True when {@link #fit} would have to clip. */
    static boolean cut(Font font, Component text, int width) {
        // Uses the same test as fit, so the two always agree.
        return font.width(text) > width;
    }

    /**
     * Below a thousand dollars the full formatted figure; above, a K/M/B/T suffix with three significant digits ("$1.23K", "$12.3M",
     * "$123B").
     */
    static String compactMoney(long cents) {
        long abs = Math.abs(cents);
        String sign = cents < 0 ? "-" : "";
        double dollars = abs / 100.0;
        if (dollars < 1_000) {
            // Formats the signed cents, so small negative amounts keep the money API's own sign
            // style.
            return MoneyAPI.format(cents); // already short enough
        }
        String[] units = {"K", "M", "B", "T"};
        double value = dollars;
        int unit = -1;
        // Stops at T, so larger amounts keep a T suffix with more digits. For example, 123,456,789
        // cents is $1,234,567.89, which becomes 1.23 and then "$1.23M". A value that rounds to 1000
        // moves up too, so 999,999.60 dollars is "$1.00M", not "$1000K".
        while (value >= 999.5 && unit < units.length - 1) {
            value /= 1_000;
            unit++;
        }
        // Fewer decimals as the integer part grows, keeping three digits, also where rounding adds one
        String digits = value >= 99.95 ? String.format(Locale.ROOT, "%.0f", value) : value >= 9.995 ? String.format(Locale.ROOT, "%.1f", value) : String.format(Locale.ROOT, "%.2f", value);
        return sign + "$" + digits + units[unit];
    }

    /** The full figure when it fits the field, else the compact form. */
    static String money(Font font, long cents, int width) {
        String full = MoneyAPI.format(cents);
        return font.width(full) <= width ? full : compactMoney(cents);
    }

    /**
     * The full formatted figure below a thousand dollars, then a translatable magnitude word (thousand, million, billion) with the
     * number formatted in the selected language's locale.
     */
    static Component compact(long cents) {
        // A negative amount is always below a thousand dollars, so it always gets the full figure.
        double dollars = cents / 100.0;
        if (dollars < 1_000) {
            return Component.literal(MoneyAPI.format(cents));
        }
        String[] units = {"thousand", "million", "billion"};
        double value = dollars / 1_000;
        int unit = 0;
        // Stops at billion. For example, 250,000,000 cents is $2,500,000, which becomes "2.5" with
        // the million key. A value that rounds to 1000 moves up too, so it reads "1.0" million.
        while (value >= 999.5 && unit < units.length - 1) {
            value /= 1_000;
            unit++;
        }
        // Locale follows the selected language so the decimal separator matches it
        String code = Minecraft.getInstance().getLanguageManager().getSelected();
        // Game language codes use underscores, such as en_us, so they are turned into hyphenated
        // language tags. A null code falls back to the root locale.
        Locale locale = code == null ? Locale.ROOT : Locale.forLanguageTag(code.replace('_', '-'));
        String digits = value >= 100 ? String.format(locale, "%.0f", value) : String.format(locale, "%.1f", value);
        return Component.translatable("tycoonretail.money." + units[unit], digits);
    }

    /** A label/value row: the value flush-right at {@code x + width}, the label clipped to the space it leaves. */
    static void row(GuiGraphics g, Font font, Component label, String value, int x, int y, int width, int labelColour, int valueColour) {
        int vw = font.width(value);
        // The value is drawn first, and the label gets whatever width is left after a 6 pixel gap.
        g.drawString(font, value, x + width - vw, y, valueColour, false);
        g.drawString(font, GuiText.fit(font, label, Math.max(0, width - vw - 6)), x, y, labelColour, false);
    }
}
