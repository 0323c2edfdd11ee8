/*
 * Lets a store's manager set per-product prices and a store-wide markup percent, showing each
 * product's market price, estimated buy chance and stock, plus traffic and patron figures. The
 * constructor copies the payload's rows into two price maps and builds the filtered list. `init`
 * then creates widgets for the visible page of that list. Edits land only in the screen's fields,
 * because `rebuildWidgets` throws the widgets away on every search, scroll or markup apply.
 * `onClose` compares the edited prices with the opening copy and sends one packet holding only
 * what changed.
 */
package com.obnerel.tycoonretail.store.client;

import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tycoonretail.store.Customer;
import com.obnerel.tycoonretail.store.Product;
import com.obnerel.tycoonretail.store.StoreManager;
import com.obnerel.tycoonretail.store.StorePrices;
import com.obnerel.tycoonretail.store.StoreRating;
import com.obnerel.tycoonretail.store.StoreTraffic;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** The manager screen for a store block: search filter, list with prices, buy chance and stock */
public class StoreManagerScreen extends Screen {
    /**
     * Panel size in pixels, centred on the screen in both `init` and the render methods.
     */
    private static final int W = 316;
    private static final int H = 254;
    /**
     * Six rows of 22 pixels make the list 132 pixels tall; paging, stripes and the hint line below
     * all derive from this height.
     */
    private static final int ROWS = 6;
    private static final int ROW_H = 22;

    /**
     * Vertical offsets from the panel top: title at 7, traffic at 20, patron at 31, search at 44,
     * headers at 62 and rows from 72.
     */
    private static final int LIST_Y    = 72;
    private static final int SEARCH_Y  = 44;   // search row, directly above the list
    private static final int INFO_Y    = 20;   // traffic line
    private static final int PATRON_Y  = 31;   // second line: patron credit and daily amount

    private static final int C_NAME   = 8;
    /**
     * `C_MARKET`, `C_CHANCE` and `C_STOCK` are right edges, since their text goes through
     * `right()`. The other columns are left edges of text or widgets.
     */
    private static final int C_MARKET = 150;
    private static final int C_MINUS  = 156;
    private static final int C_BOX    = 170;
    private static final int BOX_W    = 50;
    private static final int C_PLUS   = 222;
    private static final int C_MARKET_BTN = 236;
    private static final int C_CHANCE = 284;
    private static final int C_STOCK  = 308;

    // Palette
    private static final int PANEL       = 0xFFC6C6C6;
    private static final int LIGHT       = 0xFFFFFFFF;
    private static final int SHADOW      = 0xFF555555;
    private static final int LIST_BG     = 0xFF2B2B2B;
    private static final int LIST_ALT    = 0xFF333333;
    /**
     * Text colours carry no alpha byte, unlike the fill colours above, which start with 0xFF.
     */
    private static final int LABEL       = 0x404040;
    private static final int MUTED       = 0x9A9A9A;
    private static final int WHITE       = 0xFFFFFF;
    private static final int GOOD        = 0x6CCB6C;
    private static final int WARN        = 0xE0A040;
    private static final int BAD         = 0xFF6060;

    private final StoreManager.Open payload;
    /**
     * Every product in these rows gets an entry in both price maps, so lookups for a row's product
     * never come back null.
     */
    private final List<StoreManager.Row> rows;

    /** Rows matching the search text */
    private final List<StoreManager.Row> shown = new ArrayList<>();

    private EditBox search;
    private String searchText = "";
    /**
     * Set by the search responder just before a rebuild, so the new search box takes focus again
     * and typing is not interrupted.
     */
    private boolean searchFocused;

    /** Working set: catalogue price or 0 = follow the market */
    private final Map<Product, Long> prices = new HashMap<>();

    /** What the server was told - onClose sends the diff only */
    private final Map<Product, Long> sent = new HashMap<>();

    /**
     * Index in `shown` of the top visible row, kept between 0 and `shown.size() - ROWS`.
     */
    private int offset;

    private EditBox percent;
    /**
     * Raw markup text, kept across rebuilds and parsed only when needed; it may hold invalid text.
     */
    private String percentText;

