package app.flow;

import frames.SuspendFrame;

import coroutines.SuspendCallback;

public final class EmitContinuation extends SuspendFrame {
    public int label;
    public Object result;
    public FirstMatchCollector sink;
    public final FirstMatchCollector owner;
    public Object value;

    public EmitContinuation(FirstMatchCollector firstMatchCollector, SuspendCallback continuation) {
        super(continuation);
        this.owner = firstMatchCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this as a resumed call, so emit uses this frame's saved state; the
        // value argument is null on this path.
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
