// Stand-in for Minecraft's net.minecraft.world.item.component.CustomModelData (the game can't be had here).
package net.minecraft.world.item.component;

public record CustomModelData(int value) {
}
