// Stands in for the host's LivingIncomingDamageEvent: damage about to reach an entity.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingIncomingDamageEvent extends Event implements ICancellableEvent {
    private final Entity entity;
    /**
     * No damage amount is held, unlike NeoForge's event, which lets it be read and set.
     */
    private final DamageSource source;

    public LivingIncomingDamageEvent(Entity entity, DamageSource source) {
        this.entity = entity;
        this.source = source;
    }

    public Entity getEntity() {
        return this.entity;
    }

    public DamageSource getSource() {
        return this.source;
    }
}
