package com.obnerel.tycoonretail.store;

import com.obnerel.money.api.AccountId;
import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tycooncitizens.api.CitizenAPI;
import com.obnerel.tycooncitizens.api.CitizenEvent;
import com.obnerel.tycooncitizens.citizen.CitizenEntity;
import com.obnerel.tycoonretail.Config;
import com.obnerel.tycoonretail.TycoonRetail;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Hired staff at a {@link RegisterBlock}. One cashier at a time per
 * counter, paid per in-game day on the store's account.
 */
@EventBusSubscriber(modid = "tycoonretail")
public final class Cashier {
	/** The datapack role of a cashier. */
	public static final ResourceLocation ROLE = ResourceLocation.fromNamespaceAndPath("tycoonretail", "cashier");

	/** Citizen-data key: the register block a cashier is bound to. */
	static final String AT = "CashierAt";
	/** Citizen-data key: game time a fired cashier started leaving. */
	static final String LEAVING = "Leaving";

	/** Seconds a cashier's body may be missing before (re)spawning it. */
	static final int MISSING_SECONDS = 10;
	/** How long a fired cashier takes to leave before it is removed. */
	static final int LEAVE_TICKS = 60;

	/** Reach the hire/fire panel accepts, measured to the counter centre. */
	static final double REACH = 8.0D;

	private Cashier() {
	}

	/** Daily wage in cents. */
	public static long wage()
	{
		// The configured wage is in whole units; 12.5 becomes 1250 cents, rounded to the nearest
		// cent.
		return Math.round(Config.CASHIER_WAGE.get() * 100.0D);
	}

	/** The current in-game day number. */
	public static long today(Level level)
	{
		// 24000 ticks make a day; floorDiv keeps negative times on negative days, so 47999 gives
		// day 1 and -1 gives day -1.
		return Math.floorDiv(level.getDayTime(), 24000L);
	}

	/**
	 * Whether {@code lastSeen} lies in the future of {@code today} by more than
	 * a single day - the signature of a world rollback.
	 */
	public static boolean rewound(long lastSeen, long today)
	{
		// A negative lastSeen, such as an unset day, never counts as a rewind. One day back is
		// tolerated: with lastSeen 10, today 9 gives false and today 8 gives true.
		return lastSeen >= 0L && today < lastSeen - 1L;
	}

	/** Whether {@code citizen} is a cashier. */
	public static boolean is(@Nullable CitizenEntity citizen)
	{
		return citizen != null && citizen.roleId().equals(ROLE);
	}

	/**
	 * The shop a register trades for: the sign it knows, or a valid store
	 * found nearby.
	 */
	@Nullable
	public static ShopSignBlockEntity store(ServerLevel level, RegisterBlockEntity register)
	{
		// A remembered sign wins; a search is made only when none is stored or it is gone.
		if (register.cashierShop != null) {
			ShopSignBlockEntity sign = ShopSignBlockEntity.at(level, register.cashierShop);
			if (sign != null) {
				return sign;
			}
		}
		return StoreManagerBlock.findStore(level, register.getBlockPos(),
				ShopScan::registers);
	}

	/** The free walkable spot a cashier stands on for {@code register}. */
	@Nullable
	public static BlockPos post(ServerLevel level, RegisterBlockEntity register,
			ShopSignBlockEntity sign)
	{
		Direction facing = register.getBlockState().getValue(RegisterBlock.FACING);
		// The stand spot is one block behind the counter, opposite the way the register faces.
		return sign.scan().standSpot(level, register.getBlockPos()
				.relative(facing.getOpposite()));
	}

	/** Hire a cashier for {@code register}. */
	public static Result hire(ServerLevel level, ServerPlayer player,
			RegisterBlockEntity register)
	{
		if (register.cashier != null) {
			return Result.ALREADY;
		}
		ShopSignBlockEntity sign = store(level, register);
		// Hiring needs an owner and an account to pay from.
		if (sign == null || sign.owner() == null || sign.account() == null) {
			return Result.NO_STORE;
		}
		if (!sign.mayManage(player)) {
			return Result.NOT_OWNER;
		}
		BlockPos spot = post(level, register, sign);
		if (spot == null) {
			return Result.NO_ROOM;
		}
		long pay = wage();
		if (pay > 0L && MoneyAPI.balance(level.getServer(), sign.account()) < pay) {
			return Result.NO_MONEY;
		}
		CitizenEntity cashier = CitizenAPI.spawn(level, spot, ROLE);
		if (cashier == null) {
			// Role or its character is missing from the datapack.
			TycoonRetail.LOGGER.warn("Role {} is missing from the datapack - no cashier "
					+ "(or no room at {})", ROLE, spot);
			return Result.NO_STORE;
		}
		// The first day's wage is paid on hiring.
		if (pay > 0L && !MoneyAPI.withdraw(level.getServer(), sign.account(), pay).success()) {
			cashier.discard();
			return Result.NO_MONEY;
		}
		// The body gets its AT binding before the register records its UUID; onTick needs both to
		// keep it as the bound cashier.
		setUp(cashier, register, spot);
		long today = today(level);
		register.cashier = cashier.getUUID();
		register.cashierShop = sign.getBlockPos();
		// The first day is paid on hiring, so marking it paid keeps payWages from charging today a
		// second time.
		register.paidDay = today;
		register.servedDay = today;
		register.served = 0;
		register.serving = null;
		register.missing = 0;
		register.setChanged();
		CitizenAPI.speak(cashier, "cashier_hired", null, 0x9CFF9C);
		return Result.HIRED;
	}

