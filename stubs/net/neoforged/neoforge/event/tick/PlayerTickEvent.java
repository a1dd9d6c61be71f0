// Stands in for the host's PlayerTickEvent: posted for each online player every game tick.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public abstract class PlayerTickEvent extends PlayerEvent {
    protected PlayerTickEvent(Entity player) {
        super(player);
    }

    public static class Post extends PlayerTickEvent {
        public Post(Entity player) {
            super(player);
        }
    }
}
