package app.flow.internal;

import app.flow.FirstMatchCollector;

import java.util.concurrent.CancellationException;

public final class AbortFlowException extends CancellationException {
    public final transient Object owner;

    public AbortFlowException(FirstMatchCollector firstMatchCollector) {
        super("Flow was aborted, no more elements needed");
        this.owner = firstMatchCollector;
    }

    /**
     * The trace is left empty, which makes early termination cheap to throw; owner records which
     * collector stopped the flow.
     */
    @Override // java.lang.Throwable
    public final Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
