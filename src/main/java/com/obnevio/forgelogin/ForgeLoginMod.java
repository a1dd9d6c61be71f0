/*
 * Makes each player who joins log in or register with a password, tied to their name, before they
 * can act. lockPlayer stores the player's place, game mode and inventory as a LockState keyed by
 * UUID. On every player tick, enforceLock holds them in adventure mode at the overworld spawn and
 * rewrites their inventory from that snapshot, while the event handlers cancel most actions for
 * anyone not in loggedInPlayers. A successful /login or /register moves the UUID from
 * lockedPlayers to loggedInPlayers and puts the saved state back. PasswordStore keeps salted
 * PBKDF2 hashes in a properties file, loaded in the constructor and rewritten on each change.
 */
package com.obnevio.forgelogin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@Mod(ForgeLoginMod.MOD_ID)
public final class ForgeLoginMod {
    public static final String MOD_ID = "forgelogin";

    /**
     * Counted in chars and checked by both register and changePassword: "abc" (3) is rejected,
     * "abcd" (4) is accepted.
     */
    private static final int MIN_PASSWORD_LENGTH = 4;

    private final PasswordStore passwordStore = new PasswordStore();
    /**
     * A key here means the player is locked, and its value is the state captured when the lock
     * began. onGameModeChange, restoreFrozenInventory and the unlock and logout paths all read
     * this map.
     */
    private final Map<UUID, LockState> lockedPlayers = new ConcurrentHashMap<>();
    /**
     * isLoggedIn tests only this set. A UUID is added only by unlockPlayer, so every player counts
     * as not logged in until a register or login succeeds.
     */
    private final Set<UUID> loggedInPlayers = ConcurrentHashMap.newKeySet();

    public ForgeLoginMod() {
        // Loading comes before the bus registration, so the accounts in the file are in memory
        // before any handler can ask hasUser.
        this.passwordStore.load();
        NeoForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        this.registerCommands(event.getDispatcher());
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            this.loggedInPlayers.remove(player.getUUID());
            // Joining always locks and prompts, even for a player who logged in earlier while the
            // server was running, because logging out clears their UUID from the set.
            this.lockPlayer(player, true);
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            LockState state = this.lockedPlayers.remove(player.getUUID());
            if (state != null) {
                // Puts back the snapshot's inventory, game mode and position as the player leaves,
                // so they don't stay at the spawn in adventure mode with the locked inventory.
                this.restoreLockedState(player, state, true);
            }
            this.loggedInPlayers.remove(player.getUUID());
        }
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (this.isLoggedIn(player)) {
            return;
        }

