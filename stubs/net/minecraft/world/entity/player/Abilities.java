// Stands in for the host's Abilities: a player's flight and building flags.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean invulnerable;
}
