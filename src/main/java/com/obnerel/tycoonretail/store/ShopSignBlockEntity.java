package com.obnerel.tycoonretail.store;

import com.obnerel.money.api.AccountId;
import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tycoonretail.Config;
import com.obnerel.tycoonretail.registry.ModBlockEntities;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The block entity behind a shop sign. It remembers:
 *
 * <ul>
 *   <li><b>who runs the store</b> - stamped with their player name and paying
 *       account; everyone else is refused with the owner's name in the message;
 *   <li><b>the price list</b> and markup, {@link StorePrices};
 *   <li><b>the patron credit</b>, reputation and star rating;
 *   <li><b>the scan</b> - where the shelves, registers and doors are.
 * </ul>
 *
 * <h2>Keeping up with the building</h2>
 *
 * <ul>
 *   <li>A scan runs <b>right now</b> the first time anything asks the sign
 *       for it.</li>
 *   <li>After that an open store <b>rescans on its own</b> at the configured
 *       interval, spread over several ticks.</li>
 *   <li>Right-clicking the sign rescans first, at most once every
 *       {@link #CLICK_SCAN_GAP} ticks.</li>
 *   <li>If a rescan finds the shop broken while it is open, it closes itself and
 *       tells its owner why.</li>
 * </ul>
 *
 * <p><b>Persistence:</b> owner, account, prices, reputation, markup, patron
 * credit and rating save to NBT. The scan is not saved.</p>
 */
public class ShopSignBlockEntity extends BlockEntity implements Owned {
    /** The markup a fresh store starts with, in percent. */
    public static final int DEFAULT_MARKUP_PERCENT = 10;
    /**
     * Lower and upper bounds that setMarkupPercent clamps to, in percent.
     */
    private static final int MIN_MARKUP_PERCENT = -90;
    private static final int MAX_MARKUP_PERCENT = 1000;
    /**
     * These keys are the saved layout; renaming one makes existing saves load that field as
     * absent.
     */
    private static final String TAG_OWNER = "Owner";
    private static final String TAG_OWNER_NAME = "OwnerName";
    private static final String TAG_ACCOUNT = "Account";
    private static final String TAG_MARKUP_PERCENT = "MarkupPercent";
    /**
     * Public, so other code can read the rating straight out of a saved tag with the same keys.
     */
    public static final String TAG_RATING = "Rating";
    public static final String TAG_RATING_SCORE = "RatingScore";
    private static final String TAG_PATRON_CREDIT = "PatronCredit";
    private static final String TAG_PATRON_DAY = "PatronDay";

    /**
     * Null until setOwner; account() then also yields null unless an account was loaded.
     */
    @Nullable
    private UUID owner;
    /**
     * Empty until setOwner; this is the name shown to anyone refused by toggle.
     */
    private String ownerName = "";
    @Nullable
    private AccountId account;

    /**
     * Kept within 0-5 by setRating and by loading.
     */
    private int ratingStars;
    /** The last score the rating arrived at. */
    private int ratingScore;
    /** What the last rating weighed; server-only, not saved. */
    private StoreRating.Result ratingResult = StoreRating.Result.NONE;

    /**
     * A placeholder until the first real scan; the scanned flag tells the two apart.
     */
    private ShopScan scan = ShopScan.NONE;
    /** Whether {@link #scan} has ever been real. */
    private boolean scanned;
    /** Server ticks: when a click last triggered a rescan. */
    private long lastClickScan = Long.MIN_VALUE / 2;
    /** Rescans since this block entity was created or loaded. */
    private int scanCount;
    /** Server ticks: when the next rescan is due. */
    private long nextScan;
    /** In-progress incremental scan, null when idle. */
    @Nullable
    private ShopScan.Scanner scanner;

    public ShopSignBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SHOP_SIGN.get(), pos, state);
    }

    @Nullable
    public static ShopSignBlockEntity at(Level level, BlockPos pos) {
        // Checks isLoaded first, so the lookup never touches a chunk that is not loaded.
        if (!level.isLoaded(pos) || !(level.getBlockEntity(pos) instanceof ShopSignBlockEntity sign)) {
            return null;
        }
        return sign;
    }

    public boolean isOpen() {
        return getBlockState().getValue(ShopSignBlock.OPEN);
    }

    /**
     * The cached scan as-is; scans now only if one has never happened. After
     * that rescans come from {@link #serverTick} and clicks.
     */
    public ShopScan scan() {
        // Only the server scans: on the client, scanned never turns true and this always returns
        // the placeholder.
        if (!scanned && level instanceof ServerLevel server) {
            rescan(server);
        }
        return scan;
    }

    /** The store is open AND its last scan is ok: the test the customer uses. */
    public boolean trading() {
        // May run a full synchronous scan on its first call on the server.
        return isOpen() && scan().ok();
    }

    @Nullable
    @Override
    public UUID owner() {
        return owner;
    }

    public String ownerName() {
        return ownerName;
    }

    /**
     * The account that takes the takings. Falls back to the owner's player
     * account when none is stored.
     */
    @Nullable
    public AccountId account() {
        // A stored account wins; with neither an account nor an owner this is null.
        return account == null && owner != null ? AccountId.ofPlayer(owner) : account;
    }

    /** Stamps the store with its owner and their account. */
    public void setOwner(Player player) {
        this.owner = player.getUUID();
        this.ownerName = player.getGameProfile().getName();
        this.account = MoneyAPI.accountOf(player);
        setChanged();
    }

    /** The store's reputation, mutated by sales and complaints. */
    private final ShopReputation reputation = new ShopReputation();

    public ShopReputation reputation() {
        return reputation;
    }

    /** A sale went through. */
    public void sale() {
        // Marks changed only when the reputation reports that something moved, which avoids
        // needless saves.
        if (reputation.sale()) {
            setChanged();
        }
    }

    /** A customer complained. */
    public void complaint() {
        if (reputation.complaint()) {
            setChanged();
        }
    }

    /** The current star rating, 0-5. */
    public int rating() {
        return ratingStars;
    }

    /** The score behind the stars. */
    public int ratingScore() {
        return ratingScore;
    }

    /**
     * What the last rating weighed: {@link StoreRating.Result#NONE} right after
     * loading, until the next rescan.
     */
    public StoreRating.Result ratingResult() {
        return ratingResult;
    }

    public void setRating(int stars) {
        // Out-of-range input is clamped rather than rejected, for example 7 becomes 5 and -2
        // becomes 0.
        this.ratingStars = Math.max(0, Math.min(StoreRating.MAX_STARS, stars));
        setChanged();
    }

    /** Re-rates the store from the current scan. */
    void updateRating(ServerLevel server) {
        // Reads the cached scan field rather than scan(), so rating never triggers a scan of its
        // own.
        StoreRating.Facts facts = StoreRating.facts(server, this, scan);
        ratingResult = StoreRating.judge(facts, ratingStars);
        ratingScore = ratingResult.score();
        // The old star count is handed to each rating block along with the new one.
        int before = ratingStars;
        ratingStars = ratingResult.stars();
        setChanged();
        // The rating blocks follow the new verdict.
        for (BlockPos terminal : scan.fixtures().terminals()) {
            StoreRatingBlock.show(server, terminal, ratingStars, before);
        }
    }

    /** The price list; edit it and mark changed so NBT stays current. */
    public StorePrices prices() {
        return prices;
    }

    private final StorePrices prices = new StorePrices();

    /** Markup in percent that the price list applies when pricing products. */
    private int markupPercent = DEFAULT_MARKUP_PERCENT;
    /** Patron credit in cents, settled per day by {@link #patronCredit(Level)}. */
    private long patronCredit;
    /** The day the credit was last settled; {@code -1} = not granted yet. */
    private long patronDay = -1L;
    /** Game time until which the patron is busy. Not saved. */
    private long patronBusyUntil;

    public long price(Product product) {
        // Returns -1 without a level, the same below-zero "no price" value that Stock.priceFor
        // uses.
        return level == null ? -1L : prices.price(level, product, markupPercent);
    }

    public void setPrice(Product product, long priceCents) {
        prices.set(product, priceCents);
        setChanged();
    }

    public int markupPercent() {
        return markupPercent;
    }

    /** Clamped to [{@link #MIN_MARKUP_PERCENT}, {@link #MAX_MARKUP_PERCENT}]. */
    public void setMarkupPercent(int percent) {
        // Marks changed only when the clamped value differs, so repeating the same markup saves
        // nothing.
        int clamped = Math.max(MIN_MARKUP_PERCENT, Math.min(MAX_MARKUP_PERCENT, percent));
        if (clamped != markupPercent) {
            markupPercent = clamped;
            setChanged();
        }
    }

    /**
     * The patron credit in cents. Settles the day first: each passed day (up to
     * the configured number) adds daily spend times rating, and the total is
     * capped at that many days' worth.
     */
    public long patronCredit(Level level) {
        // Worked example: a daily spend of 5.0 and 3 stars give dailyCents = 500 × 3 = 1500 a day.
        // With 3 credit days, capTotal is 4500.
        long today = Patron.today(level);
        long dailyCents = Math.round(Config.PATRON_DAILY_SPEND.get() * 100.0)
            * Math.max(0, rating());
        long capTotal = dailyCents * Config.PATRON_CREDIT_DAYS.get();
        // First settle: 1500. Two days later: min(4500, credit + 2 × 1500). After ten idle days
        // only 3 days count, so credit tops out at 4500.
        if (patronDay < 0) {                 // first use: one day's credit
            patronCredit = dailyCents;
            patronDay = today;
            setChanged();
        } else if (today != patronDay) {     // new day: top up for the days passed
            // A day earlier than patronDay gives days = 0, so nothing is added and only the day
            // moves.
            long days = Math.max(0, today - patronDay);
            patronCredit = Math.min(capTotal,
                patronCredit + Math.min(days, Config.PATRON_CREDIT_DAYS.get()) * dailyCents);
            patronDay = today;
            setChanged();
        }
        // The clamp is applied on every read, so a drop in stars shrinks what can be spent at
        // once, even though the stored credit keeps its old value. Zero stars give zero.
        return Math.max(0, Math.min(capTotal, patronCredit));
    }

    /** Takes {@code price} cents off the settled credit, never going below zero. */
    public void spendPatronCredit(Level level, long price) {
        // Settles the day before spending. A negative price counts as 0, so spending can never
        // raise the credit.
        patronCredit = Math.max(0, patronCredit(level) - Math.max(0, price));
        setChanged();
    }

    /** Sets the credit in cents, never below zero. */
    public void setPatronCredit(Level level, long cents) {
        // Settling first matters: otherwise the next read would add the days already passed on top
        // of the value set here.
        patronCredit(level);                 // settle the day first
        this.patronCredit = Math.max(0, cents);
        setChanged();
    }

    /** Whether a patron visit is still in progress. */
    public boolean patronBusy(Level level) {
        // patronBusyUntil is not saved, so a freshly loaded sign reports not busy.
        return level.getGameTime() < patronBusyUntil;
    }

    /** A patron arrived: busy for the next 2400 ticks. */
    void patronComes(Level level) {
        // 2400 ticks is two minutes at 20 ticks a second.
        patronBusyUntil = level.getGameTime() + Patron.BUSY_TICKS;
    }

    /** How many of the product sit on the scanned, loaded shelves. */
    public int stock(Product product) {
        // Counts from the cached scan without triggering one, and skips shelves in unloaded
        // chunks. The total can therefore be lower than what is really there.
        int total = 0;
        if (level != null) {
            for (BlockPos pos : scan.shelves()) {
                if (!level.isLoaded(pos)) {
                    continue;                     // unloaded chunk: skip
                }
                if (Stocks.at(level, pos) instanceof Stock shelf) {
                    total += shelf.count(product);
                }
            }
        }
        return total;
    }

    /** The stock room's quantity of the product. Server only; 0 elsewhere. */
    public int stored(Product product) {
        return level instanceof ServerLevel server
            ? StockRoom.storedFor(server, this).getOrDefault(product, 0)
            : 0;
    }

    /**
     * Rescans right now. Server only; also moves the next scheduled scan,
     * since this one is current.
     */
    public ShopScan scanNow() {
        // Also drops any incremental scan in progress. It leaves the click timer alone, so a
        // following click may rescan again.
        if (level instanceof ServerLevel server) {
            rescan(server);
        }
        return scan;
    }

    /** Server ticks between right-click rescans. */
    public static final int CLICK_SCAN_GAP = 20;

    /** When a click last triggered a rescan. */
    long lastClickScan() {
        return lastClickScan;
    }

    int scanCount() {
        return scanCount;
    }

    /**
     * What a right-click serves: the cache, unless it was never scanned or has
     * aged past {@link #CLICK_SCAN_GAP} ticks, in which case this rescans first.
     * Server only.
     */
    public ShopScan scanForClick() {
        if (level instanceof ServerLevel server) {
            // lastClickScan starts at Long.MIN_VALUE / 2, so now - lastClickScan cannot overflow
            // and the first click always passes the gap.
            long now = server.getGameTime();
            // A clock that went backwards also rescans.
            if (!scanned || now - lastClickScan >= CLICK_SCAN_GAP || now < lastClickScan) {
                // Stamped before the rescan, so clicks within the next 20 ticks are served from
                // this scan.
                lastClickScan = now;
                rescan(server);
            }
        }
        return scan;
    }

    /**
     * Right-click on the sign: closes an open store; otherwise refreshes the
     * scan and opens if it is ok, or says why not. Server side.
     */
    public void toggle(Player player) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        // The refusal names ownerName, which is empty for a sign nobody has claimed.
        if (!mayManage(player)) {
            player.displayClientMessage(
                Component.translatable("tycoonretail.store.sign.not_owner", ownerName), true);
            return;
        }
        // Closing needs no scan; it switches off straight away.
        if (isOpen()) {
            setOpen(false);
            player.displayClientMessage(
                Component.translatable("tycoonretail.store.sign.closed").withStyle(ChatFormatting.RED), true);
            return;
        }
        // May serve a cached scan up to CLICK_SCAN_GAP ticks old.
        scanForClick();
        if (!scan.ok()) {
            player.sendSystemMessage(Component.translatable(
                    "tycoonretail.store.scan." + scan.status().key(),
                    Config.SCAN_BLOCKS.get(), Config.SCAN_RADIUS.get())
                .withStyle(ChatFormatting.RED));
            return;
        }
        setOpen(true);
        // Counts shelves with anything on them; these are the scanned shelves, read through the
        // server level.
        long loaded = scan.shelves().stream()
            .filter(pos -> Stocks.at(server, pos) instanceof Stock shelf && !shelf.isEmpty())
            .count();
        player.sendSystemMessage(Component.translatable("tycoonretail.store.sign.opened",
                scan.size(), scan.shelves().size(), loaded, scan.registers().size(), scan.doors().size())
            .withStyle(ChatFormatting.GREEN));
        // An empty store still opens; the owner only gets a warning.
        if (loaded == 0) {
            player.sendSystemMessage(Component.translatable("tycoonretail.store.sign.no_stock")
                .withStyle(ChatFormatting.YELLOW));
        }
    }

    private void setOpen(boolean open) {
        // Setting the state it already has is a no-op: no block update, no sound and no re-rating.
        if (level == null || isOpen() == open) {
            return;
        }
        // Flag 3 both updates neighbours and sends the change to clients.
        level.setBlock(worldPosition, getBlockState().setValue(ShopSignBlock.OPEN, open), 3);
        level.playSound(null, worldPosition, open ? SoundEvents.NOTE_BLOCK_BELL.value() : SoundEvents.WOODEN_TRAPDOOR_CLOSE,
            SoundSource.BLOCKS, 0.7F, open ? 1.4F : 1.0F);
        if (level instanceof ServerLevel server) {
            updateRating(server);   // the rating reflects the moment it opens or closes
        }
    }

    /** Synchronous full rescan. Server only. */
    private void rescan(ServerLevel server) {
        // Only one scan result may land: a half-finished incremental scan would otherwise
        // overwrite this newer one later.
        scanner = null;   // an in-progress incremental scan is stale once this one happens
        apply(server, ShopScan.scan(server, worldPosition, Config.SCAN_BLOCKS.get(), Config.SCAN_RADIUS.get()));
    }

    private void apply(ServerLevel server, ShopScan result) {
        // The scan must be stored before updateRating, which reads it. The next due time counts
        // from now, so a manual scan postpones the scheduled one.
        scan = result;
        scanned = true;
        scanCount++;
        nextScan = server.getGameTime() + rescanTicks();
        updateRating(server);
    }

    /** The configured rescan interval as ticks (seconds × 20). */
    public static int rescanTicks() {
        // For example, 30 configured seconds become 600 ticks.
        return Config.RESCAN_SECONDS.get() * 20;
    }

    /** Advances an in-progress incremental scan, or starts one when due. Server side only. */
    void serverTick() {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        if (scanner != null) {
            // step returns true once the scan is finished; until then each tick does a bounded
            // share of the work.
            if (scanner.step(ShopScan.STEP_BLOCKS)) {          // 4096 steps per tick
                ShopScan result = scanner.result();
                scanner = null;
                apply(server, result);
                // Only the incremental path closes a broken open store. Click and manual rescans
                // leave closing to the player.
                if (isOpen()) {
                    closeIfBroken(server);
                }
            }
            // While a scanner runs, no new one starts, and because apply sets nextScan, the
            // interval counts from when a scan finishes.
            return;
        }
        if (server.getGameTime() < nextScan) {
            return;
        }
        // Once a closed store has its first scan, the scheduled path only keeps pushing nextScan
        // forward and never rescans it.
        if (!isOpen()) {
            // A closed store only ever gets its first scan here.
            if (!scanned) {
                scanner = new ShopScan.Scanner(server, worldPosition,
                    Config.SCAN_BLOCKS.get(), Config.SCAN_RADIUS.get());
            }
            nextScan = server.getGameTime() + rescanTicks();
            return;
        }
        scanner = new ShopScan.Scanner(server, worldPosition, Config.SCAN_BLOCKS.get(), Config.SCAN_RADIUS.get());
    }

    /**
     * An open store just came back broken: close it, and tell the owner if
     * they are online.
     */
    private void closeIfBroken(ServerLevel server) {
        if (scan.ok()) {
            return;
        }
        setOpen(false);
        // An offline owner gets no message; the store closes regardless.
        ServerPlayer ownerPlayer = owner == null ? null : server.getServer().getPlayerList().getPlayer(owner);
        if (ownerPlayer != null) {
            ownerPlayer.sendSystemMessage(Component.translatable("tycoonretail.store.sign.auto_closed",
                Component.translatable("tycoonretail.store.scan." + scan.status().key(),
                    Config.SCAN_BLOCKS.get(), Config.SCAN_RADIUS.get()))
                .withStyle(ChatFormatting.RED));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Owner and account are written only when set, so loading can tell "none" from a value.
        if (owner != null) {
            tag.putUUID(TAG_OWNER, owner);
        }
        tag.putString(TAG_OWNER_NAME, ownerName);
        if (account != null) {
            tag.putString(TAG_ACCOUNT, account.toString());
        }
        tag.put("Prices", prices.save());
        reputation.save(tag);
        tag.putInt(TAG_MARKUP_PERCENT, markupPercent);
        // Patron credit is only written once it has been granted.
        if (patronDay >= 0) {
            tag.putLong(TAG_PATRON_CREDIT, patronCredit);
            tag.putLong(TAG_PATRON_DAY, patronDay);
        }
        tag.putInt(TAG_RATING, ratingStars);
        tag.putInt(TAG_RATING_SCORE, ratingScore);
        // The scan is not written out; a loaded sign rescans.
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner = tag.hasUUID(TAG_OWNER) ? tag.getUUID(TAG_OWNER) : null;
        ownerName = tag.getString(TAG_OWNER_NAME);
        // Cleared first, so a missing or unparsable tag never keeps an account from before the
        // load.
        account = null;
        if (tag.contains(TAG_ACCOUNT)) {
            try {
                account = AccountId.parse(tag.getString(TAG_ACCOUNT));
            } catch (RuntimeException ignored) {
                // Malformed account: fall back to the owner's player account.
            }
        }
        prices.load(tag);
        reputation.load(tag);
        // Absent: the default markup.
        markupPercent = tag.contains(TAG_MARKUP_PERCENT) ? tag.getInt(TAG_MARKUP_PERCENT) : DEFAULT_MARKUP_PERCENT;
        // An absent tag reads as 0 here; patronDay then marks it as not granted.
        patronCredit = tag.getLong(TAG_PATRON_CREDIT);
        // Absent = not granted yet.
        patronDay = tag.contains(TAG_PATRON_DAY) ? tag.getLong(TAG_PATRON_DAY) : -1L;
        // Clamped to the 0-5 scale.
        ratingStars = Math.max(0, Math.min(StoreRating.MAX_STARS, tag.getInt(TAG_RATING)));
        // A negative saved score is raised to 0.
        ratingScore = Math.max(0, tag.getInt(TAG_RATING_SCORE));
        ratingResult = StoreRating.Result.NONE;   // the breakdown is live-only
        nextScan = 0;     // not saved: a freshly loaded sign is due for a scan
        scanner = null;
    }
}
