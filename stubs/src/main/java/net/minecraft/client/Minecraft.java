// Stand-in for Minecraft's net.minecraft.client.Minecraft (the game can't be had here).
package net.minecraft.client;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The one headless client: absent until {@link #start} makes it for a player in a level. Screens get a GUI of 480 x 270. */
public class Minecraft {
    @Nullable
    private static Minecraft instance;

    public final Player player;
    public final Level level;
    public final Font font = new Font();
    @Nullable
    public Screen screen;
    /** Modifier keys held down, read by Screen.hasShiftDown and hasControlDown. */
    public boolean shiftDown;
    public boolean controlDown;
    private final LanguageManager languageManager = new LanguageManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();

    private Minecraft(Player player, Level level) {
        this.player = player;
        this.level = level;
    }

    /** Starts the client (replacing any earlier one) for {@code player} in {@code level}. */
    public static Minecraft start(Player player, Level level) {
        instance = new Minecraft(player, level);
        return instance;
    }

    @Nullable
    public static Minecraft getInstance() {
        return instance;
    }

    /** Removes the open screen and opens {@code next}, laid out for the GUI size; null closes. */
    public void setScreen(@Nullable Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(this, 480, 270);
        }
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }
}
