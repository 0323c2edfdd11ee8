// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (the game can't be had here).
package net.minecraft.world.entity.player;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player: a profile, an inventory whose first hotbar slot is the main hand, and a reach. */
public abstract class Player extends LivingEntity {
    private static final double EYE_HEIGHT = 1.62;
    private static final double BLOCK_REACH = 4.5;

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    /** The menu open for this player (ServerPlayer.openMenu), null when none is. */
    @Nullable
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
    }

    public abstract boolean isCreative();

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public ItemStack getMainHandItem() {
        return inventory.getItem(0);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return inventory.getItem(0);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(0, stack);
    }

    /** Nobody is an operator here: every player has permission level 0. */
    public boolean hasPermissions(int level) {
        return level <= 0;
    }

    /** There is no screen to show it on. */
    public void displayClientMessage(Component message, boolean actionBar) {
    }

    /** Whether the block's box lies within reach (plus {@code extraReach}) of the eyes. */
    public boolean canInteractWithBlock(BlockPos pos, double extraReach) {
        double dx = Math.max(pos.getX() - getX(), Math.max(0.0, getX() - pos.getX() - 1));
        double eyes = getY() + EYE_HEIGHT;
        double dy = Math.max(pos.getY() - eyes, Math.max(0.0, eyes - pos.getY() - 1));
        double dz = Math.max(pos.getZ() - getZ(), Math.max(0.0, getZ() - pos.getZ() - 1));
        double reach = BLOCK_REACH + extraReach;
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }
}
