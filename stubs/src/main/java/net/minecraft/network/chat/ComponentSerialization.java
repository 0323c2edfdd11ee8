// Stand-in for Minecraft's net.minecraft.network.chat.ComponentSerialization (the game can't be had here).
package net.minecraft.network.chat;

import static net.minecraft.network.codec.ByteBufCodecs.STRING_UTF8;
import static net.minecraft.network.codec.ByteBufCodecs.VAR_INT;

import io.netty.buffer.ByteBuf;
import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.StreamCodec;

public class ComponentSerialization {
    /** A component comes back equal: literal or translatable (with its arguments' types), style, siblings. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC =
            StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);

    /**
     * Uses its own byte layout: a translatable flag, then the key and tagged arguments or the
     * literal text, then the colour ordinal and bold as one byte each (-1 when unset), then the
     * siblings. The game encodes a component as an NBT tag and keeps every style field.
     */
    private static void write(ByteBuf buf, Component c) {
        if (c.getContents() instanceof TranslatableContents t) {
            buf.writeBoolean(true);
            STRING_UTF8.encode(buf, t.getKey());
            VAR_INT.encode(buf, t.getArgs().length);
            for (Object arg : t.getArgs()) {
                if (arg instanceof Component a) {
                    buf.writeByte(0);
                    write(buf, a);
                } else if (arg instanceof Integer i) {
                    buf.writeByte(1).writeInt(i);
                } else if (arg instanceof Long l) {
                    buf.writeByte(2).writeLong(l);
                } else {
                    buf.writeByte(3);
                    STRING_UTF8.encode(buf, String.valueOf(arg));
                }
            }
        } else {
            buf.writeBoolean(false);
            STRING_UTF8.encode(buf, c.getContents().getString());
        }
        Style style = c.getStyle();
        buf.writeByte(style.color() == null ? -1 : style.color().ordinal());
        buf.writeByte(style.bold() == null ? -1 : style.bold() ? 1 : 0);
        VAR_INT.encode(buf, c.getSiblings().size());
        c.getSiblings().forEach(s -> write(buf, s));
    }

    private static MutableComponent read(ByteBuf buf) {
        MutableComponent c;
        if (buf.readBoolean()) {
            String key = STRING_UTF8.decode(buf);
            Object[] args = new Object[VAR_INT.decode(buf)];
            for (int i = 0; i < args.length; i++) {
                args[i] = switch (buf.readByte()) {
                    case 0 -> read(buf);
                    case 1 -> buf.readInt();
                    case 2 -> buf.readLong();
                    default -> STRING_UTF8.decode(buf);
                };
            }
            c = Component.translatable(key, args);
        } else {
            c = Component.literal(STRING_UTF8.decode(buf));
        }
        int color = buf.readByte();
        int bold = buf.readByte();
        c.withStyle(s -> new Style(color < 0 ? null : ChatFormatting.values()[color], bold < 0 ? null : bold == 1));
        for (int n = VAR_INT.decode(buf); n > 0; n--) {
            c.append(read(buf));
        }
        return c;
    }
}
