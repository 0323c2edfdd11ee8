/*
 * Draws a client screen that shows a shop's rating from one StoreRating.Open snapshot taken when
 * the screen is built. The constructor measures the tallest category column, and the rest of the
 * layout is computed from that and the fixed panel size. Each frame, render draws the header
 * stars, score line, customer unlocks, any unmet gate, one column per category with its parts, the
 * biggest levers and the threshold ladder. Hovering a region sets a single tooltip list, and a
 * later region overwrites an earlier one. That tooltip is built by partTip or gateTip, or is the
 * cut line itself, and is drawn last.
 */
package com.obnerel.tycoonretail.store.client;

import com.obnerel.tycoonretail.store.StoreRating;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The shop rating, drawn the way the shop sees it: the stars, the score
 * behind them and how close the next star is, each category with its own
 * bar, and the individual things that pushed the score up or down. Plain
 * vanilla widgets, one colour meaning one thing: green is a category you
 * are winning, yellow one with room, red one that is costing you stars.
 */
public class StoreRatingScreen extends Screen {

    /**
     * Fixed panel size in pixels; the panel is centred by left() and top().
     */
    private static final int W = 430;
    private static final int H = 208;
    private static final int LINE = 10;
    private static final int COL_GAP = 8;
    /**
     * Three columns of 132 with two 8-pixel gaps take 412 pixels, which is exactly W less the
     * 8-pixel margin on each side.
     */
    private static final int COL_W = 132;
    private static final int COLS_Y = 52;
    /**
     * At most this many lever lines are listed, however many parts are short of their maximum.
     */
    private static final int LEVERS = 3;

    private static final int PANEL = 0xFFC6C6C6;  // vanilla panel grey
    private static final int LIGHT = 0xFFFFFFFF;
    private static final int SHADOW = 0xFF555555;
    /**
     * Text colours are plain RGB with no alpha byte; fills that reuse them must add alpha
     * themselves, as the bar fill does.
     */
    private static final int LABEL = 0x404040;    // vanilla screens' text grey
    private static final int MUTED = 0x707070;
    private static final int GOOD = 0x2E8B2E;
    private static final int BAD = 0xC03030;
    private static final int GOLD = 0xD89A00;
    private static final int STAR_OFF = 0x8A8A8A;

    private final StoreRating.Open data;
    /** The most parts any one category has, counted in rows. */
    private final int partRows;

    /**
     * Counts the parts of each category and keeps the largest count, so the lever section starts
     * below the tallest column. For example, categories with 4, 6 and 5 parts give partRows 6.
     */
    public StoreRatingScreen(StoreRating.Open data) {
        super(Component.translatable("tycoonretail.rating.title"));
        this.data = data;
        int rows = 0;
        for (StoreRating.Category c : StoreRating.Category.values()) {
            int n = 0;
            for (StoreRating.Part p : StoreRating.Part.values())
                if (p.category() == c) n++;
            rows = Math.max(rows, n);
        }
        this.partRows = rows;
    }

    /**
     * Centres the panel; on a screen narrower or shorter than the panel these go negative and the
     * panel runs off both edges.
     */
    private int left() { return (width - W) / 2; }
    private int top() { return (height - H) / 2; }

    @Override
    protected void init() {
        // The button sits 8 pixels in from the right and bottom edges: 60 wide starting at left +
        // W - 68, 18 tall ending at top + H - 8.
        addRenderableWidget(Button.builder(Component.translatable("tycoonretail.rating.close"),
                        b -> onClose())
                .bounds(left() + W - 8 - 60, top() + H - 26, 60, 18)
                .build());
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Bevelled frame: a black outline, the grey body inset by one pixel, then white top and
        // left edges and dark bottom and right edges. Each fill paints over the one before, so the
        // order must stay as it is.
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int left = left();
        int top = top();
        g.fill(left, top, left + W, top + H, 0xFF000000);
        g.fill(left + 1, top + 1, left + W - 1, top + H - 1, PANEL);
        g.fill(left + 1, top + 1, left + W - 1, top + 2, LIGHT);
        g.fill(left + 1, top + 1, left + 2, top + H - 1, LIGHT);
        g.fill(left + 1, top + H - 2, left + W - 1, top + H - 1, SHADOW);
        g.fill(left + W - 2, top + 1, left + W - 1, top + H - 1, SHADOW);
    }

