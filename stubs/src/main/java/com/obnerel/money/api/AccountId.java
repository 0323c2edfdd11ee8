// Stand-in for the money mod's com.obnerel.money.api.AccountId (the mod can't be had here).
package com.obnerel.money.api;

import java.util.UUID;

/** A money account: here, always a player's. */
public record AccountId(UUID player) {

    public static AccountId ofPlayer(UUID player) {
        return new AccountId(player);
    }

    /** The inverse of {@link #toString()}; throws on anything else. */
    public static AccountId parse(String text) {
        if (!text.startsWith("player:")) {
            throw new IllegalArgumentException("not an account: " + text);
        }
        return new AccountId(UUID.fromString(text.substring(7)));
    }

    @Override
    public String toString() {
        return "player:" + player;
    }
}
