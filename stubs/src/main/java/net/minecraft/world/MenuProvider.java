// Stand-in for Minecraft's net.minecraft.world.MenuProvider (the game can't be had here).
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** What ServerPlayer.openMenu opens: the server menu and the window title. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
