package com.obnerel.tycoonretail.store;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;

/**
 * A block entity that may belong to a player.
 */
public interface Owned {

    @Nullable UUID owner();

    /** May this player manage it? Yes if it has no owner, if it is theirs, or if they are an operator. */
    default boolean mayManage(Player player) {
        UUID owner = owner();
        // Permission level 2 is operator level; a block without an owner may be managed by anyone.
        return owner == null || owner.equals(player.getUUID()) || player.hasPermissions(2);
    }
}
