package com.obnerel.tycoonretail.store.client;

import com.obnerel.tycoonretail.store.Cashier;
import com.obnerel.tycoonretail.store.StockRoom;
import com.obnerel.tycoonretail.store.StoreManager;
import com.obnerel.tycoonretail.store.StoreRating;

import net.minecraft.client.Minecraft;

/**
 * Tiny client-only bridge from network payloads to screens.
 *
 * <p>Register updates for the register whose screen is already open refresh that screen object
 * rather than replacing it.
 */
public final class StoreClient {
  private StoreClient() {}

  /**
   * Each open replaces whatever screen is showing.
   */
  public static void openManager(StoreManager.Open payload) {
    Minecraft.getInstance().setScreen(new StoreManagerScreen(payload));
  }

  public static void openStockRoom(StockRoom.Open payload) {
    Minecraft.getInstance().setScreen(new StockRoomScreen(payload));
  }

  public static void openRating(StoreRating.Open payload) {
    Minecraft.getInstance().setScreen(new StoreRatingScreen(payload));
  }

  public static void openRegister(Cashier.State payload) {
    Minecraft mc = Minecraft.getInstance();
    // Only a register screen already open for the same position is updated in place. A register at
    // another position gets a fresh screen.
    if (mc.screen instanceof RegisterScreen screen && screen.at(payload.pos())) {
      screen.update(payload);
    } else {
      mc.setScreen(new RegisterScreen(payload));
    }
  }
}
