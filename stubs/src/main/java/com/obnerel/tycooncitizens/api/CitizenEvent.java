// Stand-in for the citizens mod's com.obnerel.tycooncitizens.api.CitizenEvent (the mod can't be had here).
package com.obnerel.tycooncitizens.api;

import com.obnerel.tycooncitizens.citizen.CitizenEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Citizen events, posted on the game bus. */
public abstract class CitizenEvent extends Event {

    private final CitizenEntity citizen;

    protected CitizenEvent(CitizenEntity citizen) {
        this.citizen = citizen;
    }

    public CitizenEntity citizen() {
        return citizen;
    }

    public boolean isRole(ResourceLocation role) {
        return role.equals(citizen.roleId());
    }

    /** Each server tick, for each living citizen. */
    public static class Tick extends CitizenEvent {
        public Tick(CitizenEntity citizen) {
            super(citizen);
        }
    }

    /** A player clicked a citizen; cancelling claims the click. */
    public static class Interact extends CitizenEvent implements ICancellableEvent {
        private final Player player;

        public Interact(CitizenEntity citizen, Player player) {
            super(citizen);
            this.player = player;
        }

        public Player player() {
            return player;
        }
    }
}
