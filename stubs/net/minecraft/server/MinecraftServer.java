// Stands in for the host's MinecraftServer: its loaded levels and its commands.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();
    private final Commands commands = new Commands();

    public MinecraftServer() {
        // Both levels get the same fixed spawn block 0 64 0, while the game takes the spawn from
        // the saved world.
        BlockPos spawn = new BlockPos(0, 64, 0);
        this.levels.put(Level.OVERWORLD, new ServerLevel(Level.OVERWORLD, spawn));
        this.levels.put(Level.NETHER, new ServerLevel(Level.NETHER, spawn));
    }

    public ServerLevel overworld() {
        return this.levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return this.levels.get(key);
    }

    public Commands getCommands() {
        return this.commands;
    }
}
