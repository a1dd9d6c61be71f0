// Stands in for the host's Brigadier CommandContext: the source and the parsed arguments by name.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, String> arguments;

    public CommandContext(S source, Map<String, String> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() {
        return this.source;
    }

    public String getArgument(String name) {
        // An unknown name gives null here; Brigadier throws.
        return this.arguments.get(name);
    }
}