    public StoreManagerScreen(StoreManager.Open payload) {
        super(Component.translatable("block.tycoonretail.store_manager"));
        this.payload = payload;
        this.rows = payload.rows();
        this.percentText = String.valueOf(payload.markupPercent());
        // Both maps start equal, so untouched rows never count as changed when the screen closes.
        for (StoreManager.Row row : rows) {
            prices.put(row.product(), row.price());
            sent.put(row.product(), row.price());
        }
        refilter();
    }

    /**
     * Matching is a case-insensitive substring test on name plus space plus category, so "tool"
     * finds a product whose category is "Tools". An empty needle keeps every row.
     */
    private void refilter() {
        shown.clear();
        String needle = searchText.trim().toLowerCase(Locale.ROOT);
        for (StoreManager.Row row : rows) {
            if (!needle.isEmpty()
                    && !(row.name().getString() + " " + row.category()).toLowerCase(Locale.ROOT).contains(needle)) {
                continue;
            }
            shown.add(row);
        }
        // Clamps the offset into the new list: with 10 matches it can be at most 4, and with 3
        // matches the negative bound becomes 0.
        offset = Math.max(0, Math.min(offset, shown.size() - ROWS));
    }

    /** Percent as currently typed (falls back to the saved value) */
    private int percentNow() {
        // An invalid or out-of-range percent falls back to the markup the screen opened with.
        Long typed = parsePercentOrNull();
        return typed != null ? typed.intValue() : payload.markupPercent();
    }

    /** The price a row actually trades at: catalogue price or markup over its own market */
    private long effective(StoreManager.Row row) {
        // 0 means the row follows the market, so its price is worked out from the row's market
        // value and the current percent.
        long own = prices.getOrDefault(row.product(), 0L);
        return own > 0 ? own : StorePrices.marketPrice(row.market(), percentNow());
    }

