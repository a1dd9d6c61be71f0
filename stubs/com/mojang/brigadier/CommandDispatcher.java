// Stands in for the host's Brigadier CommandDispatcher: parses typed commands down the registered tree and runs them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", true);

    public void register(ArgumentBuilder<S> command) {
        this.root.then(command);
    }

    public ParseResults<S> parse(String input, S source) {
        // Splits on spaces only, unlike Brigadier, whose argument types decide where each one
        // ends.
        String[] words = input.trim().split(" +");
        Map<String, String> arguments = new HashMap<>();
        Command<S> command = this.root.parse(words, 0, arguments);
        return new ParseResults<>(new CommandContext<>(source, arguments), new StringReader(input), command);
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        // A parse that stopped short of a node with a command is what the game reports this way.
        if (parse.command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return parse.command.run(parse.getContext());
    }
}
