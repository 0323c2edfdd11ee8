// Stand-in for Minecraft's net.minecraft.nbt.Tag (the game can't be had here).
package net.minecraft.nbt;

/** A saved value; tags are equal by value. */
public interface Tag {
    byte TAG_COMPOUND = 10;

    /** The NBT type id: 1 byte, 3 int, 4 long, 6 double, 8 string, 9 list, 10 compound, 11 int array, 12 long array. */
    byte getId();

    /** A deep copy. */
    Tag copy();
}
