// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag (the game can't be had here).
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

/** Named tags. A getter gives 0, "", false or a new empty value for a key that is missing or of another type. */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new HashMap<>();

    @Nullable
    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void putString(String key, String value) {
        put(key, new StringTag(value));
    }

    public void putByte(String key, byte value) {
        put(key, new NumericTag(value));
    }

    public void putBoolean(String key, boolean value) {
        putByte(key, (byte) (value ? 1 : 0));
    }

    public void putInt(String key, int value) {
        put(key, new NumericTag(value));
    }

    public void putLong(String key, long value) {
        put(key, new NumericTag(value));
    }

    public void putDouble(String key, double value) {
        put(key, new NumericTag(value));
    }

    /** Saved as a long array: the most, then the least significant bits. */
    public void putUUID(String key, UUID id) {
        putLongArray(key, new long[] {id.getMostSignificantBits(), id.getLeastSignificantBits()});
    }

    public void putLongArray(String key, long[] value) {
        put(key, new LongArrayTag(value));
    }

    @Nullable
    public Tag get(String key) {
        return tags.get(key);
    }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.value() : 0;
    }

    public byte getByte(String key) {
        return number(key).byteValue();
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public int getInt(String key) {
        return number(key).intValue();
    }

    public long getLong(String key) {
        return number(key).longValue();
    }

    public double getDouble(String key) {
        return number(key).doubleValue();
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.value() : "";
    }

    public boolean hasUUID(String key) {
        return getLongArray(key).length == 2;
    }

    public UUID getUUID(String key) {
        long[] a = getLongArray(key);
        return new UUID(a[0], a[1]);
    }

    public long[] getLongArray(String key) {
        return tags.get(key) instanceof LongArrayTag t ? t.getAsLongArray() : new long[0];
    }

    /** The stored compound, or a new one that is not stored. */
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The stored list when it is empty or holds compounds (all that is asked for), else a new one not stored. */
    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.get(0) instanceof CompoundTag) ? l : new ListTag();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag t && tags.equals(t.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
