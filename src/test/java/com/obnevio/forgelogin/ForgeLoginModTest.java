/*
 * Tests the login mod end to end through the static event bus: before each test the users file is
 * deleted and a fresh server and mod are built, players join by posting logged-in events, and
 * typed commands go through the server's dispatcher, with the last chat message read back as the
 * answer. Player state is compared as one string of level, position, game mode and first inventory
 * stack, so a locked player shows the fixed auth spot and an unlocked one shows the state from
 * before the lock. refused posts a world event and reads its cancellation, and it takes any event
 * that is not cancellable to be the pickup event and reads its tri-state instead. The mod is
 * unregistered after each test and before each restart, so only the newest instance stays on the
 * shared bus.
 */
package com.obnevio.forgelogin;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.*;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.*;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.junit.jupiter.api.*;

class ForgeLoginModTest {
    /**
     * The one accounts file every test starts without; loginRefusals briefly makes this path a
     * directory to force a failed read.
     */
    private static final Path USERS = FMLPaths.CONFIGDIR.get().resolve("forgelogin").resolve("users.properties");

    private MinecraftServer server;
    private ForgeLoginMod mod;

    @BeforeEach
    void startServer() throws IOException {
        // Deleted before the mod is built, so no account carries over from an earlier test.
        Files.deleteIfExists(USERS);
        this.restartServer();
    }

    @AfterEach
    void stopServer() {
        // The bus is static, so without this the old mod would keep handling events in the next
        // test.
        NeoForge.EVENT_BUS.unregister(this.mod);
    }

    /** As the host starts: a new server, the mod, then its commands. */
    private void restartServer() {
        // Null only on the first call, from startServer.
        if (this.mod != null) {
            NeoForge.EVENT_BUS.unregister(this.mod);
        }
        this.server = new MinecraftServer();
        this.mod = new ForgeLoginMod();
        // Posted only after the mod exists, into the new server's dispatcher; without it every
        // command would come back as an unknown command.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(this.server.getCommands().getDispatcher()));
    }

