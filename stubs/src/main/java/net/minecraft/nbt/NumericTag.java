// Stand-in for Minecraft's net.minecraft.nbt.NumericTag and its byte, int, long and double tags (the game can't be had here).
package net.minecraft.nbt;

/** A number, kept as the type it was put as. */
public record NumericTag(Number value) implements Tag {
    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
