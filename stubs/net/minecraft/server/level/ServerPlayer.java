// Stands in for the host's ServerPlayer, its client included: the client prints and keeps what it is told.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Entity {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    public final AbstractContainerMenu inventoryMenu = new AbstractContainerMenu();
    public AbstractContainerMenu containerMenu = this.inventoryMenu;
    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory();
    private final List<String> receivedMessages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, GameProfile gameProfile) {
        super(gameProfile.getId(), server.overworld());
        this.server = server;
        this.gameProfile = gameProfile;
        BlockPos spawn = server.overworld().getSharedSpawnPos();
        this.teleportTo(server.overworld(), spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, 0.0F, 0.0F);
    }

    public GameProfile getGameProfile() {
        return this.gameProfile;
    }

    public Abilities getAbilities() {
        return this.abilities;
    }

    public void onUpdateAbilities() {
        // The real server sends the flags to the client here; this client reads them directly.
    }

    public void setGameMode(GameType requested) {
        // When the game mode event is cancelled, NeoForge's ServerPlayer keeps the old mode and
        // returns false; this stub neither checks cancellation nor returns a result.
        GameType gameType = NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangeGameModeEvent(this, requested)).getNewGameMode();
        this.gameMode.gameModeForPlayer = gameType;
        // Each mode brings its own default abilities.
        this.abilities.mayfly = gameType == GameType.CREATIVE || gameType == GameType.SPECTATOR;
        // Creative clears flying here, whereas the game leaves flying as it was in creative and
        // also sets mayBuild.
        this.abilities.flying = gameType == GameType.SPECTATOR;
        this.abilities.instabuild = gameType == GameType.CREATIVE;
        this.abilities.invulnerable = this.abilities.mayfly;
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public void closeContainer() {
        this.containerMenu = this.inventoryMenu;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void sendSystemMessage(Component message) {
        this.receivedMessages.add(message.getString());
        System.out.println("[" + this.gameProfile.getName() + "] " + message.getString());
    }

    public List<String> getReceivedMessages() {
        return this.receivedMessages;
    }
}
