// Stands in for the host's TriState: allow, deny, or leave it to the game.
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE,
    FALSE,
    DEFAULT
}
