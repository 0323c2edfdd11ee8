// Stand-in for Minecraft's net.minecraft.core.Holder (the game can't be had here).
package net.minecraft.core;

public interface Holder<T> {
    T value();
}
