package app.flow;

import coroutines.SuspendCallback;

public interface Emitter {
    /**
     * Returns Object so an emit can suspend and resume later through the continuation.
     */
    Object emit(Object obj, SuspendCallback continuation);
}
