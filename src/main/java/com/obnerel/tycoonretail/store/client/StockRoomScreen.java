/*
 * Builds the stock-room screen from one server payload. The constructor turns each stock row into
 * a display line and adds grey summary lines for extra kinds and other items. init adds the refill
 * toggle, paging buttons and Done. renderBackground paints the panel and list stripes, and render
 * draws the header figures and the visible window of lines. The refill flag is kept locally and
 * sent to the server when toggled, and offset is shared by scrolling and both render methods.
 */
package com.obnerel.tycoonretail.store.client;

import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tycoonretail.store.StockRoom;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client side of the room-wide stock-room sign.
 *
 * <p>Shows the room's totals, the refill switch and a paged list of stock rows sent by the server.
 */
public class StockRoomScreen extends Screen {
  private static final int W = 300, H = 232;
  private static final int LIST_Y = 92;
  private static final int ROWS = 9;
  private static final int ROW_H = 12;

  private static final int PANEL = 0xFFC6C6C6;
  private static final int LIGHT = 0xFFFFFFFF;
  private static final int SHADOW = 0xFF555555;
  private static final int LIST_BG = 0xFF2B2B2B;
  private static final int LIST_ALT = 0xFF333333;
  private static final int LABEL = 0x404040;
  private static final int MUTED = 0x9A9A9A;
  private static final int WHITE = 0xFFFFFF;
  private static final int GOOD = 0x2E8B2E;
  private static final int BAD = 0xC03030;
  private static final int GOLD = 0xE0B040;

  /**
   * pieces is pre-formatted text; summary lines pass "" so their pieces column stays blank, and a
   * value below zero tells render to draw no value.
   */
  private record Line(Component text, String pieces, long value, boolean summary) {}

  private final StockRoom.Open data;
  private final List<Line> lines = new ArrayList<>();
  /**
   * Starts from the payload and afterwards changes only through the toggle button; the screen does
   * not wait for a server reply.
   */
  private boolean refill;
  /**
   * Index of the first visible line, kept by scroll between 0 and max(0, lines.size() - ROWS).
   */
  private int offset;

  public StockRoomScreen(StockRoom.Open data) {
    super(Component.translatable("block.tycoonretail.stock_room_sign"));
    this.data = data;
    refill = data.refill();

    for (StockRoom.Row row : data.rows()) {
      // Category is secondary information, shown in grey after the product name.
      Component name = row.category().isEmpty()
          ? row.name()
          : row.name().copy().append(Component.literal("  " + row.category()).withStyle(ChatFormatting.GRAY));
      lines.add(new Line(name, String.valueOf(row.pieces()), row.value(), false));
    }

    // The summary for kinds not listed carries their combined value in the value column.
    if (data.moreKinds() > 0) {
      lines.add(new Line(
          Component.translatable("tycoonretail.stockroom.more", data.moreKinds()),
          "", data.moreValue(), true));
    }
    if (data.other() > 0) {
      // The other-items line passes -1 as its value, so no money figure is drawn for it.
      lines.add(new Line(
          Component.translatable("tycoonretail.stockroom.other", data.other()),
          "", -1, true));
    }
  }

  /**
   * Recomputed on every call from the screen's current size, so the widgets placed in init and the
   * drawing stay centred together.
   */
  private int left() {
    return (width - W) / 2;
  }

  private int top() {
    return (height - H) / 2;
  }

  @Override
  protected void init() {
    int left = left();
    int top = top();

    // The flag is flipped before the packet is built, so the server receives the new state, and
    // the label is then rebuilt from that same flag.
    addRenderableWidget(Button.builder(switchText(), b -> {
      refill = !refill;
      PacketDistributor.sendToServer(new StockRoom.Switch(data.pos(), refill));
      b.setMessage(switchText());
    }).bounds(left + 8, top + 62, W - 16, 18)
        .tooltip(Tooltip.create(Component.translatable("tycoonretail.stockroom.switch.tooltip"))).build());

    // Paging buttons appear only when the lines don't fit in the nine visible rows, and each moves
    // by a full page.
    if (lines.size() > ROWS) {
      addRenderableWidget(Button.builder(Component.literal("▲"),
              b -> scroll(-ROWS)).bounds(left + 8, top + H - 24, 16, 16).build());
      addRenderableWidget(Button.builder(Component.literal("▼"),
              b -> scroll(ROWS)).bounds(left + 26, top + H - 24, 16, 16).build());
    }

    addRenderableWidget(Button.builder(Component.translatable("gui.done"),
            b -> onClose()).bounds(left + W - 68, top + H - 24, 60, 16).build());
  }

  private Component switchText() {
    return Component.translatable("tycoonretail.stockroom.switch",
        Component.translatable(refill ? "tycoonretail.stockroom.on" : "tycoonretail.stockroom.off"));
  }

  private void scroll(int by) {
    // With 14 lines the largest offset is 14 - 9 = 5, so paging down from 0 lands on 5 rather than
    // 9, and paging up from 5 clamps -4 to 0; with nine or fewer lines the offset stays 0.
    offset = Math.max(0, Math.min(Math.max(0, lines.size() - ROWS), offset + by));
  }

