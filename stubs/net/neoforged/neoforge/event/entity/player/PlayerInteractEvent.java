// Stands in for the host's PlayerInteractEvent: a player's clicks on blocks, items and entities.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.util.TriState;

public abstract class PlayerInteractEvent extends PlayerEvent implements ICancellableEvent {
    /**
     * Kept but never read here; NeoForge returns it as the click's result when the event is
     * cancelled.
     */
    private InteractionResult cancellationResult = InteractionResult.PASS;

    protected PlayerInteractEvent(Entity player) {
        super(player);
    }

    public void setCancellationResult(InteractionResult result) {
        this.cancellationResult = result;
    }

    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Entity player) {
            super(player);
        }
    }

    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Entity player) {
            super(player);
        }
    }

    public static class LeftClickBlock extends PlayerInteractEvent {
        private TriState useBlock = TriState.DEFAULT;
        private TriState useItem = TriState.DEFAULT;

        public LeftClickBlock(Entity player) {
            super(player);
        }

        public void setUseBlock(TriState useBlock) {
            this.useBlock = useBlock;
        }

        public void setUseItem(TriState useItem) {
            this.useItem = useItem;
        }
    }

    /**
     * Holds no target, unlike NeoForge's event, which carries the clicked entity.
     */
    public static class EntityInteract extends PlayerInteractEvent {
        public EntityInteract(Entity player) {
            super(player);
        }
    }

    public static class EntityInteractSpecific extends PlayerInteractEvent {
        public EntityInteractSpecific(Entity player) {
            super(player);
        }
    }
}