    /** A category doing well, slipping, or the reason you are losing a star. */
    private static int colour(int points, int max) {
        // Guards a zero or negative maximum before dividing. Example: 8/10 is 0.80 and green, 4/10
        // is gold, 3/10 is red.
        if (max <= 0) return MUTED;
        double share = (double) points / max;
        return share >= 0.80 ? GOOD : share >= 0.35 ? GOLD : BAD;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int left = left();
        int top = top();
        // Text that can run long is fitted to its width with GuiText; the tooltip
        // for whatever the mouse is over is collected here.
        List<Component> tip = null;

        // Header, with the stars drawn big enough to read at a glance.
        int starsW = Math.round(6 * 15f);
        g.drawString(font, GuiText.fit(font, title, W - 16 - starsW - 8),
                left + 8, top + 7, LABEL, false);
        // The scale multiplies the 12-pixel star spacing to 18 on screen. popPose undoes the
        // translate and scale so nothing drawn later is enlarged.
        g.pose().pushPose();
        g.pose().translate(left + W - 8 - starsW + 2, top + 4, 0.0F);
        g.pose().scale(1.5f, 1.5f, 1f);
        for (int s = 1; s <= StoreRating.MAX_STARS; s++)
            g.drawString(font, "\u2605", (s - 1) * 12, 0,
                    s <= data.stars() ? GOLD : STAR_OFF, false);
        g.pose().popPose();

        // What the score buys and how close the next star is.
        int stars = data.stars();
        MutableComponent score = Component.translatable("tycoonretail.rating.score",
                  data.score(), data.maxScore()).withStyle(ChatFormatting.BOLD);
        // The next-star hint shows only with every gate passed, below the top star, and when the
        // thresholds list has an entry. thresholds.get(stars) is the score for star stars + 1.
        // With 2 stars, a next threshold of 300 and a score of 260, it reads star 3 at 300, 40 to
        // go.
        if (data.gate() == StoreRating.ALL_GATES && stars < StoreRating.MAX_STARS && stars < data.thresholds().size()) {
            int next = data.thresholds().get(stars);
            score.append(Component.literal("  ").append(Component.translatable(
                    "tycoonretail.rating.next", stars + 1, next,
                    Math.max(0, next - data.score())).withStyle(s -> s.withBold(false))));
        }
        // The bonus grows linearly with stars: 3 stars at 5 percent each shows 15.
        score.append(Component.literal("  ").append(Component.translatable(
                "tycoonretail.rating.effect", stars, stars * data.bonusPercent())
                .withStyle(s -> s.withBold(false)
                        .withColor(stars > 0 ? ChatFormatting.DARK_GREEN : ChatFormatting.GRAY))));
        int scoreW = W - 16 - starsW - 8;
        g.drawString(font, GuiText.fit(font, score, scoreW), left + 8, top + 19, LABEL, false);
        // The score line gets a tooltip only when fitting cut it short; the hit box is the text
        // row itself.
        if (GuiText.cut(font, score, scoreW)
                && mouseX >= left + 8 && mouseX < left + 8 + scoreW
                && mouseY >= top + 18 && mouseY < top + 28) tip = List.of(score);

        // Who walks in the door at each star.
        MutableComponent unlocks = Component.empty();
        // Each group shows a tick or a cross and the star count from which it comes in, using
        // unlock below.
        unlocks.append(unlock("collectors", data.collectorStars()));
        unlocks.append(Component.literal("  "));
        unlocks.append(unlock("wealthy", data.wealthyStars()));
        unlocks.append(Component.literal("  "));
        unlocks.append(unlock("rich", data.richStars()));
        unlocks.append(Component.literal("  "));
        unlocks.append(unlock("patrons", data.patronStars()));
        g.drawString(font, GuiText.fit(font, unlocks, W - 16), left + 8, top + 30, LABEL, false);
        if (GuiText.cut(font, unlocks, W - 16)
                && mouseX >= left + 8 && mouseX < left + W - 8
                && mouseY >= top + 29 && mouseY < top + 39) tip = List.of(unlocks);

        // The gate, while it stands.
        if (data.gate() != StoreRating.ALL_GATES) {
            Component missing = Component.empty();
            // Names only the first unmet gate that has a hint; if none qualifies, the message gets
            // an empty component.
            for (int b = 0; b < StoreRating.GATES; b++)
                if (!data.has(b) && b < data.gateHints().size()) {
                    missing = data.gateHints().get(b);
                    break;
                }
            Component gate = Component.translatable("tycoonretail.rating.gate", missing);
            g.drawString(font, GuiText.fit(font, gate, W - 16), left + 8, top + 41, BAD, false);
            // Unlike the cut lines above, the gate row always offers its full tooltip while the
            // gate stands.
            if (mouseX >= left + 8 && mouseX < left + W - 8
                    && mouseY >= top + 40 && mouseY < top + 50) tip = gateTip();
        }

        // The categories: your share of each, with the parts behind it.
        for (StoreRating.Category c : StoreRating.Category.values()) {
            // Columns are placed by enum ordinal, so reordering Category moves the columns.
            int x = left + 8 + c.ordinal() * (COL_W + COL_GAP);
            int y = top + COLS_Y;
            int pts = data.points(c), max = data.max(c);
            GuiText.row(g, font, Component.translatable(
                            "tycoonretail.rating.category." + c.key()).withStyle(ChatFormatting.BOLD),
                    pts + "/" + max, x, y, COL_W, LABEL, colour(pts, max));
            g.fill(x, y + LINE, x + COL_W, y + LINE + 5, 0xFF404040);
            // The fill is clamped to the bar, so points over the maximum cannot overrun it.
            // Example: 7/10 fills round(130 × 0.7) = 91 of the 130 inner pixels.
            int fill = max <= 0 ? 0
                    : Math.round((COL_W - 2) * Math.min(1f, pts / (float) max));
            // Adds full alpha so the RGB category colour is drawn opaque.
            g.fill(x + 1, y + LINE + 1, x + 1 + fill, y + LINE + 4, 0xFF000000 | colour(pts, max));
            int row = 0;
            for (StoreRating.Part p : StoreRating.Part.values()) {
                if (p.category() != c) continue;
                int ly = y + LINE + 9 + row * LINE;
                int v = data.points(p), m = data.max(p);
                GuiText.row(g, font, Component.translatable("tycoonretail.rating.part." + p.key()), v + "/" + m,
                        x, ly, COL_W, LABEL, colour(v, m));
                // The hover box runs one pixel above the text to one pixel above the next row, so
                // stacked rows never overlap.
                if (mouseX >= x && mouseX < x + COL_W
                        && mouseY >= ly - 1 && mouseY < ly + LINE - 1)
                    tip = partTip(p);
                row++;
            }
        }

        // The biggest levers: which single fix is worth the most score right now.
        int ly = top + COLS_Y + LINE + 9 + partRows * LINE + 6;
        g.drawString(font, Component.translatable("tycoonretail.rating.levers").withStyle(ChatFormatting.BOLD),
                left + 8, ly, LABEL, false);
        List<StoreRating.Part> levers = new ArrayList<>();
        for (StoreRating.Part p : StoreRating.Part.values())
            if (data.max(p) - data.points(p) > 0) levers.add(p);
        // Largest missing score first, with ties kept in enum order; parts already at full score
        // never enter the list.
        levers.sort(Comparator
                .comparingInt((StoreRating.Part p) -> data.max(p) - data.points(p)).reversed()
                .thenComparingInt(Enum::ordinal));
        if (levers.isEmpty())
            g.drawString(font, Component.translatable("tycoonretail.rating.levers.none"),
                    left + 8, ly + LINE + 1, GOOD, false);
        for (int i = 0; i < Math.min(LEVERS, levers.size()); i++) {
            StoreRating.Part p = levers.get(i);
            int y = ly + LINE * (1 + i) + 1;
            Component line = Component.translatable("tycoonretail.rating.lever",
                    data.max(p) - data.points(p),
                    Component.translatable("tycoonretail.rating.part." + p.key()),
                    data.lever(p));
            g.drawString(font, GuiText.fit(font, line, W - 16), left + 8, y, LABEL, false);
            if (mouseX >= left + 8 && mouseX < left + W - 8
                    && mouseY >= y - 1 && mouseY < y + LINE - 1) tip = partTip(p);
        }

        // The bonus ladder.
        MutableComponent steps = Component.empty();
        // The ladder is capped by both the star count and the thresholds list, so a short list
        // never reads past its end.
        for (int s = 1; s <= Math.min(StoreRating.MAX_STARS, data.thresholds().size()); s++) {
            if (s > 1) steps.append(Component.literal(" \u00b7 "));
            steps.append(Component.translatable("tycoonretail.rating.threshold",
                    s, data.thresholds().get(s - 1))
                    .withStyle(stars >= s ? ChatFormatting.DARK_GREEN : ChatFormatting.DARK_GRAY));
        }
        // Drawn on the button's row and narrowed by 68 pixels so it stops short of the close
        // button.
        g.drawString(font, GuiText.fit(font, steps, W - 16 - 68), left + 8, top + H - 21, MUTED, false);

        // Drawn after everything else so the tooltip sits above the panel and widgets.
        if (tip != null) g.renderComponentTooltip(font, tip, mouseX, mouseY);
    }