    @Override
    protected void init() {
        // Integer division centres the panel; an odd leftover pixel goes to the right or bottom.
        int left = (width - W) / 2;
        int top = (height - H) / 2;

        // Search box filtering by name and category
        search = new EditBox(font, left + C_NAME, top + SEARCH_Y, 300, 14,
                Component.translatable("tycoonretail.store.manager.search"));
        search.setMaxLength(40);
        search.setHint(Component.translatable("tycoonretail.store.manager.search").withStyle(ChatFormatting.DARK_GRAY));
        search.setValue(searchText);
        search.setResponder(text -> {
            // Only a real text change refilters, jumps to the first page and rebuilds the whole
            // screen, including this box.
            if (!text.equals(searchText)) {
                searchText = text;
                offset = 0;
                refilter();
                searchFocused = true;
                rebuildWidgets();
            }
        });
        addRenderableWidget(search);
        // Restores focus to the freshly built search box after a rebuild that the search itself
        // started, then clears the flag.
        if (searchFocused) {
            setFocused(search);
            search.setFocused(true);
            searchFocused = false;
        }

        // Builds widgets only for the visible page, stopping early when the last page is partly
        // empty.
        for (int i = 0; i < ROWS && offset + i < shown.size(); i++) {
            StoreManager.Row entry = shown.get(offset + i);
            Product itemProduct = entry.product();
            // The 4-pixel inset centres the 14-pixel widgets in a 22-pixel row.
            int y = top + LIST_Y + i * ROW_H + 4;

            EditBox price = new EditBox(font, left + C_BOX, y, BOX_W, 14,
                    Component.translatable("tycoonretail.store.manager.your_price"));
            price.setMaxLength(14);
            // Follows the market: the current market price is the placeholder, clear = follow
            long follows = StorePrices.marketPrice(entry.market(), percentNow());
            price.setHint(Component.literal(follows > 0 ? plain(follows) : "-")
                    .withStyle(ChatFormatting.DARK_GRAY));
            price.setValue(prices.get(itemProduct) > 0 ? plain(prices.get(itemProduct)) : "");
            // Invalid text turns red and leaves the stored price alone. Blank text parses to 0 and
            // switches the row back to following the market.
            price.setResponder(text -> {
                Long cents = parse(text);
                price.setTextColor(cents == null ? BAD : 0xE0E0E0);
                if (cents != null) {
                    prices.put(itemProduct, Math.max(0L, cents));
                }
            });

            // The step buttons capture this row and its box, so they write both the map and the
            // visible text.
            addRenderableWidget(Button.builder(Component.literal("-"), b -> step(entry, price, -1))
                    .bounds(left + C_MINUS, y, 13, 14)
                    .tooltip(Tooltip.create(Component.translatable("tycoonretail.store.manager.step_hint"))).build());
            addRenderableWidget(price);
            addRenderableWidget(Button.builder(Component.literal("+"), b -> step(entry, price, 1))
                    .bounds(left + C_PLUS, y, 13, 14)
                    .tooltip(Tooltip.create(Component.translatable("tycoonretail.store.manager.step_hint"))).build());
            // Clears the custom price, setting the map to 0 and emptying the box.
            addRenderableWidget(Button.builder(Component.translatable("tycoonretail.store.manager.market_button"), b -> {
                        prices.put(itemProduct, 0L);
                        price.setValue("");
                    })
                    .bounds(left + C_MARKET_BTN, y, 24, 14)
                    .tooltip(Tooltip.create(Component.translatable("tycoonretail.store.manager.market_tooltip"))).build());
        }

        // Page arrows appear only when there is more than one page, and each jumps a full page.
        if (shown.size() > ROWS) {
            // Page arrows below the list
            addRenderableWidget(Button.builder(Component.literal("\u25B2"), b -> scroll(-ROWS))
                    .bounds(left + W - 6 - 30, top + LIST_Y + ROWS * ROW_H + 3, 14, 12).build());
            addRenderableWidget(Button.builder(Component.literal("\u25BC"), b -> scroll(ROWS))
                    .bounds(left + W - 6 - 14, top + LIST_Y + ROWS * ROW_H + 3, 14, 12).build());
        }

        // Footer: markup field, apply button and done; saving happens on close
        int row = top + H - 5 - 21;
        // The box starts 4 pixels after the translated label, whose width depends on the language.
        percent = new EditBox(font, left + C_NAME + font.width(Component.translatable(
                "tycoonretail.store.manager.all_markup")) + 4, row + 3, 30, 14,
                Component.translatable("tycoonretail.store.manager.all_markup"));
        percent.setMaxLength(4);
        percent.setValue(percentText);
        // Only stores the text; it is validated later by `percentNow` or `parsePercentOrNull`.
        percent.setResponder(text -> percentText = text);
        addRenderableWidget(percent);

        // The 14-pixel gap leaves room for the "%" sign that `render` draws 3 pixels right of the
        // box.
        int cx = percent.getX() + percent.getWidth() + 14;
        addRenderableWidget(Button.builder(Component.translatable("tycoonretail.store.manager.apply"), b -> applyMarkup())
                .bounds(cx, row + 2, 76, 16)
                .tooltip(Tooltip.create(Component.translatable("tycoonretail.store.manager.apply_tooltip"))).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(left + W - 68, row + 2, 60, 16).build());
    }

