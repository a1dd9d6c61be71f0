// Stands in for the host's Brigadier literal and argument builders: one node of the command tree.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArgumentBuilder<S> {
    private final String name;
    private final boolean literal;
    private final List<ArgumentBuilder<S>> children = new ArrayList<>();
    private Command<S> command;

    public ArgumentBuilder(String name, boolean literal) {
        this.name = name;
        this.literal = literal;
    }

    public ArgumentBuilder<S> then(ArgumentBuilder<S> child) {
        this.children.add(child);
        return this;
    }

    public ArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public Command<S> parse(String[] words, int index, Map<String, String> arguments) {
        // The children take words[index] on: a literal matches its name, an argument any word, kept
        // by name. Gives the command of the node the last word reaches, or null.
        if (index == words.length) {
            return this.command;
        }
        for (ArgumentBuilder<S> child : this.children) {
            if (child.literal && !child.name.equals(words[index])) {
                continue;
            }
            if (!child.literal) {
                // An argument taken on a branch that then fails stays in the map; Brigadier drops
                // it with the branch.
                arguments.put(child.name, words[index]);
            }
            Command<S> command = child.parse(words, index + 1, arguments);
            if (command != null) {
                return command;
            }
        }
        return null;
    }
}
