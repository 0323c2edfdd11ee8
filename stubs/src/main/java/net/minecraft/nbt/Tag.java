// Stand-in for Minecraft's net.minecraft.nbt.Tag (the game can't be had here).
package net.minecraft.nbt;

/** A saved value; tags are equal by value. */
public interface Tag {
    byte TAG_COMPOUND = 10;

    /** A deep copy. */
    Tag copy();
}
