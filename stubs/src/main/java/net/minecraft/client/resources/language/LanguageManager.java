// Stand-in for Minecraft's net.minecraft.client.resources.language.LanguageManager (the game can't be had here).
package net.minecraft.client.resources.language;

/** The client's chosen language; the stand-in plays in English. */
public class LanguageManager {
    public String getSelected() {
        return "en_us";
    }
}