    /** Shifts the window the list shows, rebuilding within the filter's bounds */
    private void scroll(int by) {
        // Example: with 14 matches the maximum offset is 8, so paging down from 6 clamps to 8
        // rather than 12. A rebuild happens only if the offset actually moves.
        int max = Math.max(0, shown.size() - ROWS);
        int next = Math.max(0, Math.min(max, offset + by));
        if (next != offset) {
            offset = next;
            rebuildWidgets();
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The wheel moves one row at a time; a positive value (wheel up) moves back towards the
        // top.
        if (shown.size() > ROWS && scrollY != 0) {
            scroll(scrollY > 0 ? -1 : 1);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /** +/-: 0.10 each, Shift = 1.00, Ctrl = 10.00 - from the current effective price */
    private void step(StoreManager.Row row, EditBox box, int direction) {
        // Steps are in cents. Control is checked first, so Ctrl+Shift still steps by 10.00.
        long step = hasControlDown() ? 1000 : (hasShiftDown() ? 100 : 10);
        long base = Math.max(0, effective(row));
        // Starts from the effective price, so stepping a market-following row fixes a price near
        // the market. The floor of 1 cent keeps a step from giving 0, which would mean "follow
        // market". Example: 0.50 minus 1.00 gives -50, stored as 1.
        long next = Math.max(1, base + direction * step);
        prices.put(row.product(), next);
        box.setValue(plain(next));
    }

    /** Wipes the custom prices of the shown rows so they follow the markup */
    private void applyMarkup() {
        // An unusable percent makes the button do nothing, so no custom prices are wiped.
        if (parsePercentOrNull() == null) {
            return;
        }
        // Only rows matching the current search are reset; hidden rows keep their custom prices.
        for (StoreManager.Row row : shown) {
            prices.put(row.product(), 0L);
        }
        rebuildWidgets();
    }

    /** Markup percent as typed; null = not a number or out of range */
    private Long parsePercentOrNull() {
        Long pct;
        // Strips "%" and "+", so "+25%" reads as 25. Anything below -90 or above 1000 is rejected.
        try { pct = Long.parseLong(percentText.trim().replace("%", "").replace("+", "")); }
        catch (NumberFormatException e) { return null; }
        return pct < -90 || pct > 1000 ? null : pct;
    }

    /** Cents as dollars without the $ sign */
    private static String plain(long cents) {
        // Example: 1250 cents gives "12.50", and 5 gives "0.05".
        return String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
    }

    /** "12.50" / "12,50" / "$ 12" -> cents; blank = 0 ("follow market"); null = invalid */
    public static Long parse(String text) {
        // Example: "$ 12,5" becomes "12.5" and then 1250 cents. Extra digits round half up, so
        // "1.005" gives 101.
        String t = text.trim().replace("$", "").replace(",", ".").replace(" ", "");
        if (t.isEmpty()) {
            return 0L;
        }
        try {
            BigDecimal value = new BigDecimal(t);
            // A negative amount is invalid here, not a request to follow the market.
            if (value.signum() < 0) {
                return null;
            }
            // `longValueExact` throws if the cents do not fit in a long, and the catch below turns
            // that into null.
            return value.multiply(BigDecimal.valueOf(100)).setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            return null;
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draws a bevelled panel: black outline, grey fill, white top and left edges, dark bottom
        // and right edges.
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int left = (width - W) / 2;
        int top = (height - H) / 2;
        g.fill(left, top, left + W, top + H, 0xFF000000);
        g.fill(left + 1, top + 1, left + W - 1, top + H - 1, PANEL);
        g.fill(left + 1, top + 1, left + W - 1, top + 2, LIGHT);
        g.fill(left + 1, top + 1, left + 2, top + H - 1, LIGHT);
        g.fill(left + 1, top + H - 2, left + W - 1, top + H - 1, SHADOW);
        g.fill(left + W - 2, top + 1, left + W - 1, top + H - 1, SHADOW);

        int lx = left + 6;
        int ly = top + LIST_Y;
        g.fill(lx, ly, left + W - 6, ly + ROWS * ROW_H, LIST_BG);
        // Darker stripes go on odd rows, but only on rows that hold an entry.
        for (int i = 1; i < ROWS && offset + i < shown.size(); i += 2) {
            g.fill(lx, ly + i * ROW_H, left + W - 6, ly + (i + 1) * ROW_H, LIST_ALT);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The parent draws the background and widgets first, so the text below lands on top of
        // them.
        super.render(g, mouseX, mouseY, partialTick);
        int left = (width - W) / 2;
        int top = (height - H) / 2;

        g.drawString(font, title, left + 8, top + 7, LABEL, false);

        // Column headers
        int hy = top + LIST_Y - 10;
        // Headers sit 10 pixels above the first row and share the column edges with the row text.
        g.drawString(font, Component.translatable("tycoonretail.store.manager.col.product"),
                left + C_NAME, hy, LABEL, false);
        right(g, Component.translatable("tycoonretail.store.manager.col.market"), left + C_MARKET, hy, LABEL);
        g.drawString(font, Component.translatable("tycoonretail.store.manager.col.price"),
                left + C_BOX, hy, LABEL, false);
        right(g, Component.translatable("tycoonretail.store.manager.col.chance"), left + C_CHANCE, hy, LABEL);
        right(g, Component.translatable("tycoonretail.store.manager.col.stock"), left + C_STOCK, hy, LABEL);

        int ly = top + LIST_Y;
        StoreManager.Row hovered = null;
        // Width used to fit name and category text; it is also the hover area for the row tooltip.
        int nameW = 92;
        for (int i = 0; i < ROWS && offset + i < shown.size(); i++) {
            StoreManager.Row row = shown.get(offset + i);
            int ry = ly + i * ROW_H;
            long market = row.market();

            // Name and category on two lines
            g.drawString(font, GuiText.fit(font, row.name(), nameW), left + C_NAME, ry + 3, WHITE, false);
            g.drawString(font, GuiText.fit(font, Component.literal(row.category()), nameW),
                    left + C_NAME, ry + 12, MUTED, false);
            if (mouseX >= left + C_NAME && mouseX < left + C_NAME + nameW
                    && mouseY >= ry && mouseY < ry + ROW_H) {
                hovered = row;
            }

            // Market price, fitted to the column
            right(g, Component.literal(market > 0 ? GuiText.money(font, market, 48) : "-"),
                    left + C_MARKET, ry + 7, MUTED);
            // The same effective price used by the step buttons, so the chance reacts at once to
            // typed prices.
            long price = effective(row);
            if (market > 0 && price > 0) {
                // The ratio of price to market goes to `Customer.buyChance`: 150 cents against a
                // market of 100 passes 1.5. At 0.85 or above the figure is green, above 0.20
                // amber, otherwise red.
                double chance = Customer.buyChance((double) price / market);
                int colour = chance >= 0.85 ? GOOD : (chance > 0.20 ? WARN : BAD);
                right(g, Component.literal(Math.round(chance * 100) + " %"), left + C_CHANCE, ry + 7, colour);
            } else {
                right(g, Component.translatable("tycoonretail.store.manager.no_market"), left + C_CHANCE, ry + 7, MUTED);
            }
            // When stored items exist, stock moves up to the first line and the stored count goes
            // below it.
            right(g, Component.literal(String.valueOf(row.stock())), left + C_STOCK, ry + (row.stored() > 0 ? 3 : 7),
                    row.stock() > 0 ? WHITE : MUTED);
            if (row.stored() > 0) {
                right(g, Component.translatable("tycoonretail.store.manager.stored_short", row.stored()),
                        left + C_STOCK, ry + 12, MUTED);
            }
        }

        // Tells an empty store apart from a search with no matches.
        if (shown.isEmpty()) {
            g.drawCenteredString(font, Component.translatable(rows.isEmpty() ? "tycoonretail.store.manager.empty"
                    : "tycoonretail.store.manager.no_match"), left + W / 2, ly + ROWS * ROW_H / 2 - 4, MUTED);
        }

        // Hint line below the list
        int below = ly + ROWS * ROW_H + 5;
        g.drawString(font, GuiText.fit(font, Component.translatable("tycoonretail.store.manager.hint"), W - 60),
                left + 8, below, LABEL, false);
        // Page number left of the arrows; scrolled to the end, the last page
        if (shown.size() > ROWS) {
            // Page count is rounded up: 14 matches give 3 pages. Since the wheel scrolls by single
            // rows, an offset at the end always shows the last page: offset 8 reads "3/3", while
            // offset 6 reads "2/3".
            int pages = (shown.size() + ROWS - 1) / ROWS;
            Component page = Component.literal((offset >= shown.size() - ROWS ? pages : offset / ROWS + 1) + "/" + pages);
            g.drawString(font, page, left + W - 40 - font.width(page), below, LABEL, false);
        }

        // Markup label and the % sign beside its box
        int by = top + H - 5 - 21;
        g.drawString(font, Component.translatable("tycoonretail.store.manager.all_markup"),
                left + C_NAME, by + 6, LABEL, false);
        // `percent` stays null until `init` has run.
        if (percent != null) {
            g.drawString(font, "%", percent.getX() + percent.getWidth() + 3, by + 6, LABEL, false);
        }

        drawTraffic(g, left, top, mouseX, mouseY);

        // Drawn last so the tooltip covers everything else.
        if (hovered != null) {
            long price = effective(hovered);
            List<Component> tip = new ArrayList<>();
            tip.add(hovered.name());
            tip.add(Component.literal(hovered.category()).withStyle(ChatFormatting.GRAY));
            if (price > 0) {
                tip.add(Component.translatable("tycoonretail.store.manager.price_now",
                        MoneyAPI.format(price)).withStyle(ChatFormatting.GRAY));
            }
            tip.add(Component.translatable("tycoonretail.store.manager.stored", hovered.stock(), hovered.stored())
                    .withStyle(ChatFormatting.GRAY));
            g.renderComponentTooltip(font, tip, mouseX, mouseY);
        }
    }

    /** Traffic and patron lines under the title, each with its tooltip */
    private void drawTraffic(GuiGraphics g, int left, int top, int mouseX, int mouseY) {
        StoreTraffic t = payload.traffic();
        Locale locale = locale();
        // The rating's traffic factor as a percent bonus: a factor of 1.15 shows as 15.
        int bonus = (int) Math.round((StoreRating.trafficFactor(t.stars()) - 1.0) * 100);
        Component line = Component.translatable("tycoonretail.store.manager.traffic",
                t.kinds(), t.floor(), t.capacity(),
                String.format(locale, "%.1f", t.perMinute()), String.format(locale, "%.2f", t.reputation()))
                .copy().append(Component.translatable("tycoonretail.store.manager.traffic.stars", t.stars(), bonus));
        int x = left + 8;
        int y = top + INFO_Y;
        g.drawString(font, GuiText.fit(font, line, W - 16), x, y, LABEL, false);
        Component patron = Component.translatable("tycoonretail.store.manager.patron",
                MoneyAPI.format(payload.patronCredit()), MoneyAPI.format(payload.patronPerDay()));
        g.drawString(font, GuiText.fit(font, patron, W - 16), x, top + PATRON_Y, LABEL, false);

        // Two separate 10-pixel hover bands over the traffic and patron lines; `else if` lets only
        // one tooltip show.
        if (mouseX >= x && mouseX < left + W - 8 && mouseY >= y - 1 && mouseY < y + 9) {
            List<Component> tip = new ArrayList<>();
            tip.add(Component.translatable("tycoonretail.store.manager.traffic.kinds", t.kinds(), t.stock()));
            tip.add(Component.translatable("tycoonretail.store.manager.traffic.floor", t.floor(), t.capacity()));
            tip.add(Component.translatable("tycoonretail.store.manager.traffic.rate",
                    String.format(locale, "%.1f", t.perMinute()),
                    t.perMinute() > 0 ? String.format(locale, "%.0f", 60.0 / t.perMinute()) : "-"));
            tip.add(Component.translatable("tycoonretail.store.manager.traffic.reputation",
                    String.format(locale, "%.2f", t.reputation())));
            tip.add(Component.translatable("tycoonretail.store.manager.traffic.rating", t.stars(), bonus));
            g.renderComponentTooltip(font, tip, mouseX, mouseY);
        } else if (mouseX >= x && mouseX < left + W - 8 && mouseY >= top + PATRON_Y - 1 && mouseY < top + PATRON_Y + 9) {
            g.renderTooltip(font, font.split(Component.translatable("tycoonretail.store.manager.patron_tooltip"), 240),
                    mouseX, mouseY);
        }
    }

    private static Locale locale() {
        // Language codes such as "en_us" use an underscore, which `forLanguageTag` needs as a
        // hyphen. A null code uses the root locale.
        String code = Minecraft.getInstance().getLanguageManager().getSelected();
        return code == null ? Locale.ROOT : Locale.forLanguageTag(code.replace('_', '-'));
    }

    /**
     * Right-aligns the text so it ends exactly at `rightX`.
     */
    private void right(GuiGraphics g, Component text, int rightX, int y, int colour) {
        g.drawString(font, text, rightX - font.width(text), y, colour, false);
    }

    @Override
    public void onClose() {
        // `sent` is never updated while the screen is open, so a price edited and then set back to
        // its opening value is not sent.
        List<StoreManager.Line> changed = new ArrayList<>();
        for (Map.Entry<Product, Long> entry : prices.entrySet()) {
            if (!entry.getValue().equals(sent.get(entry.getKey()))) {
                changed.add(new StoreManager.Line(entry.getKey(), entry.getValue()));
            }
        }
        // An invalid percent falls back to the saved markup here, so it never counts as a change.
        int percentToSave = percentNow();
        // Nothing is sent when no price or markup changed.
        if (!changed.isEmpty() || percentToSave != payload.markupPercent()) {
            PacketDistributor.sendToServer(new StoreManager.Prices(payload.pos(), changed, percentToSave));
        }
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer world running while the screen is open.
        return false;
    }
}