        // lockPlayer normally creates this entry at join. If none exists, a snapshot of the
        // current state is taken so enforcement always has an inventory to restore.
        LockState state = this.lockedPlayers.computeIfAbsent(player.getUUID(), ignored -> LockState.capture(player));
        this.enforceLock(player, state);
    }

    @SubscribeEvent
    public void onCommand(CommandEvent event) {
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        // Only player sources are filtered. Console and command-block sources, and players already
        // logged in, run commands unchanged.
        if (!(source.getEntity() instanceof ServerPlayer player) || this.isLoggedIn(player)) {
            return;
        }

        // Normalises the raw input, so "  /Login Secret" becomes "login secret" before the prefix
        // test.
        String command = event.getParseResults().getReader().getString().trim().toLowerCase(Locale.ROOT);
        if (command.startsWith("/")) {
            command = command.substring(1);
        }

        // "login" and "login abc" pass through, but "loginx", "logout" and "changepassword" are
        // cancelled for a player who isn't logged in.
        if (command.startsWith("login ") || command.equals("login")
                || command.startsWith("register ") || command.equals("register")) {
            return;
        }

        event.setCanceled(true);
        source.sendFailure(Component.literal("Login first: /login <password> or /register <password> <password>"));
    }

    @SubscribeEvent
    public void onChat(ServerChatEvent event) {
        if (!this.isLoggedIn(event.getPlayer())) {
            event.setCanceled(true);
            event.getPlayer().sendSystemMessage(Component.literal("Login first: /login <password>"));
        }
    }

    @SubscribeEvent
    public void onGameModeChange(PlayerEvent.PlayerChangeGameModeEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Any mode change requested while locked is forced to adventure, matching what
            // enforceLock sets each tick. The restore on leaving follows the lock's removal, so it
            // keeps the real mode.
            if (this.lockedPlayers.containsKey(player.getUUID()) && event.getNewGameMode() != GameType.ADVENTURE) {
                event.setNewGameMode(GameType.ADVENTURE);
            }
        }
    }

    @SubscribeEvent
    public void onItemToss(ItemTossEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player && !this.isLoggedIn(player)) {
            event.setCanceled(true);
            // The stack has left the inventory before the toss is cancelled, so the inventory is
            // rewritten from the snapshot and no stack is duplicated or lost.
            this.restoreFrozenInventory(player);
        }
    }

    @SubscribeEvent
    public void onItemPickup(ItemEntityPickupEvent.Pre event) {
        if (event.getPlayer() instanceof ServerPlayer player && !this.isLoggedIn(player)) {
            // FALSE denies the pickup outright instead of leaving it to default handling, so the
            // item entity stays on the ground.
            event.setCanPickup(TriState.FALSE);
        }
    }

    @SubscribeEvent
    public void onXpPickup(PlayerXpEvent.PickupXp event) {
        if (event.getEntity() instanceof ServerPlayer player && !this.isLoggedIn(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onAttack(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && !this.isLoggedIn(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Covers both directions: a locked player takes no damage, and no damage is dealt when the
        // entity the damage source credits is a locked player.
        if (event.getEntity() instanceof ServerPlayer player && !this.isLoggedIn(player)) {
            event.setCanceled(true);
            return;
        }

        if (event.getSource().getEntity() instanceof ServerPlayer attacker && !this.isLoggedIn(attacker)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onBreakBlock(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player && !this.isLoggedIn(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onPlaceBlock(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && !this.isLoggedIn(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && !this.isLoggedIn(player)) {
            event.setCanceled(true);
            // Besides cancelling, the result returned for the interaction is set to FAIL.
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer player && !this.isLoggedIn(player)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent
    public void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && !this.isLoggedIn(player)) {
            event.setCanceled(true);
            // A left-click is blocked at both the block and the held item, as well as by
            // cancelling the event.
            event.setUseBlock(TriState.FALSE);
            event.setUseItem(TriState.FALSE);
        }
    }

    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() instanceof ServerPlayer player && !this.isLoggedIn(player)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent
    public void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (event.getEntity() instanceof ServerPlayer player && !this.isLoggedIn(player)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    /**
     * Every argument is a Brigadier word(), so a password is one unquoted token and can't contain
     * spaces or most symbols. The dispatcher rejects input with too few arguments before any
     * handler runs.
     */
    private void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("register")
                .then(Commands.argument("password", StringArgumentType.word())
                        .then(Commands.argument("repeat", StringArgumentType.word())
                                .executes(context -> this.register(context.getSource(),
                                        StringArgumentType.getString(context, "password"),
                                        StringArgumentType.getString(context, "repeat"))))));

        dispatcher.register(Commands.literal("login")
                .then(Commands.argument("password", StringArgumentType.word())
                        .executes(context -> this.login(context.getSource(),
                                StringArgumentType.getString(context, "password")))));

        dispatcher.register(Commands.literal("logout")
                .executes(context -> this.logout(context.getSource())));

        dispatcher.register(Commands.literal("changepassword")
                .then(Commands.argument("oldPassword", StringArgumentType.word())
                        .then(Commands.argument("newPassword", StringArgumentType.word())
                                .then(Commands.argument("repeat", StringArgumentType.word())
                                        .executes(context -> this.changePassword(context.getSource(),
                                                StringArgumentType.getString(context, "oldPassword"),
                                                StringArgumentType.getString(context, "newPassword"),
                                                StringArgumentType.getString(context, "repeat")))))));
    }

    private int register(CommandSourceStack source, String password, String repeat) throws CommandSyntaxException {
        // getPlayerOrException throws for non-player sources, and Brigadier reports that as a
        // command error.
        ServerPlayer player = source.getPlayerOrException();
        String user = userKey(player);

        // The checks run in a fixed order: existing account, then matching repeat, then length,
        // then saving. The player is unlocked only after the file write succeeds; for example
        // "/register abc abc" stops at the length check.
        if (this.passwordStore.hasUser(user)) {
            source.sendFailure(Component.literal("This nickname is already registered. Use /login <password>."));
            return 0;
        }

        if (!password.equals(repeat)) {
            source.sendFailure(Component.literal("Passwords do not match."));
            return 0;
        }

        if (password.length() < MIN_PASSWORD_LENGTH) {
            source.sendFailure(Component.literal("Password is too short. Minimum: " + MIN_PASSWORD_LENGTH));
            return 0;
        }

        if (!this.passwordStore.setPassword(user, password)) {
            source.sendFailure(Component.literal("Could not save password. Check server console."));
            return 0;
        }

        this.unlockPlayer(player, "Registered and logged in.");
        return 1;
    }

    private int login(CommandSourceStack source, String password) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        String user = userKey(player);

        // An unknown name is rejected before any hashing, with a hint to register.
        if (!this.passwordStore.hasUser(user)) {
            source.sendFailure(Component.literal("This nickname is not registered. Use /register <password> <password>."));
            return 0;
        }

        if (!this.passwordStore.verifyPassword(user, password)) {
            source.sendFailure(Component.literal("Wrong password."));
            return 0;
        }

        this.unlockPlayer(player, "Logged in.");
        return 1;
    }

    private int logout(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // Only logged-in players reach this, since onCommand cancels "logout" for everyone else.
        // lockPlayer takes a fresh snapshot at the current position, because unlocking removed the
        // old entry.
        this.loggedInPlayers.remove(player.getUUID());
        this.lockPlayer(player, false);
        source.sendSuccess(() -> Component.literal("Logged out."), false);
        return 1;
    }

    private int changePassword(CommandSourceStack source, String oldPassword, String newPassword, String repeat)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        String user = userKey(player);

        if (!this.isLoggedIn(player)) {
            source.sendFailure(Component.literal("Login first."));
            return 0;
        }

        // The old password is checked against the stored hash before anything is written, and
        // setPassword then replaces the record with a new salt.
        if (!this.passwordStore.verifyPassword(user, oldPassword)) {
            source.sendFailure(Component.literal("Wrong old password."));
            return 0;
        }

        if (!newPassword.equals(repeat)) {
            source.sendFailure(Component.literal("New passwords do not match."));
            return 0;
        }

        if (newPassword.length() < MIN_PASSWORD_LENGTH) {
            source.sendFailure(Component.literal("Password is too short. Minimum: " + MIN_PASSWORD_LENGTH));
            return 0;
        }

        if (!this.passwordStore.setPassword(user, newPassword)) {
            source.sendFailure(Component.literal("Could not save password. Check server console."));
            return 0;
        }

        source.sendSuccess(() -> Component.literal("Password changed."), false);
        return 1;
    }

    private boolean isLoggedIn(ServerPlayer player) {
        return this.loggedInPlayers.contains(player.getUUID());
    }

    private void lockPlayer(ServerPlayer player, boolean showMessage) {
        // computeIfAbsent keeps an existing snapshot, so locking twice never replaces the real
        // state with the spawn and adventure state. The lock is applied at once instead of on the
        // next tick.
        LockState state = this.lockedPlayers.computeIfAbsent(player.getUUID(), ignored -> LockState.capture(player));
        this.loggedInPlayers.remove(player.getUUID());
        this.enforceLock(player, state);

        if (showMessage) {
            // The prompt depends on whether an account exists for the lowercased name.
            if (this.passwordStore.hasUser(userKey(player))) {
                player.sendSystemMessage(Component.literal("Please login: /login <password>"));
            } else {
                player.sendSystemMessage(Component.literal("Please register: /register <password> <password>"));
            }
        }
    }

    private void unlockPlayer(ServerPlayer player, String message) {
        LockState state = this.lockedPlayers.remove(player.getUUID());
        // Adding the UUID before the restore means the next tick finds the player logged in, so it
        // won't capture a new snapshot at the spawn.
        this.loggedInPlayers.add(player.getUUID());
        if (state != null) {
            this.restoreLockedState(player, state, true);
        }
        player.sendSystemMessage(Component.literal(message));
    }

    /**
     * Runs every tick while locked and at lock time, and overwrites whatever the player changed:
     * mode, flight and creative abilities, motion, open containers, the cursor stack, inventory
     * and position.
     */
    private void enforceLock(ServerPlayer player, LockState state) {
        if (player.gameMode.getGameModeForPlayer() != GameType.ADVENTURE) {
            player.setGameMode(GameType.ADVENTURE);
        }

        Abilities abilities = player.getAbilities();
        boolean abilitiesChanged = false;
        if (abilities.flying) {
            abilities.flying = false;
            abilitiesChanged = true;
        }
        if (abilities.mayfly) {
            abilities.mayfly = false;
            abilitiesChanged = true;
        }
        if (abilities.instabuild) {
            abilities.instabuild = false;
            abilitiesChanged = true;
        }
        if (abilities.invulnerable) {
            abilities.invulnerable = false;
            abilitiesChanged = true;
        }
        // Ability updates are sent to the client only when a flag actually changed, not on every
        // tick.
        if (abilitiesChanged) {
            player.onUpdateAbilities();
        }

        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0F;
        player.setSprinting(false);
        player.setShiftKeyDown(false);

        if (player.containerMenu != player.inventoryMenu) {
            player.closeContainer();
        }
        // The inventory is about to be rewritten from the snapshot. A stack left on the cursor
        // would then exist twice, so it is cleared first.
        player.containerMenu.setCarried(ItemStack.EMPTY);
        player.inventoryMenu.setCarried(ItemStack.EMPTY);
        restoreInventory(player, state.inventory);

        AuthSpot spot = AuthSpot.forServer(player.server);
        boolean wrongLevel = player.level() != spot.level();
        // The threshold is a squared distance, about 0.45 blocks. A player 0.5 blocks away gives
        // 0.25 > 0.2 and is teleported back, facing yaw 0 and pitch 0.
        boolean tooFar = player.distanceToSqr(spot.x(), spot.y(), spot.z()) > 0.2D;
        if (wrongLevel || tooFar) {
            player.teleportTo(spot.level(), spot.x(), spot.y(), spot.z(), 0.0F, 0.0F);
        }
    }

    private void restoreFrozenInventory(ServerPlayer player) {
        // Does nothing for a player without a lock entry.
        LockState state = this.lockedPlayers.get(player.getUUID());
        if (state != null) {
            restoreInventory(player, state.inventory);
        }
    }

    private void restoreLockedState(ServerPlayer player, LockState state, boolean restoreLocation) {
        restoreInventory(player, state.inventory);
        // Cursor stacks are cleared after the rewrite, so the restored inventory is all the player
        // holds.
        player.containerMenu.setCarried(ItemStack.EMPTY);
        player.inventoryMenu.setCarried(ItemStack.EMPTY);
        player.setGameMode(state.gameType);
        player.onUpdateAbilities();

        if (restoreLocation) {
            // If the saved dimension can't be found, the player stays at the spawn spot.
            ServerLevel level = player.server.getLevel(state.levelKey);
            if (level != null) {
                player.teleportTo(level, state.x, state.y, state.z, state.yRot, state.xRot);
            }
        }
    }

    /**
     * Each slot is copied, so later changes to the live stacks can't alter the snapshot. It covers
     * every slot the inventory container reports.
     */
    private static List<ItemStack> snapshotInventory(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        List<ItemStack> snapshot = new ArrayList<>(inventory.getContainerSize());
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            snapshot.add(inventory.getItem(i).copy());
        }
        return snapshot;
    }

    private static void restoreInventory(ServerPlayer player, List<ItemStack> snapshot) {
        Inventory inventory = player.getInventory();
        // Copying again on restore keeps the snapshot separate from live stacks, so it can be
        // applied again on each tick. Using the smaller size guards against a snapshot whose
        // length differs from the inventory.
        int size = Math.min(inventory.getContainerSize(), snapshot.size());
        for (int i = 0; i < size; i++) {
            inventory.setItem(i, snapshot.get(i).copy());
        }
        player.inventoryMenu.broadcastChanges();
        player.containerMenu.broadcastChanges();
    }

    private static String userKey(ServerPlayer player) {
        // Accounts are keyed by lowercased profile name, not UUID, so "Steve" and "steve" share
        // one password entry.
        return player.getGameProfile().getName().toLowerCase(Locale.ROOT);
    }

    private record AuthSpot(ServerLevel level, double x, double y, double z) {
        static AuthSpot forServer(MinecraftServer server) {
            ServerLevel level = server.overworld();
            BlockPos spawn = level.getSharedSpawnPos();
            // Centre of the overworld spawn block, one block up: a spawn at (10, 64, -3) gives
            // (10.5, 65.0, -2.5). It is computed on each call, so a moved spawn takes effect.
            return new AuthSpot(level, spawn.getX() + 0.5D, spawn.getY() + 1.0D, spawn.getZ() + 0.5D);
        }
    }

    /**
     * The inventory list holds copies made by snapshotInventory, and restoreInventory copies them
     * again on each use, so this record is never mutated after capture.
     */
    private record LockState(ResourceKey<Level> levelKey, double x, double y, double z,
                             float yRot, float xRot, GameType gameType,
                             List<ItemStack> inventory) {
        static LockState capture(ServerPlayer player) {
            return new LockState(player.level().dimension(), player.getX(), player.getY(), player.getZ(),
                    player.getYRot(), player.getXRot(), player.gameMode.getGameModeForPlayer(),
                    snapshotInventory(player));
        }
    }

    private static final class PasswordStore {
        /**
         * Each record stores its own iteration count, and verifyPassword reads it from there.
         * Changing this value affects only hashes written afterwards.
         */
        private static final int ITERATIONS = 120_000;
        /**
         * The 256-bit key is 32 bytes, which encodes to 43 unpadded base64url characters.
         */
        private static final int KEY_BITS = 256;
        private static final SecureRandom RANDOM = new SecureRandom();
        /**
         * Neither base64url alphabet contains '$', so the '$' separators in a record split
         * cleanly.
         */
        private static final Base64.Encoder B64_ENC = Base64.getUrlEncoder().withoutPadding();
        private static final Base64.Decoder B64_DEC = Base64.getUrlDecoder();

        private final Properties users = new Properties();
        private final Path path;
        // Set when the file could not be read, so that no save overwrites the accounts it holds.
        private boolean loadFailed;

        private PasswordStore() {
            // Resolves to forgelogin/users.properties under the loader's config directory.
            this.path = FMLPaths.CONFIGDIR.get().resolve("forgelogin").resolve("users.properties");
        }

        void load() {
            try {
                // The directory is created even when no file exists yet, so a later save has
                // somewhere to write.
                Files.createDirectories(this.path.getParent());
                // A missing file means no accounts yet. A read failure leaves the store empty and
                // blocks saving, so existing users cannot log in until a restart reads the file.
                if (Files.exists(this.path)) {
                    try (InputStream input = Files.newInputStream(this.path)) {
                        this.users.load(input);
                    }
                }
            } catch (IOException ex) {
                System.err.println("[ForgeLoginMod] Failed to load users.properties: " + ex.getMessage());
                this.loadFailed = true;
            }
        }

        boolean hasUser(String user) {
            // Tests only for the key, not whether its stored record can be parsed.
            return this.users.containsKey(user);
        }

        boolean setPassword(String user, String password) {
            // A new 16-byte salt on each call gives different records for the same password. Its
            // encoding is 22 characters long.
            byte[] salt = new byte[16];
            RANDOM.nextBytes(salt);
            byte[] hash = hash(password, salt, ITERATIONS);
            if (hash.length == 0) {
                return false;
            }
            // The record reads "v1$120000$<salt>$<hash>". It is stored in memory and then the
            // whole file is written.
            this.users.setProperty(user, "v1$" + ITERATIONS + "$" +
                    B64_ENC.encodeToString(salt) + "$" + B64_ENC.encodeToString(hash));
            return this.save();
        }

        boolean verifyPassword(String user, String password) {
            String stored = this.users.getProperty(user);
            if (stored == null) {
                return false;
            }

            // split drops trailing empty strings, so a record ending in "$" yields three parts and
            // is rejected by the length check.
            String[] parts = stored.split("\\$");
            if (parts.length != 4 || !parts[0].equals("v1")) {
                return false;
            }

            try {
                int iterations = Integer.parseInt(parts[1]);
                byte[] salt = B64_DEC.decode(parts[2]);
                byte[] expected = B64_DEC.decode(parts[3]);
                byte[] actual = hash(password, salt, iterations);
                // isEqual compares the bytes in time that doesn't depend on where they first
                // differ. An empty array from a failed hash never equals a stored 32-byte hash.
                return MessageDigest.isEqual(expected, actual);
            } catch (IllegalArgumentException ex) {
                return false;
            }
        }

        private boolean save() {
            if (this.loadFailed) {
                System.err.println("[ForgeLoginMod] Not saving users.properties, as it failed to load.");
                return false;
            }
            try {
                Files.createDirectories(this.path.getParent());
                // newOutputStream truncates the file, and Properties.store writes every entry
                // together with a header comment and a timestamp line.
                try (OutputStream output = Files.newOutputStream(this.path)) {
                    this.users.store(output, "ForgeLoginMod users. Passwords are PBKDF2 hashes, not decryptable passwords.");
                }
                return true;
            } catch (IOException ex) {
                System.err.println("[ForgeLoginMod] Failed to save users.properties: " + ex.getMessage());
                return false;
            }
        }

        private static byte[] hash(String password, byte[] salt, int iterations) {
            try {
                PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, KEY_BITS);
                try {
                    return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
                } finally {
                    // clearPassword wipes the spec's internal copy of the characters whether
                    // derivation succeeds or throws.
                    spec.clearPassword();
                }
            } catch (GeneralSecurityException ex) {
                System.err.println("[ForgeLoginMod] Failed to hash password: " + ex.getMessage());
                // Callers take a zero-length result to mean hashing failed: setPassword returns
                // false, and verifyPassword's comparison fails.
                return new byte[0];
            }
        }
    }
}