    /** A creative player with 3 dirt at 10 70 -5 joins. */
    private ServerPlayer join(String name) {
        // The id comes from the exact name bytes, so rejoining as the same name gives the same id,
        // while "ALICE" gets a different id from "Alice".
        ServerPlayer player = new ServerPlayer(this.server, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        // Game mode, stack and position are all set before the join event, so this is the state
        // RESTORED expects back after unlocking.
        player.setGameMode(GameType.CREATIVE);
        player.getInventory().setItem(0, new ItemStack("dirt", 3));
        player.teleportTo(this.server.overworld(), 10.0D, 70.0D, -5.0D, 90.0F, 0.0F);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /**
     * Returns the last message the player received, which is an earlier message if the command
     * sent none, and it throws if the player has received nothing yet.
     */
    private String run(ServerPlayer player, String command) {
        this.server.getCommands().performPrefixedCommand(new CommandSourceStack(player), command);
        List<String> messages = player.getReceivedMessages();
        return messages.get(messages.size() - 1);
    }

    private static boolean refused(Event event) {
        NeoForge.EVENT_BUS.post(event);
        return event instanceof ICancellableEvent cancellable ? cancellable.isCanceled()
                : ((ItemEntityPickupEvent.Pre) event).getCanPickup() == TriState.FALSE;
    }

    /**
     * A cancelled chat message is taken as the sign that the player is still locked.
     */
    private static boolean locked(ServerPlayer player) {
        return refused(new ServerChatEvent(player));
    }

    /** Level, position, game mode and first stack. */
    private static String where(ServerPlayer player) {
        // The stack prints as count and item, e.g. "3 dirt", and the dimension prints as its key,
        // e.g. "minecraft:overworld".
        return player.level().dimension() + " " + player.getX() + " " + player.getY() + " " + player.getZ() + " "
                + player.gameMode.getGameModeForPlayer() + " " + player.getInventory().getItem(0);
    }

    /**
     * The stub spawn block 0 64 0 becomes 0.5 65.0 0.5, the block's centre one block up; the
     * inventory part is left off so checks use startsWith.
     */
    private static final String AUTH_SPOT = "minecraft:overworld 0.5 65.0 0.5 ADVENTURE";
    private static final String RESTORED = "minecraft:overworld 10.0 70.0 -5.0 CREATIVE 3 dirt";

    @Test
    void joinLocksAtSpawnAndPromptsRegisterOrLogin() {
        ServerPlayer alice = this.join("Alice");
        // Only the prefix is checked here, so what the locked player holds is left open.
        assertTrue(where(alice).startsWith(AUTH_SPOT));
        // Index 0 is the first message after joining, the prompt sent on join.
        assertEquals("Please register: /register <password> <password>", alice.getReceivedMessages().get(0));

        this.run(alice, "register secret secret");
        // A rejoin with a registered name must get the login prompt instead and still be locked.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(alice));
        ServerPlayer again = this.join("Alice");
        assertTrue(locked(again));
        assertEquals("Please login: /login <password>", again.getReceivedMessages().get(0));
    }

    @Test
    void registerStoresHashAndUnlocks() throws IOException {
        ServerPlayer alice = this.join("Alice");
        assertEquals("Registered and logged in.", this.run(alice, "/register secret secret"));
        assertEquals(RESTORED, where(alice));
        // Expects a line keyed by the lower-cased name; 22 and 43 base64url characters without
        // padding encode 16 and 32 bytes, and the leading newline means it is not the file's first
        // line.
        assertTrue(Files.readString(USERS).matches("(?s).*\nalice=v1\\$120000\\$[\\w-]{22}\\$[\\w-]{43}\n.*"));
    }

    @Test
    void loginUnlocksOnlyWithRightPasswordAlsoAfterRestart() {
        this.run(this.join("Alice"), "register secret secret");
        // A fresh mod on a fresh server has to find the account in the file to accept the password
        // below.
        this.restartServer();
        ServerPlayer alice = this.join("Alice");
        assertEquals("Wrong password.", this.run(alice, "login wrong"));
        // A wrong password must leave every lock in place.
        assertTrue(locked(alice));
        assertEquals("Logged in.", this.run(alice, "login secret"));
        assertEquals(RESTORED, where(alice));
    }

    @Test
    void logoutLocksWithFreshSnapshot() {
        ServerPlayer alice = this.join("Alice");
        this.run(alice, "register secret secret");
        alice.getInventory().setItem(1, new ItemStack("diamond", 1));
        alice.teleportTo(this.server.overworld(), 20.0D, 64.0D, 20.0D, 0.0F, 0.0F);
        assertEquals("Logged out.", this.run(alice, "logout"));
        assertTrue(where(alice).startsWith(AUTH_SPOT));
        this.run(alice, "login secret");
        assertEquals("minecraft:overworld 20.0 64.0 20.0 CREATIVE 3 dirt", where(alice));
        assertEquals("1 diamond", alice.getInventory().getItem(1).toString());
    }

    @Test
    void lockedPlayerCanOnlyLoginOrRegister() {
        ServerPlayer alice = this.join("Alice");
        String refusal = "Login first: /login <password> or /register <password> <password>";
        // "loginx" checks that the gate matches the whole first word, and the leading slash in
        // "/changepassword" checks that both typed forms are refused.
        for (String command : List.of("logout", "/changepassword a bbbb bbbb", "loginx secret", "help")) {
            assertEquals(refusal, this.run(alice, command), command);
        }
        // Passing the gate, these reach the dispatcher, which finds them incomplete.
        assertEquals("Unknown or incomplete command", this.run(alice, "login"));
        // Both are let through as login or register, but they lack arguments, so the stub
        // dispatcher reaches no command.
        assertEquals("Unknown or incomplete command", this.run(alice, "/register x"));
        // An incomplete login must not unlock the player.
        assertTrue(locked(alice));
    }

    /** Every world action of the player, by the player or, for damage dealt, by the source only. */
    private static List<Event> worldActions(ServerPlayer player, ServerPlayer other) {
        // Damage is tried both ways: the player as target with no source, and the other player as
        // target with this player as the source.
        return List.of(new ItemTossEvent(player), new ItemEntityPickupEvent.Pre(player), new PlayerXpEvent.PickupXp(player),
                new AttackEntityEvent(player), new LivingIncomingDamageEvent(player, new DamageSource(null)),
                new LivingIncomingDamageEvent(other, new DamageSource(player)), new BlockEvent.BreakEvent(player),
                new BlockEvent.EntityPlaceEvent(player), new PlayerInteractEvent.RightClickBlock(player),
                new PlayerInteractEvent.RightClickItem(player), new PlayerInteractEvent.LeftClickBlock(player),
                new PlayerInteractEvent.EntityInteract(player), new PlayerInteractEvent.EntityInteractSpecific(player));
    }

    @Test
    void worldActionsAreRefusedOnlyWhileLocked() {
        ServerPlayer bob = this.join("Bob");
        this.run(bob, "register hunter2 hunter2");
        ServerPlayer alice = this.join("Alice");
        // Stands for the toss taking the stack out of slot 0 before the event is posted.
        alice.getInventory().setItem(0, ItemStack.EMPTY);
        for (Event action : worldActions(alice, bob)) {
            // The event class name becomes the failure message, so a failing case names the action
            // that got through.
            assertTrue(refused(action), action.getClass().getName());
        }
        // The toss took the stack out of the inventory; the mod gives it back.
        assertEquals("3 dirt", alice.getInventory().getItem(0).toString());
        PlayerEvent.PlayerChangeGameModeEvent change = new PlayerEvent.PlayerChangeGameModeEvent(alice, GameType.CREATIVE);
        // post returns the event, so the mode the mod leaves in it can be read back; a locked
        // player asking for CREATIVE is expected to get ADVENTURE.
        assertEquals(GameType.ADVENTURE, NeoForge.EVENT_BUS.post(change).getNewGameMode());

        this.run(alice, "register secret secret");
        for (Event action : worldActions(alice, bob)) {
            assertFalse(refused(action), action.getClass().getName());
        }
        change = new PlayerEvent.PlayerChangeGameModeEvent(alice, GameType.SURVIVAL);
        // Once unlocked, the requested mode must pass through unchanged.
        assertEquals(GameType.SURVIVAL, NeoForge.EVENT_BUS.post(change).getNewGameMode());
    }

    @Test
    void eachTickPutsBackTheLock() {
        ServerPlayer alice = this.join("Alice");
        alice.setGameMode(GameType.CREATIVE);
        alice.containerMenu = new AbstractContainerMenu();
        alice.getInventory().setItem(0, ItemStack.EMPTY);
        alice.getInventory().setItem(1, new ItemStack("diamond", 1));
        // Every part of the lock is broken at once: creative mode, an open container, a changed
        // inventory, and the nether at the same coordinates, so only the level differs from the
        // auth spot.
        alice.teleportTo(this.server.getLevel(Level.NETHER), 0.5D, 65.0D, 0.5D, 0.0F, 0.0F);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(alice));
        // A single Post tick must bring back the level and game mode and put "3 dirt" back in slot
        // 0.
        assertEquals(AUTH_SPOT + " 3 dirt", where(alice));
        assertEquals(alice.inventoryMenu, alice.containerMenu);
        // The diamond added while locked must be gone after the tick.
        assertTrue(alice.getInventory().getItem(1).isEmpty());

        alice.getAbilities().mayfly = true;
        alice.getAbilities().flying = true;
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(alice));
        // Flight must be taken away on the next tick.
        assertFalse(alice.getAbilities().mayfly || alice.getAbilities().flying);

        // Being one block off in x alone must be enough to get pulled back.
        alice.teleportTo(this.server.overworld(), 1.5D, 65.0D, 0.5D, 0.0F, 0.0F);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(alice));
        assertTrue(where(alice).startsWith(AUTH_SPOT));
    }

    @Test
    void leavingWhileLockedRestoresStateBeforeSave() {
        ServerPlayer alice = this.join("Alice");
        // Leaving while locked must bring back the join state before the player is saved, not
        // leave the auth spot.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(alice));
        assertEquals(RESTORED, where(alice));
    }

    @Test
    void registerRefusals() {
        ServerPlayer alice = this.join("Alice");
        assertEquals("Passwords do not match.", this.run(alice, "register secret other"));
        assertEquals("Password is too short. Minimum: 4", this.run(alice, "register abc abc"));
        // Neither failed register may unlock the player.
        assertTrue(locked(alice));

        this.run(alice, "register secret secret");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(alice));
        // Names differing only in case share one account.
        ServerPlayer upper = this.join("ALICE");
        // The error says the name is taken even though "ALICE" has a different id, and the login
        // below uses Alice's password.
        assertEquals("This nickname is already registered. Use /login <password>.", this.run(upper, "register other other"));
        assertTrue(locked(upper));
        assertEquals("Logged in.", this.run(upper, "login secret"));
    }

    @Test
    void loginRefusals() throws IOException {
        assertEquals("This nickname is not registered. Use /register <password> <password>.",
                this.run(this.join("Alice"), "login secret"));
        // A users file that failed to read is then not overwritten.
        Files.createDirectory(USERS);
        // The mod is built while the users path is a directory, so reading it fails.
        this.restartServer();
        // Removed again, so the refusal below cannot come from the path still being a directory.
        Files.delete(USERS);
        assertEquals("Could not save password. Check server console.", this.run(this.join("Carol"), "register secret secret"));
        // A line with a field that is not valid base64url must turn into a wrong-password answer
        // and a kept lock.
        Files.writeString(USERS, "bob=v1$120000$not-base64!$x\n");
        this.restartServer();
        ServerPlayer bob = this.join("Bob");
        assertEquals("Wrong password.", this.run(bob, "login secret"));
        assertTrue(locked(bob));
    }

    @Test
    void changePasswordRefusesThenReplacesTheOldOne() {
        ServerPlayer alice = this.join("Alice");
        this.run(alice, "register secret secret");
        // The old password is checked before the new pair, and the pair before the length, as each
        // call fails on one condition only.
        assertEquals("Wrong old password.", this.run(alice, "changepassword wrong better better"));
        assertEquals("New passwords do not match.", this.run(alice, "changepassword secret better other"));
        assertEquals("Password is too short. Minimum: 4", this.run(alice, "changepassword secret abc abc"));
        assertEquals("Password changed.", this.run(alice, "changepassword secret better better"));
        // A logout is needed to test the new password, because the login command has to reach a
        // locked player.
        this.run(alice, "logout");
        // The old password must stop working once it has been replaced.
        assertEquals("Wrong password.", this.run(alice, "login secret"));
        assertEquals("Logged in.", this.run(alice, "login better"));
    }
}
