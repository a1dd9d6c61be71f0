// Stands in for the host's ServerLevel: a loaded level and its spawn block.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final BlockPos sharedSpawnPos;

    public ServerLevel(ResourceKey<Level> dimension, BlockPos sharedSpawnPos) {
        super(dimension);
        this.sharedSpawnPos = sharedSpawnPos;
    }

    public BlockPos getSharedSpawnPos() {
        return this.sharedSpawnPos;
    }
}
