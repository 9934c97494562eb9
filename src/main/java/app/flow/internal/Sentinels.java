package app.flow.internal;

import symbols.Symbol;

public abstract class Sentinels {
    /**
     * Single shared instance, so compare it with == rather than by name.
     */
    public static final Symbol nullSentinel = new Symbol("NULL", 1);
}