  @Override
  public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
    // The wheel moves one line at a time, and scrolling up moves toward the start; returning true
    // stops the event from reaching the parent handler.
    if (lines.size() > ROWS && scrollY != 0) {
      scroll(scrollY > 0 ? -1 : 1);
      return true;
    }
    return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
  }

  @Override
  public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    super.renderBackground(g, mouseX, mouseY, partialTick);
    int left = left(), top = top();
    // A black outer border, then the grey panel, then light top and left edges and dark bottom and
    // right edges give a raised bevel.
    g.fill(left, top, left + W, top + H, 0xFF000000);
    g.fill(left + 1, top + 1, left + W - 1, top + H - 1, PANEL);
    g.fill(left + 1, top + 1, left + W - 1, top + 2, LIGHT);
    g.fill(left + 1, top + 1, left + 2, top + H - 1, LIGHT);
    g.fill(left + 1, top + H - 2, left + W - 1, top + H - 1, SHADOW);
    g.fill(left + W - 2, top + 1, left + W - 1, top + H - 1, SHADOW);

    g.fill(left + 6, top + LIST_Y, left + W - 6, top + LIST_Y + ROWS * ROW_H, LIST_BG);
    // Zebra striping for every other visible row.
    for (int i = 1; i < ROWS && offset + i < lines.size(); i += 2) {
      g.fill(left + 6, top + LIST_Y + i * ROW_H, left + W - 6, top + LIST_Y + (i + 1) * ROW_H, LIST_ALT);
    }
  }

  @Override
  public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    super.render(g, mouseX, mouseY, partialTick);
    int left = left(), top = top();
    StockRoom.Status status = data.roomStatus();

    g.drawString(font, title, left + 8, top + 7, LABEL, false);
    Component state = Component.translatable("tycoonretail.stockroom.status." + status.key());
    g.drawString(font, state, left + W - 8 - font.width(state), top + 7,
        status == StockRoom.Status.OK ? GOOD : BAD, false);

    Component value = Component.translatable("tycoonretail.stockroom.value", MoneyAPI.format(data.value()));
    g.pose().pushPose();
    g.pose().translate(left + 8, top + 20, 0);
    // Because text is drawn at 1.5 times its size, the fit width is divided by 1.5: 284 / 1.5 =
    // 189 units fill the same 284 pixels.
    g.pose().scale(1.5f, 1.5f, 1f);
    g.drawString(font, GuiText.fit(font, value, (int) ((W - 16) / 1.5f)), 0, 0, LABEL, false);
    g.pose().popPose();

    g.drawString(font, GuiText.fit(font,
        Component.translatable("tycoonretail.stockroom.summary", data.pieces(), data.kinds(), data.blocks()),
        W - 16), left + 8, top + 36, LABEL, false);

    Component shop = data.hasShop()
        ? Component.translatable("tycoonretail.stockroom.shop",
            data.shop().getX(), data.shop().getY(), data.shop().getZ(), data.refilled())
        : Component.translatable("tycoonretail.stockroom.no_shop");
    g.drawString(font, GuiText.fit(font, shop, W - 16), left + 8, top + 48,
        data.hasShop() ? LABEL : BAD, false);

    int hy = top + LIST_Y - 10;
    g.drawString(font, Component.translatable("tycoonretail.stockroom.col.kind"), left + 8, hy, LABEL, false);
    // Both columns are right-aligned, with pieces ending 78 pixels from the panel's right edge and
    // value ending 8 pixels from it.
    right(g, Component.translatable("tycoonretail.stockroom.col.pieces"), left + W - 78, hy, LABEL);
    right(g, Component.translatable("tycoonretail.stockroom.col.value"), left + W - 8, hy, LABEL);

    for (int i = 0; i < ROWS && offset + i < lines.size(); i++) {
      Line line = lines.get(offset + i);
      int y = top + LIST_Y + i * ROW_H + 2;
      // Names are cut to 134 pixels so they end before the pieces column.
      g.drawString(font, GuiText.fit(font, line.text(), 134), left + 8, y,
          line.summary() ? MUTED : WHITE, false);
      right(g, Component.literal(line.pieces()), left + W - 78, y, WHITE);
      if (line.value() >= 0) {
        right(g, Component.literal(GuiText.money(font, line.value(), 64)), left + W - 8, y, GOLD);
      }
    }

    if (lines.isEmpty()) {
      g.drawCenteredString(font, Component.translatable("tycoonretail.stockroom.empty"),
          left + W / 2, top + LIST_Y + (ROWS * ROW_H) / 2 - 4, MUTED);
    }
    if (lines.size() > ROWS) {
      // Shows the visible range: with 14 lines at offset 5 it reads "6–14 / 14".
      Component page = Component.literal((offset + 1) + "\u2013" + Math.min(lines.size(), offset + ROWS)
          + " / " + lines.size());
      g.drawString(font, page, left + 48, top + H - 20, LABEL, false);
    }
  }

  /**
   * Subtracts the text width so the text ends at rightX.
   */
  private void right(GuiGraphics g, Component text, int rightX, int y, int colour) {
    g.drawString(font, text, rightX - font.width(text), y, colour, false);
  }

  @Override
  public boolean isPauseScreen() {
    // Keeps the game running while the screen is open.
    return false;
  }
}
