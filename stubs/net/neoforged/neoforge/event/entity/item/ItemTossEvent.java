// Stands in for the host's ItemTossEvent: a player drops a stack; cancelled, the dropped stack is gone.
package net.neoforged.neoforge.event.entity.item;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ItemTossEvent extends Event implements ICancellableEvent {
    private final Entity player;

    public ItemTossEvent(Entity player) {
        this.player = player;
    }

    public Entity getPlayer() {
        return this.player;
    }
}
