package app.reflect2;

public final class MethodCache {
    public static final MethodCache INSTANCE = new MethodCache();
    /**
     * Mutable and shared across all callers; nothing in this class assigns it.
     */
    public static MethodPair methods;
}
