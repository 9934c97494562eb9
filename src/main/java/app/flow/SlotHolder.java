package app.flow;

import java.util.concurrent.atomic.AtomicReference;

public final class SlotHolder {
    /**
     * Starts as null; the atomic reference makes updates visible across threads.
     */
    public final AtomicReference slot = new AtomicReference(null);
}
