package app.flow;

import coroutines.SuspendCallback;

public interface Collector {
    /**
     * Returns Object so the call can report suspension and resume later through the continuation.
     */
    Object collect(Emitter emitter, SuspendCallback continuation);
}
