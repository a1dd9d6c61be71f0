// An example standing in for the Minecraft server: it loads the mod and turns typed lines into events.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.obnevio.forgelogin.ForgeLoginMod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.*;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.*;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.*;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class ExampleServer {
    private static final String USAGE = "usage: join|leave NAME, tick, NAME /COMMAND ARGS, NAME say TEXT, NAME move X Y Z [the_nether],"
            + " NAME give ITEM COUNT, NAME gamemode MODE, NAME hurt [BY], NAME attack|interact|interactat OTHER,"
            + " NAME fly|open|toss|pickup|xp|break|place|useblock|useitem|hitblock|status";

    private final MinecraftServer server = new MinecraftServer();
    // Each player who ever joined, as last saved.
    private final Map<String, ServerPlayer> saved = new HashMap<>();
    private final Map<String, ServerPlayer> online = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        ExampleServer example = new ExampleServer();
        new ForgeLoginMod();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(example.server.getCommands().getDispatcher()));
        System.out.println(USAGE);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            try {
                example.handle(line.trim().split(" +", 3));
            } catch (IllegalArgumentException | IndexOutOfBoundsException ex) {
                System.out.println(USAGE);
            }
        }
    }

    private void handle(String[] words) {
        if (words[0].equals("tick")) {
            // Only the Post phase is posted, once for each online player, while the game posts
            // both Pre and Post for every player on each tick.
            this.online.values().forEach(player -> NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player)));
            return;
        }
        if (words[0].equals("join") && !this.online.containsKey(words[1])) {
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8));
            ServerPlayer player = this.saved.computeIfAbsent(words[1], name -> new ServerPlayer(this.server, new GameProfile(id, name)));
            this.online.put(words[1], player);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            return;
        }
        ServerPlayer player = this.online.get(words[words[0].equals("leave") ? 1 : 0]);
        if (player == null) {
            throw new IllegalArgumentException();
        }
        if (words[0].equals("leave")) {
            // The player object stays in saved and is reused on a later join, while the game
            // writes the player's data out after this event and builds a new player from it when
            // they return.
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            this.online.remove(words[1]);
            System.out.println("saved " + describe(player));
            return;
        }
        if (words[1].startsWith("/")) {
            this.server.getCommands().performPrefixedCommand(new CommandSourceStack(player), words[1] + (words.length > 2 ? " " + words[2] : ""));
            return;
        }
        String[] args = words.length > 2 ? words[2].split(" +") : new String[0];
        ServerPlayer other = args.length > 0 ? this.online.get(args[0]) : null;
        Inventory inventory = player.getInventory();
        // An entity interaction needs an online OTHER, which only names the target: the mod reads none.
        if (words[1].matches("attack|interact|interactat") && other == null || words[1].equals("say") && args.length == 0) {
            throw new IllegalArgumentException();
        }
        Event event = switch (words[1]) {
            case "say" -> new ServerChatEvent(player);
            case "toss" -> new ItemTossEvent(player);
            case "pickup" -> new ItemEntityPickupEvent.Pre(player);
            case "xp" -> new PlayerXpEvent.PickupXp(player);
            case "break" -> new BlockEvent.BreakEvent(player);
            case "place" -> new BlockEvent.EntityPlaceEvent(player);
            case "useblock" -> new PlayerInteractEvent.RightClickBlock(player);
            case "useitem" -> new PlayerInteractEvent.RightClickItem(player);
            case "hitblock" -> new PlayerInteractEvent.LeftClickBlock(player);
            case "attack" -> new AttackEntityEvent(player);
            case "interact" -> new PlayerInteractEvent.EntityInteract(player);
            case "interactat" -> new PlayerInteractEvent.EntityInteractSpecific(player);
            case "hurt" -> new LivingIncomingDamageEvent(player, new DamageSource(other));
            default -> null;
        };
        switch (words[1]) {
            case "move" -> player.teleportTo(this.server.getLevel(args.length > 3 && args[3].equals("the_nether") ? Level.NETHER : Level.OVERWORLD),
                    Double.parseDouble(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2]), player.getYRot(), player.getXRot());
            case "give" -> inventory.setItem(firstSlot(inventory, true), new ItemStack(args[0], Integer.parseInt(args[1])));
            case "fly" -> player.getAbilities().mayfly = player.getAbilities().flying = true;
            case "open" -> player.containerMenu = new AbstractContainerMenu();
            case "gamemode" -> player.setGameMode(GameType.valueOf(args[0].toUpperCase(Locale.ROOT)));
            case "status" -> System.out.println(describe(player));
            // The stack leaves the inventory before the event; cancelled, it is gone, as in the game.
            case "toss" -> inventory.setItem(firstSlot(inventory, false), ItemStack.EMPTY);
            default -> {
                if (event == null) {
                    throw new IllegalArgumentException();
                }
            }
        }
        if (event != null) {
            NeoForge.EVENT_BUS.post(event);
            boolean cancelled = event instanceof ICancellableEvent cancellable ? cancellable.isCanceled()
                    : ((ItemEntityPickupEvent.Pre) event).getCanPickup() == TriState.FALSE;
            System.out.println(cancelled ? "cancelled" : words[1].equals("say") ? "<" + words[0] + "> " + words[2] : "allowed");
        }
    }

    // The first empty slot, or the first holding a stack; -1, where there is none, makes a usage error.
    private static int firstSlot(Inventory inventory, boolean empty) {
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).isEmpty() == empty) {
                return i;
            }
        }
        return -1;
    }

    private static String describe(ServerPlayer player) {
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            items.add(player.getInventory().getItem(i));
        }
        items.removeIf(ItemStack::isEmpty);
        return player.getGameProfile().getName() + ": " + player.level().dimension() + " " + player.getX() + " " + player.getY()
                + " " + player.getZ() + " " + player.gameMode.getGameModeForPlayer() + " mayfly=" + player.getAbilities().mayfly
                + " flying=" + player.getAbilities().flying + " container=" + (player.containerMenu != player.inventoryMenu ? "open" : "closed")
                + " inventory=" + items;
    }
}
