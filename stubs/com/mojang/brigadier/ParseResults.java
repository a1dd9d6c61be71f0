// Stands in for the host's Brigadier ParseResults: the context, the input as typed and the command it reached.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

public class ParseResults<S> {
    private final CommandContext<S> context;
    private final StringReader reader;
    /**
     * Brigadier's ParseResults has no such field.
     */
    final Command<S> command;

    ParseResults(CommandContext<S> context, StringReader reader, Command<S> command) {
        this.context = context;
        this.reader = reader;
        this.command = command;
    }

    public CommandContext<S> getContext() {
        return this.context;
    }

    public StringReader getReader() {
        return this.reader;
    }
}
