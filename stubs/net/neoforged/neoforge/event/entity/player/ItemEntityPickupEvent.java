// Stands in for the host's ItemEntityPickupEvent: a player about to pick up an item.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.util.TriState;

public abstract class ItemEntityPickupEvent extends Event {
    public static class Pre extends ItemEntityPickupEvent {
        /**
         * Only the player is held; NeoForge's Pre also carries the item entity being picked up.
         */
        private final Entity player;
        private TriState canPickup = TriState.DEFAULT;

        public Pre(Entity player) {
            this.player = player;
        }

        public Entity getPlayer() {
            return this.player;
        }

        public TriState getCanPickup() {
            return this.canPickup;
        }

        public void setCanPickup(TriState canPickup) {
            this.canPickup = canPickup;
        }
    }
}
