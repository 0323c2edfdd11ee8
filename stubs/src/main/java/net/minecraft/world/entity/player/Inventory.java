// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory (the game can't be had here).
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;

/** A player's 36 slots: 0 to 8 the hotbar (slot 0 the main hand), 9 to 35 the main rows. */
public class Inventory extends SimpleContainer {
    public final Player player;

    public Inventory(Player player) {
        super(36);
        this.player = player;
    }
}
