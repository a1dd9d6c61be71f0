// Stands in for the host's Brigadier StringReader: the whole input as typed.
package com.mojang.brigadier;

public class StringReader {
    private final String string;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return this.string;
    }
}