	/** Fire the cashier bound to {@code register}. */
	public static Result fire(ServerLevel level, ServerPlayer player,
			RegisterBlockEntity register)
	{
		if (register.cashier == null) {
			return Result.NONE;
		}
		ShopSignBlockEntity sign = store(level, register);
		// Without a store found, firing is refused as NOT_OWNER.
		if (sign == null || !sign.mayManage(player)) {
			return Result.NOT_OWNER;
		}
		dismiss(level, register, null);
		return Result.FIRED;
	}

	/**
	 * Configure a freshly spawned cashier's body: the {@link #AT} binding, its
	 * anchor, and its place at the counter.
	 */
	private static void setUp(CitizenEntity cashier, RegisterBlockEntity register, BlockPos spot)
	{
		cashier.setInvulnerable(true);
		CitizenAPI.data(cashier, "tycoonretail")
				.putLong(AT, register.getBlockPos().asLong());
		CitizenAPI.setAnchor(cashier, spot);
		cashier.moveTo(spot.getX() + 0.5D, spot.getY(), spot.getZ() + 0.5D,
				yaw(register), 0.0F);
		CitizenAPI.attend(cashier, cashier, 40);
	}

	/**
	 * Dismiss the bound cashier. With a line to say, the cashier says it and
	 * leaves over {@link #LEAVE_TICKS}; without one the body is removed at once.
	 */
	static void dismiss(ServerLevel level, RegisterBlockEntity register, @Nullable String say)
	{
		// The body is looked up before the binding is cleared. The register is cleared even when
		// the body is not loaded.
		CitizenEntity cashier = register.cashier == null ? null
				: CitizenAPI.get(level, register.cashier);
		register.cashier = null;
		register.cashierShop = null;
		register.serving = null;
		register.missing = 0;
		register.setChanged();
		if (cashier == null) {
			return;
		}
		if (say == null) {
			cashier.discard();
		} else {
			CitizenAPI.speak(cashier, say, null, 0xFF8A80);
			CitizenAPI.data(cashier, "tycoonretail").putLong(LEAVING, level.getGameTime());
		}
	}

	/**
	 * Settles wages for every day elapsed. Returns whether a cashier is still
	 * hired afterwards; if the account cannot pay, the cashier quits.
	 */
	public static boolean payWages(ServerLevel level, RegisterBlockEntity register,
			ShopSignBlockEntity sign, long today)
	{
		long wage = wage();
		// Long.MIN_VALUE marks a paidDay that was never set; without this the loop below would try
		// to pay from the far past.
		if (register.paidDay == Long.MIN_VALUE) {
			register.paidDay = today; // a freshly hired cashier starts today
			register.setChanged();
		}
		// servedDay stands for the last day this register saw. If today lies more than a day
		// before it, paidDay jumps to today so the rewound days are never charged.
		if (rewound(register.servedDay, today)) {
			// A rolled-back save file: forgive the gap instead of charging
			// for the days in between.
			register.paidDay = today;
		}
		if (register.servedDay != today) {
			register.servedDay = today;
			register.served = 0;
			register.setChanged();
		}
		// One wage is withdrawn per elapsed day. With paidDay 5 and today 8 the loop pays three
		// times and leaves paidDay at 8. Days paid before a failure stay paid.
		while (register.cashier != null && register.paidDay < today) {
			if (wage > 0L) {
				AccountId account = sign.account();
				if (account == null || MoneyAPI.balance(level.getServer(), account) < wage
						|| !MoneyAPI.withdraw(level.getServer(), account, wage).success()) {
					quit(level, register, sign, wage);
					return false;
				}
			}
			register.paidDay++;
			register.setChanged();
		}
		return register.cashier != null;
	}

