// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs (the game can't be had here).
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.ByteBuf;

/** Codecs for plain values: var ints and longs (7 bits a byte, low bits first), booleans, UTF-8 strings, lists. */
public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of((buf, value) -> {
        long v = value;
        while ((v & ~0x7FL) != 0) {
            buf.writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        buf.writeByte((int) v);
    }, buf -> {
        long v = 0;
        int shift = 0;
        byte b;
        // Unlike the game, which throws after 5 bytes for a var int or 10 for a var long, this
        // reads on for as long as the high bit is set.
        do {
            b = buf.readByte();
            v |= (long) (b & 0x7F) << shift;
            shift += 7;
        } while (b < 0);
        return v;
    });
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(
            (buf, value) -> VAR_LONG.encode(buf, value & 0xFFFFFFFFL), buf -> VAR_LONG.decode(buf).intValue());
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        // Decoding checks no length here, unlike the game, which throws on strings over the limit;
        // too long a string on encode throws IllegalStateException, not the game's
        // EncoderException.
        return StreamCodec.of((buf, s) -> {
            if (s.length() > maxLength) throw new IllegalStateException("String longer than " + maxLength + ": " + s);
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            VAR_INT.encode(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> buf.readCharSequence(VAR_INT.decode(buf), StandardCharsets.UTF_8).toString());
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> StreamCodec.of((buf, list) -> {
            if (list.size() > maxSize) throw new IllegalStateException("List of " + list.size() + " over " + maxSize);
            VAR_INT.encode(buf, list.size());
            for (V v : list) codec.encode(buf, v);
        }, buf -> {
            // The count read is not checked against maxSize, unlike the game's list codec, which
            // throws when it is over.
            int n = VAR_INT.decode(buf);
            List<V> list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) list.add(codec.decode(buf));
            return list;
        });
    }
}
