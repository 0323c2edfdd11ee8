/*
 * Shows a cashier register's state and lets the player hire or fire from it. The constructor takes
 * the first state, and update() swaps in newer ones and relabels the toggle. Every readout is
 * drawn from the current state each frame. The toggle only sends a HIRE or FIRE request to the
 * server and changes nothing locally, so its label and the readouts change only when update()
 * delivers new state. The screen does not pause the game.
 */
package com.obnerel.tycoonretail.store.client;

import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tycoonretail.store.Cashier;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** The cashier's console: a hire/fire toggle, a close button and a status readout. */
public class RegisterScreen extends Screen {
    /**
     * The panel is a fixed 230 by 150, centred by left() and top(); for a 400-wide window left()
     * is (400 - 230) / 2 = 85.
     */
    private static final int W = 230, H = 150;
    private static final int PANEL = 0xFFC6C6C6, LIGHT = 0xFFFFFFFF, SHADOW = 0xFF555555, LABEL = 0x404040, GOOD = 0x2E8B2E, BAD = 0xC03030;

    /**
     * Replaced whole by update(), never edited in place.
     */
    private Cashier.State state;
    private Button toggle;

    public RegisterScreen(Cashier.State state) {
        super(Component.translatable("tycoonretail.store.cashier.title"));
        this.state = state;
    }

    /** Whether this screen shows the register at {@code pos}. */
    boolean at(BlockPos pos) {
        // Compares only the position, so any state for the same block counts as a match.
        return state.pos().equals(pos);
    }

    /** Fresh state from the server — also relabels the toggle button, whose text depends on hired. */
    void update(Cashier.State fresh) {
        this.state = fresh;
        // This can run before init(), while toggle is still null, which is why refreshButton()
        // checks for null.
        refreshButton();
    }

    private int left() {
        return (width - W) / 2;
    }

    private int top() {
        return (height - H) / 2;
    }

    @Override
    protected void init() {
        int left = left(), top = top();
        // Built with an empty message because refreshButton() at the end of init() sets the label.
        // The action is chosen from the state at click time and sent as its ordinal.
        toggle = addRenderableWidget(Button.builder(Component.empty(), button -> {
                    Cashier.Action action = state.hired() ? Cashier.Action.FIRE : Cashier.Action.HIRE;
                    PacketDistributor.sendToServer(new Cashier.Act(state.pos(), action.ordinal()));
                })
                .bounds(left + 8, top + H - 26, 70, 18)
                .build());
        // Right-aligned with the same 8px margin as the toggle: left + 230 - 68 = left + 162.
        addRenderableWidget(Button.builder(Component.translatable("tycoonretail.store.cashier.close"), button -> onClose())
                .bounds(left + W - 8 - 60, top + H - 26, 60, 18)
                .build());
        refreshButton();
    }

    private void refreshButton() {
        if (toggle != null) {
            toggle.setMessage(Component.translatable(state.hired() ? "tycoonretail.store.cashier.fire" : "tycoonretail.store.cashier.hire"));
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int left = left(), top = top();
        // 1px black frame, then a grey panel with a light top/left bevel and a dark bottom/right shadow
        g.fill(left, top, left + W, top + H, 0xFF000000);
        // The fills overwrite each other in order: black frame, grey body, then the bevel and
        // shadow strips one pixel inside the frame.
        g.fill(left + 1, top + 1, left + W - 1, top + H - 1, PANEL);
        g.fill(left + 1, top + 1, left + W - 1, top + 2, LIGHT);
        g.fill(left + 1, top + 1, left + 2, top + H - 1, LIGHT);
        g.fill(left + 1, top + H - 2, left + W - 1, top + H - 1, SHADOW);
        g.fill(left + W - 2, top + 1, left + W - 1, top + H - 1, SHADOW);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // An 8px inset on each side leaves 214px of line width.
        int left = left() + 8, top = top() + 8, inner = W - 16;
        g.drawString(font, GuiText.fit(font, title, inner), left, top, LABEL, false);

        Component who = state.hired()
                ? Component.translatable(
                        "tycoonretail.store.cashier.hired", state.name().isEmpty() ? "?" : state.name())
                : Component.translatable("tycoonretail.store.cashier.none");
        g.drawString(font, GuiText.fit(font, who, inner), left, top + 16, state.hired() ? GOOD : LABEL, false);

        // Any wage of zero or less uses the free wording.
        Component wage = state.wage() > 0
                ? Component.translatable("tycoonretail.store.cashier.wage", MoneyAPI.format(state.wage()))
                : Component.translatable("tycoonretail.store.cashier.wage_free");
        g.drawString(font, GuiText.fit(font, wage, inner), left, top + 28, LABEL, false);
        g.drawString(font, GuiText.fit(font, Component.translatable("tycoonretail.store.cashier.served", state.served()), inner), left, top + 40, LABEL, false);
        g.drawString(font, GuiText.fit(font, Component.translatable("tycoonretail.store.cashier.balance", MoneyAPI.format(state.balance())), inner), left, top + 52, LABEL, false);
        g.drawWordWrap(font, Component.translatable("tycoonretail.store.cashier.info", state.seconds()), left, top + 68, inner, 0x707070);
        if (!state.status().isEmpty()) {
            // Only "hired" and "fired" are drawn green; any other status is red. The status is
            // lowercased to build its translation key.
            boolean good = state.status().equals("hired") || state.status().equals("fired");
            g.drawString(font, GuiText.fit(font, Component.translatable("tycoonretail.store.cashier.status." + state.status().toLowerCase(Locale.ROOT)), inner), left, top + 100, good ? GOOD : BAD, false);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
