/*
 * Wraps one reusable StringBuilder: reset empties it and returns it for chaining, and getBuilder
 * returns it unchanged.
 */
package com.dorbetor.tool.plist;

public class Stringer {
    private StringBuilder builder;

    public Stringer() {
        builder = new StringBuilder();
    }

    public StringBuilder reset() {
        builder.setLength(0);
        return builder;
    }

    public StringBuilder getBuilder() {
        return builder;
    }
}
