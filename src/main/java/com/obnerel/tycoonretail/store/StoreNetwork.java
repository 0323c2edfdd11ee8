/*
 * Registers seven custom payloads on one versioned registrar. Four go from server to client and
 * open the manager, stock-room, rating and register screens. Three go from client to server and
 * carry prices, stock-room switches and cashier actions. register must be given the NeoForge
 * payload-registration event.
 */
package com.obnerel.tycoonretail.store;

import com.obnerel.tycoonretail.store.client.StoreClient;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Payload registration for the store package. */
public final class StoreNetwork {
    /**
     * This string is passed as the registrar version, so both sides must carry the same value for
     * these payloads to be accepted.
     */
    public static final String VERSION = "4";

    private StoreNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(VERSION);
        // Each client-bound handler opens its screen through enqueueWork, so the screen runs on
        // the main client thread rather than the network thread.
        registrar.playToClient(
                StoreManager.Open.TYPE,
                StoreManager.Open.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> StoreClient.openManager(payload)));
        // handlePrices queues its own work and checks the player and the manager position against
        // the live world before applying anything.
        registrar.playToServer(
                StoreManager.Prices.TYPE,
                StoreManager.Prices.STREAM_CODEC,
                StoreManager::handlePrices);
        registrar.playToClient(
                StockRoom.Open.TYPE,
                StockRoom.Open.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> StoreClient.openStockRoom(payload)));
        registrar.playToServer(
                StockRoom.Switch.TYPE,
                StockRoom.Switch.STREAM_CODEC,
                StockRoom::handleSwitch);
        registrar.playToClient(
                StoreRating.Open.TYPE,
                StoreRating.Open.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> StoreClient.openRating(payload)));
        registrar.playToServer(
                Cashier.Act.TYPE,
                Cashier.Act.STREAM_CODEC,
                Cashier::handleAct);
        registrar.playToClient(
                Cashier.State.TYPE,
                Cashier.State.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> StoreClient.openRegister(payload)));
    }
}
