// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.IConfigScreenFactory (NeoForge can't be had here).
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.IExtensionPoint;
import net.neoforged.fml.ModContainer;

/** What a mod registers to have a config screen in the mod list. */
@FunctionalInterface
public interface IConfigScreenFactory extends IExtensionPoint {
    Screen createScreen(ModContainer container, Screen modListScreen);
}
