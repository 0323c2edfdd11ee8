package com.obnerel.tycoonretail.store;

import com.obnerel.money.api.AccountId;
import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tycooncitizens.api.CitizenAPI;
import com.obnerel.tycooncitizens.citizen.CitizenEntity;
import com.obnerel.tycoonretail.api.RetailAPI;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Settling with a customer waiting at the register, either by a player at the register or by a hired cashier.
 */
public final class Checkout {

    /** What a settlement records against the shop's account. */
    public static final String SOURCE = "tycoonretail:checkout";

    /** A customer's bill: what is in the cart and the total to pay. */
    public record Bill(List<Customer.CartItem> items, long total) {}

    private Checkout() {}

    /** The bill as it stands: each cart item at its price times its count. */
    public static Bill bill(ServerLevel level, CitizenEntity customer) {
        // Each line counts at its price times its stack count. For example, 3 clocks at 1000 give
        // 3000.
        List<Customer.CartItem> items = Customer.cart(level, customer);
        long total = 0;
        for (Customer.CartItem item : items) {
            total += item.price() * item.stack().getCount();
        }
        return new Bill(items, total);
    }

    /**
     * Rings up the customer standing at the register, crediting the whole bill to the shop's account.
     */
    public static void serve(ServerLevel level, ServerPlayer cashier, RegisterBlockEntity register, CitizenEntity customer) {
        // The message goes to the action bar, and nothing is charged.
        if (!Customer.readyToPay(level, customer, register)) {
            cashier.displayClientMessage(Component.translatable("tycoonretail.store.register.not_there"), true);
            return;
        }
        BlockPos shopPos = Customer.shop(customer);
        // With no shop sign found, the visit is left as it is and nothing is charged.
        ShopSignBlockEntity sign = shopPos == null ? null : ShopSignBlockEntity.at(level, shopPos);
        if (sign == null) {
            return;
        }
        Bill bill = bill(level, customer);
        if (bill.items().isEmpty()) { // emptied meanwhile — walk her out rather than charge nothing
            Customer.paid(level, customer, cashier);
            return;
        }
        // The money is booked before finish ends the visit.
        take(level, cashier, sign, bill);
        finish(level, cashier, register, customer, sign, bill);
    }

    /**
     * The same checkout done by a hired cashier: the bill goes to the shop's account and the owner, if online,
     * hears about it. Returns false when the customer is not ready to pay or the shop has no account.
     */
    static boolean serveByCashier(ServerLevel level, RegisterBlockEntity register, CitizenEntity customer,
                                  ShopSignBlockEntity sign) {
        // The order of checks decides the result: not ready gives false, an empty cart walks her
        // out with true, and a shop with no account gives false with nothing booked.
        if (!Customer.readyToPay(level, customer, register)) {
            return false;
        }
        Bill bill = bill(level, customer);
        if (bill.items().isEmpty()) {
            Customer.paid(level, customer, null); // emptied in the meantime — walk her out
            return true;
        }
        // Unlike take there is no player to fall back on, so a shop without an account cannot be
        // served by a cashier.
        AccountId account = sign.account();
        if (account == null) {
            return false;
        }
        credit(level, account, bill);

        // Counts items, not cart lines. For example, one line of 5 clocks makes 5 pieces.
        int pieces = 0;
        for (Customer.CartItem item : bill.items()) {
            pieces += item.stack().getCount();
        }
        boolean rich = Customer.kind(customer) == Shopper.Kind.RICH;
        // If the cashier cannot be found, the message names him "?".
        CitizenEntity cashier = register.cashier == null ? null : CitizenAPI.get(level, register.cashier);
        // Only an owner who is online is told about the sale.
        ServerPlayer owner = sign.owner() == null ? null
                : level.getServer().getPlayerList().getPlayer(sign.owner());
        if (owner != null) {
            owner.sendSystemMessage(Component.translatable(
                            rich ? "tycoonretail.store.cashier.paid_rich" : "tycoonretail.store.cashier.paid",
                            cashier == null ? "?" : cashier.getDisplayName().getString(),
                            customer.getDisplayName().getString(), pieces, MoneyAPI.format(bill.total()))
                    .withStyle(rich ? ChatFormatting.GOLD : ChatFormatting.GREEN));
        }
        level.playSound(null, register.getBlockPos(), SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.BLOCKS, 0.8F, 1.8F);
        // The sale is recorded on the patron and the sign before paid ends the visit.
        Patron.paid(level, customer, sign, bill.total());
        sign.sale();
        Customer.paid(level, customer, null);
        return true;
    }

    /**
     * Takes the whole bill into the shop's account, or into the player's own account when the shop has none.
     */
    static void take(ServerLevel level, ServerPlayer cashier, ShopSignBlockEntity sign, Bill bill) {
        AccountId account = sign.account(); // falls back to the player's own account
        if (account == null) {
            account = MoneyAPI.accountOf(cashier);
        }
        credit(level, account, bill);
    }

    /**
     * Books the bill on the account: the share that RetailAPI reports for the sold items is refunded, at most
     * the whole bill, and the rest is deposited.
     */
    static void credit(ServerLevel level, AccountId account, Bill bill) {
        // The refund and the deposit always add up to the whole bill. For example, a bill of 3000
        // with 1200 reported gives a refund of 1200 and a deposit of 1800.
        long refund = 0;
        for (Customer.CartItem item : bill.items()) {
            refund += RetailAPI.sold(level.getServer(), account, item.stack(), item.price() * item.stack().getCount());
        }
        // When more is reported than the bill, the refund is capped. For example, a report of 5000
        // on a bill of 3000 refunds 3000 and deposits nothing.
        refund = Math.min(refund, bill.total());
        if (refund > 0) {
            MoneyAPI.refund(level.getServer(), account, refund);
        }
        // A zero remainder makes no deposit.
        if (bill.total() > refund) {
            MoneyAPI.deposit(level.getServer(), account, bill.total() - refund, SOURCE);
        }
    }

    /** Reports the payment, ends the visit.
     * @param cashier the player who rang the customer up */
    static void finish(ServerLevel level, ServerPlayer cashier, RegisterBlockEntity register, CitizenEntity customer,
                       ShopSignBlockEntity sign, Bill bill) {
        int pieces = 0;
        for (Customer.CartItem item : bill.items()) {
            pieces += item.stack().getCount();
        }
        // When the sign has no owner name, the message falls back to the player at the register.
        String owner = sign.ownerName().isEmpty() ? cashier.getGameProfile().getName() : sign.ownerName();
        boolean rich = Customer.kind(customer) == Shopper.Kind.RICH;
        cashier.sendSystemMessage(Component.translatable(
                rich ? "tycoonretail.store.register.paid_rich" : "tycoonretail.store.register.paid",
                customer.getDisplayName().getString(), pieces, MoneyAPI.format(bill.total()), owner
        ).withStyle(rich ? ChatFormatting.GOLD : ChatFormatting.GREEN));
        level.playSound(null, register.getBlockPos(), SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.BLOCKS, 0.8F, 1.8F);
        Patron.paid(level, customer, sign, bill.total());
        sign.sale();
        // Ends the visit last, after the sale has been recorded.
        Customer.paid(level, customer, cashier);
    }
}
