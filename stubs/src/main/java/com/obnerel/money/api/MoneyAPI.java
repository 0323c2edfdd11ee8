// Stand-in for the money mod's com.obnerel.money.api.MoneyAPI (the mod can't be had here).
package com.obnerel.money.api;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/** Balances in cents, per account and per server, kept in memory for the server's lifetime. */
public final class MoneyAPI {

    /** Told of every deposit made as income. */
    @FunctionalInterface
    public interface IncomeListener {
        void onIncome(MinecraftServer server, AccountId account, long cents, String source);
    }

    public record Result(boolean success) {
    }

    private static final Map<MinecraftServer, Map<AccountId, Long>> BALANCES = new WeakHashMap<>();
    private static final List<IncomeListener> LISTENERS = new CopyOnWriteArrayList<>();

    private MoneyAPI() {
    }

    private static synchronized Map<AccountId, Long> accounts(MinecraftServer server) {
        return BALANCES.computeIfAbsent(server, s -> new ConcurrentHashMap<>());
    }

    public static AccountId accountOf(Player player) {
        return AccountId.ofPlayer(player.getUUID());
    }

    public static long balance(MinecraftServer server, AccountId account) {
        return accounts(server).getOrDefault(account, 0L);
    }

    /** Takes the whole amount, or nothing when the balance is short. */
    public static Result withdraw(MinecraftServer server, AccountId account, long cents) {
        boolean[] done = {false};
        accounts(server).compute(account, (a, old) -> {
            long has = old == null ? 0L : old;
            done[0] = has >= cents;
            return done[0] ? has - cents : has;
        });
        return new Result(done[0]);
    }

    public static void deposit(MinecraftServer server, AccountId account, long cents) {
        deposit(server, account, cents, "money:deposit");
    }

    public static void deposit(MinecraftServer server, AccountId account, long cents, String source) {
        accounts(server).merge(account, cents, Long::sum);
        for (IncomeListener listener : LISTENERS) {
            listener.onIncome(server, account, cents, source);
        }
    }

    /** Gives money back; not income, so no listener hears of it. */
    public static void refund(MinecraftServer server, AccountId account, long cents) {
        accounts(server).merge(account, cents, Long::sum);
    }

    public static void addIncomeListener(IncomeListener listener) {
        LISTENERS.add(listener);
    }

    /** {@code $1,234.56}, or {@code -$12.34}. */
    public static String format(long cents) {
        long abs = Math.abs(cents);
        return String.format(Locale.ROOT, "%s$%,d.%02d", cents < 0 ? "-" : "", abs / 100, abs % 100);
    }
}