	/** The account cannot pay: the cashier quits and the owner is told. */
	private static void quit(ServerLevel level, RegisterBlockEntity register,
			ShopSignBlockEntity sign, long wage)
	{
		// The name is read before dismiss clears the binding; an unloaded body shows as "?". The
		// owner is told only while online.
		CitizenEntity cashier = register.cashier == null ? null
				: CitizenAPI.get(level, register.cashier);
		ServerPlayer owner = owner(level, sign);
		if (owner != null) {
			owner.sendSystemMessage(Component.translatable(
					"tycoonretail.store.cashier.quit",
					cashier == null ? "?" : cashier.getDisplayName().getString(),
					MoneyAPI.format(wage))
					.withStyle(ChatFormatting.RED));
		}
		dismiss(level, register, "cashier_quit");
	}

	@Nullable
	private static ServerPlayer owner(ServerLevel level, ShopSignBlockEntity sign)
	{
		return sign.owner() == null ? null
				: level.getServer().getPlayerList().getPlayer(sign.owner());
	}

	// ------------------------------------------------------------------
	//  Service
	// ------------------------------------------------------------------

	/** Ticked by the register; acts once per second: body, wages, service. */
	static void tick(ServerLevel level, RegisterBlockEntity register)
	{
		long now = level.getGameTime();
		// 1 Hz, staggered per register so they never tick together.
		if (Math.floorMod(now + register.getBlockPos().asLong(), 20L) != 0L) {
			return;
		}
		// With no cashier bound, dismiss here only clears fields, as there is no body to find.
		BlockPos shopPos = register.cashierShop;
		if (shopPos == null) {
			// No store known: the cashier leaves.
			dismiss(level, register, "cashier_leaves");
			return;
		}
		if (!level.isLoaded(shopPos)) {
			return; // never fire staff because a chunk was unloaded
		}
		ShopSignBlockEntity sign = ShopSignBlockEntity.at(level, shopPos);
		if (sign == null) {
			dismiss(level, register, "cashier_leaves");
			return;
		}
		// Wages are settled before the body is checked, so a missing body is still paid for.
		if (!payWages(level, register, sign, today(level))) {
			return; // quit: nothing is served
		}
		// Computed before the body check because a respawn needs it; a null spot skips holding but
		// not serving.
		BlockPos spot = post(level, register, sign);
		CitizenEntity cashier = CitizenAPI.get(level, register.cashier);
		if (cashier == null || !cashier.isAlive()) {
			// A body missing for MISSING_SECONDS is replaced.
			if (++register.missing >= MISSING_SECONDS && spot != null) {
				CitizenEntity fresh = CitizenAPI.spawn(level, spot, ROLE);
				if (fresh != null) {
					setUp(fresh, register, spot);
					// Rebinding to the new UUID makes onTick send any old body away once it turns
					// up.
					register.cashier = fresh.getUUID();
					register.missing = 0;
					register.setChanged();
				}
			}
			return;
		}
		register.missing = 0;
		CitizenEntity front = register.front(level);
		if (spot != null) {
			hold(cashier, spot, register, front);
		}
		serve(level, register, sign, cashier, front, now);
	}

	/** Keeps the cashier at its post: standing there, looking at the customer. */
	private static void hold(CitizenEntity cashier, BlockPos post,
			RegisterBlockEntity register, @Nullable CitizenEntity customer)
	{
		double dx = cashier.getX() - (post.getX() + 0.5D);
		double dz = cashier.getZ() - (post.getZ() + 0.5D);
		// 0.16 is 0.4 squared: the cashier is snapped back once it drifts more than 0.4 blocks
		// sideways or 0.6 vertically, and its motion is zeroed so it does not slide off again.
		if (dx * dx + dz * dz > 0.16D
				|| Math.abs(cashier.getY() - post.getY()) > 0.6D) {
			cashier.teleportTo(post.getX() + 0.5D, post.getY(), post.getZ() + 0.5D);
			cashier.setDeltaMovement(0.0D, 0.0D, 0.0D);
		}
		if (customer == null) {
			float yaw = yaw(register);
			cashier.setYRot(yaw);
			cashier.setYHeadRot(yaw);
			cashier.setYBodyRot(yaw);
			CitizenAPI.attend(cashier, cashier, 40);
		} else {
			CitizenAPI.attend(cashier, customer, 40);
		}
	}

