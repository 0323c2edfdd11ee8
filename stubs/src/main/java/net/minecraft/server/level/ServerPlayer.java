// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (the game can't be had here).
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** A player on the server, in survival unless set otherwise. */
public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private GameType gameType = GameType.SURVIVAL;
    private int containerCounter;

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public boolean setGameMode(GameType gameMode) {
        boolean changed = gameType != gameMode;
        gameType = gameMode;
        return changed;
    }

    @Override
    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, data -> {
        });
    }

    /**
     * Closes the open menu, makes the provider's with the next container id (1 to 100) and keeps it open; a started
     * client gets the open data in a buffer and builds its own menu and screen from it (MenuScreens.open).
     */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != null) {
            containerMenu.removed(this);
        }
        containerCounter = containerCounter % 100 + 1;
        containerMenu = provider.createMenu(containerCounter, getInventory(), this);
        if (Minecraft.getInstance() != null) {
            RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(Unpooled.buffer(), level().registryAccess());
            extraData.accept(data);
            MenuScreens.open(containerMenu.getType(), containerCounter, provider.getDisplayName(), data);
        }
        return OptionalInt.of(containerCounter);
    }
}
