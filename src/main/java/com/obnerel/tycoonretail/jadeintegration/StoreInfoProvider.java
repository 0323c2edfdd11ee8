/*
 * Feeds Jade tooltips for the store blocks through one CompoundTag that two methods share.
 * appendServerData tests the block entity against each store type in turn, then writes a numeric
 * Kind code plus that kind's fields. appendTooltip switches on the same code to build translated
 * lines. Both methods must agree on the K_ key names and the kind numbers declared below.
 */
package com.obnerel.tycoonretail.jadeintegration;

import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tycooncitizens.api.CitizenAPI;
import com.obnerel.tycoonretail.store.CompartmentBlockEntity;
import com.obnerel.tycoonretail.store.RegisterBlockEntity;
import com.obnerel.tycoonretail.store.ShopSignBlockEntity;
import com.obnerel.tycoonretail.store.StockRoomSignBlockEntity;
import com.obnerel.tycoonretail.store.StorageRackBlockEntity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/**
 * One provider for every storefront block Tycoon Retail owns — shop signs,
 * registers, display shelves, storage racks and stock-room signs. The server
 * writes what the block entity tracks (open/rating, the cashier and queue
 * length, an item count) into the synced tag; the client turns it into lines.
 *
 * <p>{@code appendTooltip} reads only {@code accessor.getServerData()}; the
 * cashier's name is resolved server-side in {@code appendServerData}.
 */
public class StoreInfoProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {

    /**
     * The one shared instance; the plugin registers this same object as both the server data
     * provider and the client component, and the private constructor keeps it the only one.
     */
    public static final StoreInfoProvider INSTANCE = new StoreInfoProvider();
    /**
     * Identifies the provider to Jade and also serves as the config key that appendTooltip checks
     * before drawing.
     */
    public static final ResourceLocation UID =
            ResourceLocation.fromNamespaceAndPath("tycoonretail", "store_info");

    // The {@code Kind} tag lets one component read any of our blocks.
    private static final String K_KIND = "Kind";
    /**
     * Tag keys used by both halves; renaming one side only makes the client read defaults (0,
     * false or an empty string) instead of the real value.
     */
    private static final String K_OPEN = "Open";
    private static final String K_STARS = "Stars";
    private static final String K_SCORE = "Score";
    private static final String K_OWNER = "OwnerName";
    private static final String K_CASHIER = "Cashier";
    private static final String K_QUEUE = "Queue";
    private static final String K_COUNT = "Count";
    private static final String K_FILLED = "Filled";
    private static final String K_SLOTS = "Slots";
    private static final String K_VALUE = "Value";
    private static final String K_STATUS = "Status";

    /**
     * Kind codes start at 1 because getInt returns 0 for a missing key, so a tag with no Kind
     * written falls to the default branch and shows nothing.
     */
    private static final int SIGN = 1;
    private static final int REGISTER = 2;
    private static final int SHELF = 3;
    private static final int RACK = 4;
    private static final int STOCK_ROOM = 5;

    private StoreInfoProvider() {}

    @Override
    public ResourceLocation getUid() {
        return UID;
    }

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
        BlockEntity be = accessor.getBlockEntity();
        // The instanceof checks run in order and only the first match writes, so an entity passing
        // more than one check is reported as the earliest kind.
        if (be instanceof ShopSignBlockEntity sign) {
            data.putInt(K_KIND, SIGN);
            data.putBoolean(K_OPEN, sign.isOpen());
            data.putInt(K_STARS, sign.rating());
            data.putInt(K_SCORE, sign.ratingScore());
            data.putString(K_OWNER, sign.ownerName());
        } else if (be instanceof RegisterBlockEntity reg) {
            data.putInt(K_KIND, REGISTER);
            UUID cashier = reg.cashier();
            // Cashier is written only when a UUID is set, the level is a ServerLevel and
            // CitizenAPI returns an entity; in every other case the key stays absent, which the
            // client reads as no cashier.
            if (cashier != null && accessor.getLevel() instanceof ServerLevel server) {
                Entity citizen = CitizenAPI.get(server, cashier);
                if (citizen != null) data.putString(K_CASHIER, citizen.getName().getString());
            }
            // Queue length is written whatever the cashier lookup gave, so the client always has a
            // number to show.
            data.putInt(K_QUEUE, reg.size());
        } else if (be instanceof CompartmentBlockEntity shelf) {
            data.putInt(K_KIND, SHELF);
            data.putInt(K_COUNT, shelf.count());
            data.putInt(K_FILLED, shelf.filledCompartments());
            data.putInt(K_SLOTS, shelf.compartments());
        } else if (be instanceof StorageRackBlockEntity rack) {
            data.putInt(K_KIND, RACK);
            data.putInt(K_COUNT, rack.count());
        } else if (be instanceof StockRoomSignBlockEntity room) {
            data.putInt(K_KIND, STOCK_ROOM);
            // Sent as a raw long; the client formats it into money text with MoneyAPI.format.
            data.putLong(K_VALUE, room.value());
            // Only the status key travels; the client appends it to a translation-key prefix.
            data.putString(K_STATUS, room.status().key());
            data.putString(K_OWNER, room.ownerName());
        }
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        // Only the client half honours this toggle; appendServerData still fills the tag while the
        // tooltip is switched off.
        if (!config.get(UID)) return;
        CompoundTag d = accessor.getServerData();
        // A Kind of 0, from an empty tag or an entity none of the server checks matched, lands in
        // default and adds no lines.
        switch (d.getInt(K_KIND)) {
            case SIGN -> {
                tooltip.add(Component.translatable(d.getBoolean(K_OPEN)
                        ? "jade.tycoonretail.sign.open" : "jade.tycoonretail.sign.closed"));
                tooltip.add(Component.translatable("jade.tycoonretail.sign.rating",
                        d.getInt(K_STARS), d.getInt(K_SCORE)));
                owner(tooltip, d);
            }
            case REGISTER -> {
                // Tests contains rather than the string, because an unresolved cashier leaves the
                // key absent rather than empty.
                tooltip.add(d.contains(K_CASHIER)
                        ? Component.translatable("jade.tycoonretail.register.cashier", d.getString(K_CASHIER))
                        : Component.translatable("jade.tycoonretail.register.no_cashier"));
                tooltip.add(Component.translatable("jade.tycoonretail.register.queue", d.getInt(K_QUEUE)));
            }
            case SHELF -> tooltip.add(Component.translatable("jade.tycoonretail.shelf",
                    d.getInt(K_COUNT), d.getInt(K_FILLED), d.getInt(K_SLOTS)));
            case RACK -> tooltip.add(Component.translatable("jade.tycoonretail.rack", d.getInt(K_COUNT)));
            case STOCK_ROOM -> {
                // With a status key k the translation key becomes
                // jade.tycoonretail.stockroom.status.k, so each key status() can return needs a
                // language entry or the raw key is shown.
                tooltip.add(Component.translatable("jade.tycoonretail.stockroom.status." + d.getString(K_STATUS)));
                tooltip.add(Component.translatable("jade.tycoonretail.stockroom.value",
                        MoneyAPI.format(d.getLong(K_VALUE))));
                owner(tooltip, d);
            }
            default -> {}
        }
    }

    /**
     * Adds an owner line only for a non-empty name; getString yields an empty string for a missing
     * key, so an absent owner and a blank one both add nothing.
     */
    private static void owner(ITooltip tooltip, CompoundTag d) {
        String name = d.getString(K_OWNER);
        if (!name.isEmpty()) tooltip.add(Component.translatable("jade.tycoonretail.owner", name));
    }
}
