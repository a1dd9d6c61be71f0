// Stands in for the host's PlayerEvent and its join, leave and game mode events.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.Event;

public abstract class PlayerEvent extends Event {
    private final Entity entity;

    protected PlayerEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return this.entity;
    }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Entity player) {
            super(player);
        }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Entity player) {
            super(player);
        }
    }

    public static class PlayerChangeGameModeEvent extends PlayerEvent {
        /**
         * Not cancellable here, unlike NeoForge's event, where cancelling keeps the player's
         * current mode.
         */
        private GameType newGameMode;

        public PlayerChangeGameModeEvent(Entity player, GameType newGameMode) {
            super(player);
            this.newGameMode = newGameMode;
        }

        public GameType getNewGameMode() {
            return this.newGameMode;
        }

        public void setNewGameMode(GameType newGameMode) {
            this.newGameMode = newGameMode;
        }
    }
}
