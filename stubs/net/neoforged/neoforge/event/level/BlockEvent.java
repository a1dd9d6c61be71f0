// Stands in for the host's BlockEvent: blocks broken and placed.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {
    /**
     * Holds no level, position or block state, which NeoForge's block events all carry.
     */
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        private final Entity player;

        public BreakEvent(Entity player) {
            this.player = player;
        }

        public Entity getPlayer() {
            return this.player;
        }
    }

    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final Entity entity;

        public EntityPlaceEvent(Entity entity) {
            this.entity = entity;
        }

        public Entity getEntity() {
            return this.entity;
        }
    }
}
