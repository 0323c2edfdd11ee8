// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.ConfigurationScreen (NeoForge can't be had here).
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** The generic config screen: every entry of the mod's configs with its value, scrolled by the wheel. */
public class ConfigurationScreen extends Screen {
    private static final int TOP = 24;
    private final Screen parent;
    private final List<String> lines = new ArrayList<>();
    private int offset;

    /**
     * Lists each config file and its entries only as read-only text lines, unlike NeoForge's
     * screen, which gives widgets to edit and save the values.
     */
    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.literal(container.getModId() + " configuration"));
        this.parent = parent;
        for (ModConfig config : container.getConfigs()) {
            lines.add(config.getFileName());
            if (config.getSpec() instanceof ModConfigSpec spec) {
                for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
                    lines.add("  " + value.getPath() + " = " + value.get());
                }
            }
        }
    }

    private int rows() {
        return (height - TOP - 32) / 10;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width / 2 - 100, height - 26, 200, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 8, 0xFFFFFF);
        for (int i = 0; i < rows() && offset + i < lines.size(); i++) {
            g.drawString(font, lines.get(offset + i), 20, TOP + i * 10, 0xE0E0E0, false);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        offset = Math.max(0, Math.min(lines.size() - rows(), offset - (int) Math.signum(scrollY)));
        return true;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
