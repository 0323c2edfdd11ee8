// Stand-in for Minecraft's net.minecraft.client.gui.components.Button (the game can't be had here).
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A push button: a left click on it presses it. */
public class Button extends AbstractWidget {
    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(new Button(0, 0, 0, 0, message, onPress));
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        onPress.onPress(this);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(x, y, x + width, y + height, isHovered || isFocused() ? 0xFFFFFFFF : 0xFF000000);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF6F6F6F);
        g.fill(x + 1, y + 1, x + width - 1, y + 2, 0xFFA8A8A8);
        var font = Minecraft.getInstance().font;
        g.drawCenteredString(font, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFF);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Button button;

        Builder(Button button) {
            this.button = button;
        }

        public Builder bounds(int x, int y, int width, int height) {
            button.x = x;
            button.y = y;
            button.width = width;
            button.height = height;
            return this;
        }

        public Builder tooltip(Tooltip tooltip) {
            button.setTooltip(tooltip);
            return this;
        }

        /**
         * Returns the one button made by builder, so building twice gives the same object;
         * vanilla's build makes a new Button on each call.
         */
        public Button build() {
            return button;
        }
    }
}
