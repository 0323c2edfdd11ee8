/*
 * Wires the shared provider into Jade on both sides: the common registration attaches server data
 * collection to block entity classes, and the client registration attaches tooltip drawing to the
 * matching block classes.
 */
package com.obnerel.tycoonretail.jadeintegration;

import com.obnerel.tycoonretail.store.CompartmentBlock;
import com.obnerel.tycoonretail.store.CompartmentBlockEntity;
import com.obnerel.tycoonretail.store.RegisterBlock;
import com.obnerel.tycoonretail.store.RegisterBlockEntity;
import com.obnerel.tycoonretail.store.ShopSignBlock;
import com.obnerel.tycoonretail.store.ShopSignBlockEntity;
import com.obnerel.tycoonretail.store.StockRoomSignBlock;
import com.obnerel.tycoonretail.store.StockRoomSignBlockEntity;
import com.obnerel.tycoonretail.store.StorageRackBlock;
import com.obnerel.tycoonretail.store.StorageRackBlockEntity;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/** Registers Tycoon Retail's Jade tooltips — one shared provider, every storefront block. */
@WailaPlugin
public class TycoonRetailJadePlugin implements IWailaPlugin {

    /**
     * Without these, getServerData would carry no Kind and appendTooltip would draw nothing even
     * though the client component is registered.
     */
    @Override
    public void register(IWailaCommonRegistration registration) {
        registration.registerBlockDataProvider(StoreInfoProvider.INSTANCE, ShopSignBlockEntity.class);
        registration.registerBlockDataProvider(StoreInfoProvider.INSTANCE, RegisterBlockEntity.class);
        registration.registerBlockDataProvider(StoreInfoProvider.INSTANCE, CompartmentBlockEntity.class);
        registration.registerBlockDataProvider(StoreInfoProvider.INSTANCE, StorageRackBlockEntity.class);
        registration.registerBlockDataProvider(StoreInfoProvider.INSTANCE, StockRoomSignBlockEntity.class);
    }

    /**
     * Each block class here pairs with a block entity class registered above; a block listed only
     * here gets an empty tag and no lines.
     */
    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(StoreInfoProvider.INSTANCE, ShopSignBlock.class);
        registration.registerBlockComponent(StoreInfoProvider.INSTANCE, RegisterBlock.class);
        registration.registerBlockComponent(StoreInfoProvider.INSTANCE, CompartmentBlock.class);
        registration.registerBlockComponent(StoreInfoProvider.INSTANCE, StorageRackBlock.class);
        registration.registerBlockComponent(StoreInfoProvider.INSTANCE, StockRoomSignBlock.class);
    }
}