    /** What one part scores, why, and what scoring it costs: the full story
     *  on the part itself can be too long for the line. */
    private List<Component> partTip(StoreRating.Part p) {
        List<Component> tip = new ArrayList<>();
        int v = data.points(p), m = data.max(p);
        tip.add(Component.translatable("tycoonretail.rating.part." + p.key())
                .append(" " + v + "/" + m));
        // copy() gives a MutableComponent that can take the grey style.
        tip.add(data.info(p).copy().withStyle(ChatFormatting.GRAY));
        // The fix line appears only while the part is short of its maximum.
        if (v < m)
            tip.add(Component.translatable("tycoonretail.rating.lever", m - v,
                    Component.translatable("tycoonretail.rating.part." + p.key()),
                    data.lever(p)).withStyle(ChatFormatting.YELLOW));
        tip.add(Component.translatable("tycoonretail.rating.part_info." + p.key())
                .withStyle(ChatFormatting.DARK_GRAY));
        return tip;
    }

    /** The gate in full, as a tooltip; it can need more than a row. */
    private List<Component> gateTip() {
        List<Component> tip = new ArrayList<>();
        tip.add(Component.translatable("tycoonretail.rating.gate_title"));
        // Lists one tick or cross line per gate, stopping early if there are fewer hints than
        // gates.
        for (int b = 0; b < Math.min(StoreRating.GATES, data.gateHints().size()); b++) {
            tip.add(Component.literal(data.has(b) ? "\u2714 " : "\u2718 ")
                    .append(data.gateHints().get(b))
                    .withStyle(data.has(b) ? ChatFormatting.GREEN : ChatFormatting.RED));
        }
        return tip;
    }

    private Component unlock(String who, int from) {
        // A group counts as unlocked once the shop's stars reach its threshold; a threshold of 0
        // is always on.
        boolean on = data.stars() >= from;
        return Component.translatable("tycoonretail.rating.unlock." + who,
                        on ? "\u2714" : "\u2718", from)
                .withStyle(on ? ChatFormatting.DARK_GREEN : ChatFormatting.GRAY);
    }

    /**
     * Keeps the game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
