// Stand-in for Minecraft's net.minecraft.network.codec.StreamDecoder (the game can't be had here).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buf);
}
