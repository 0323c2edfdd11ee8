package com.obnerel.tycoonretail.store;

import com.obnerel.tycoonretail.api.RetailAPI;

import io.netty.buffer.ByteBuf;

import java.util.Comparator;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A kind of goods as retail has it, identified by its goods extension string.
 *
 * <p>The value is the extension, nothing else - so it goes into NBT, into the network codec
 * and into the UI as it is.
 */
public record Product(String ext) {

    public Product {
        // null becomes "", so equals, ORDER and NBT never meet null; an empty ext means no goods.
        ext = ext == null ? "" : ext;
    }

    public static final StreamCodec<ByteBuf, Product> STREAM_CODEC =
            ByteBufCodecs.STRING_UTF8.map(Product::new, Product::ext);

    /**
     * Plain string order of ext; the manager lists its rows by this.
     */
    public static final Comparator<Product> ORDER = Comparator.comparing(Product::ext);

    /** The product this stack is an instance of; null if the stack is no known goods. */
    @Nullable
    public static Product of(ItemStack stack) {
        RetailAPI.Goods goods = RetailAPI.goods(stack);
        return goods == null ? null : new Product(goods.ext());
    }

    /** This kind's goods; null if the value is empty. */
    @Nullable
    public RetailAPI.Goods goods() {
        // An empty ext never reaches parse.
        return ext.isEmpty() ? null : RetailAPI.parse(ext);
    }

    /** Is there still a provider behind the extension? */
    public boolean exists() {
        RetailAPI.Goods g = goods();
        // A parsed ext is not enough: its provider must still be registered.
        return g != null && RetailAPI.provider(g.provider()) != null;
    }

    /** The market price; -1 without goods. */
    public long market(Level level) {
        RetailAPI.Goods g = goods();
        // -1 lets callers tell unknown goods apart with market > 0.
        return g == null ? -1L : RetailAPI.price(level, g);
    }

    public Component name() {
        RetailAPI.Goods g = goods();
        // Unknown goods show their raw ext as their name.
        return g == null ? Component.literal(ext) : RetailAPI.name(g);
    }

    public String category() {
        RetailAPI.Goods g = goods();
        return g == null ? "" : RetailAPI.category(g);
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putString("Ext", ext);
        return t;
    }

    public static Product load(CompoundTag t) {
        // A missing "Ext" key reads as "", so the result is a product with no goods.
        return new Product(t.getString("Ext"));
    }
}