	/** The yaw the register faces. */
	private static float yaw(RegisterBlockEntity register)
	{
		Direction facing = register.getBlockState().getValue(RegisterBlock.FACING);
		return Mth.wrapDegrees(facing.toYRot());
	}

	/** The service itself: one customer, the configured seconds, then paid. */
	private static void serve(ServerLevel level, RegisterBlockEntity register,
			ShopSignBlockEntity sign, CitizenEntity cashier,
			@Nullable CitizenEntity customer, long now)
	{
		if (customer == null || !Customer.readyToPay(level, customer, register)) {
			// A missing or not-ready customer resets the clock.
			register.serving = null;
			return;
		}
		// The first ready second only starts the clock, so payment always waits a full service
		// time.
		if (!customer.getUUID().equals(register.serving)) {
			// A new customer: start the clock.
			register.serving = customer.getUUID();
			register.servingSince = now;
			return;
		}
		// CASHIER_SECONDS of 5 means 100 ticks after the customer was first seen ready.
		if (now - register.servingSince < Config.CASHIER_SECONDS.get() * 20L) {
			return;
		}
		// Cleared before checkout so the next round restarts the clock whether or not the sale
		// went through.
		register.serving = null;
		if (Checkout.serveByCashier(level, register, customer, sign)) {
			long today = today(level);
			// The sale may land on a new day; the count then restarts at zero instead of adding to
			// yesterday's.
			if (register.servedDay != today) {
				register.servedDay = today;
				register.served = 0;
			}
			register.served++;
			register.setChanged();
		}
	}

	/** Removes cashiers that are leaving or no longer bound to their register. */
	@SubscribeEvent
	static void onTick(CitizenEvent.Tick event)
	{
		if (!event.isRole(ROLE) || !(event.citizen().level() instanceof ServerLevel level)) {
			return;
		}
		CitizenEntity cashier = event.citizen();
		CompoundTag data = CitizenAPI.data(cashier, "tycoonretail");
		// Citizens with this role but no AT binding are left alone.
		if (!data.contains(AT)) {
			return;
		}
		// A leaving body is removed LEAVE_TICKS after it started leaving, 60 ticks being three
		// seconds, whatever its register now says.
		if (data.contains(LEAVING)) {
			if (level.getGameTime() - data.getLong(LEAVING) >= LEAVE_TICKS) {
				cashier.discard();
			}
			return;
		}
		BlockPos at = BlockPos.of(data.getLong(AT));
		if (!level.isLoaded(at)) {
			return; // never fire because a chunk was unloaded
		}
		if (!(level.getBlockEntity(at) instanceof RegisterBlockEntity register)
				|| !cashier.getUUID().equals(register.cashier)) {
			// The register is gone or bound to another cashier: the body goes.
			CitizenAPI.speak(cashier, "cashier_leaves", null, 0xFF8A80);
			// Once marked, the next ticks take the leaving branch above, so the line is spoken
			// only once.
			data.putLong(LEAVING, level.getGameTime());
		}
	}

	/** Hiring and firing happen in the panel, not by clouting the citizen. */
	@SubscribeEvent
	static void onInteract(CitizenEvent.Interact event)
	{
		if (!event.isRole(ROLE) || !(event.citizen().level() instanceof ServerLevel level)
				|| !(event.player() instanceof ServerPlayer player)) {
			return;
		}
		CompoundTag data = CitizenAPI.data(event.citizen(), "tycoonretail");
		if (!data.contains(AT)) {
			return;
		}
		// The event is cancelled only when the bound register exists; otherwise the default
		// interaction goes ahead.
		if (!(level.getBlockEntity(BlockPos.of(data.getLong(AT)))
				instanceof RegisterBlockEntity register)) {
			return;
		}
		event.setCanceled(true);
		open(level, player, register);
	}


	// ------------------------------------------------------------------
	//  The panel
	// ------------------------------------------------------------------

	/** What the register panel wants to do. */
	public enum Action
	{
		HIRE, FIRE
	}

	/** Outcome reported back in the panel's status line. */
	public enum Result
	{
		HIRED, FIRED, NOT_OWNER, NO_STORE, NO_ROOM, NO_MONEY, ALREADY, NONE
	}

