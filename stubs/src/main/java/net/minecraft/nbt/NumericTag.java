// Stand-in for Minecraft's net.minecraft.nbt.NumericTag and its byte, int, long and double tags (the game can't be had here).
package net.minecraft.nbt;

/** A number saved as the type {@code id} says (1 byte, 3 int, 4 long, 6 double). */
public record NumericTag(byte id, Number value) implements Tag {
    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