	/** Server -> client: everything the register panel shows. */
	public record State(BlockPos pos, boolean hired, String name, long wage, int served,
			long balance, int seconds, String status)
			implements CustomPacketPayload
	{
		public static final CustomPacketPayload.Type<State> TYPE =
				new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tycoonretail", "register_state"));

		public static final StreamCodec<RegistryFriendlyByteBuf, State> STREAM_CODEC =
				StreamCodec.of(
						(buf, s) -> {
							BlockPos.STREAM_CODEC.encode(buf, s.pos);
							buf.writeBoolean(s.hired);
							// Encode and decode must keep the same field order and limits: 64
							// characters for the name and 16 for the status, which fits every
							// Result name in lower case.
							ByteBufCodecs.stringUtf8(64).encode(buf, s.name);
							buf.writeVarLong(s.wage);
							buf.writeVarInt(s.served);
							buf.writeVarLong(s.balance);
							buf.writeVarInt(s.seconds);
							ByteBufCodecs.stringUtf8(16).encode(buf, s.status);
						},
						buf -> new State(
								BlockPos.STREAM_CODEC.decode(buf),
								buf.readBoolean(),
								ByteBufCodecs.stringUtf8(64).decode(buf),
								buf.readVarLong(),
								buf.readVarInt(),
								buf.readVarLong(),
								buf.readVarInt(),
								ByteBufCodecs.stringUtf8(16).decode(buf)));

		@Override
		public Type<? extends CustomPacketPayload> type()
		{
			return TYPE;
		}
	}

	/** Client -> server: hire or fire. */
	public record Act(BlockPos pos, int action) implements CustomPacketPayload
	{
		public static final CustomPacketPayload.Type<Act> TYPE =
				new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tycoonretail", "register_act"));

		public static final StreamCodec<RegistryFriendlyByteBuf, Act> STREAM_CODEC =
				StreamCodec.composite(
						BlockPos.STREAM_CODEC, Act::pos,
						ByteBufCodecs.VAR_INT, Act::action,
						Act::new);

		@Override
		public Type<? extends CustomPacketPayload> type()
		{
			return TYPE;
		}
	}

	/** Builds a {@link State} for a register (server side). */
	static State state(ServerLevel level, RegisterBlockEntity register,
			@Nullable ShopSignBlockEntity sign, String status)
	{
		CitizenEntity cashier = register.cashier == null ? null
				: CitizenAPI.get(level, register.cashier);
		AccountId account = sign == null ? null : sign.account();
		return new State(register.getBlockPos(), register.cashier != null,
				cashier == null ? "" : cashier.getDisplayName().getString(),
				wage(), register.servedOn(today(level)),
				account == null ? 0L : MoneyAPI.balance(level.getServer(), account),
				Config.CASHIER_SECONDS.get(), status);
	}

	/** Performs a validated hire/fire (shared by the payload handler). */
	public static Result act(ServerLevel level, ServerPlayer player,
			RegisterBlockEntity register, Action action)
	{
		// Compared squared, 8 blocks giving 64. An out-of-reach request returns NONE.
		if (player.distanceToSqr(register.getBlockPos().getCenter()) > REACH * REACH) {
			return Result.NONE;
		}
		return action == Action.HIRE ? hire(level, player, register)
				: fire(level, player, register);
	}

	static void handleAct(Act payload, IPayloadContext context)
	{
		context.enqueueWork(() -> {
			if (!(context.player() instanceof ServerPlayer player)
					|| payload.action() < 0 || payload.action() >= Action.values().length) {
				return;
			}
			ServerLevel level = player.serverLevel();
			// Checking isLoaded first keeps a client-sent position from reaching unloaded chunks
			// through getBlockEntity.
			if (!level.isLoaded(payload.pos())
					|| !(level.getBlockEntity(payload.pos())
							instanceof RegisterBlockEntity register)) {
				return;
			}
			Result result = act(level, player, register, Action.values()[payload.action()]);
			// A NONE result gets a refreshed panel only when no cashier is bound; an out-of-reach
			// request with a cashier gets no reply.
			if (result != Result.NONE || register.cashier == null) {
				PacketDistributor.sendToPlayer(player,
						state(level, register, store(level, register),
								result == Result.NONE ? ""
										: result.name().toLowerCase(Locale.ROOT)));
			}
		});
	}

	// ------------------------------------------------------------------
	//  Opening the panel
	// ------------------------------------------------------------------

	/** Opens the register panel for a player who may run the store. */
	public static void open(ServerLevel level, ServerPlayer player,
			RegisterBlockEntity register)
	{
		ShopSignBlockEntity sign = store(level, register);
		if (sign == null) {
			player.displayClientMessage(Component.translatable(
					"tycoonretail.store.cashier.status.no_store"), true);
			return;
		}
		if (!sign.mayManage(player)) {
			player.displayClientMessage(Component.translatable(
					"tycoonretail.store.register.nobody"), true);
			return;
		}
		PacketDistributor.sendToPlayer(player, state(level, register, sign, ""));
	}
}
