package app.flow;

import java.util.Iterator;

import frames.SuspendFrame;

import coroutines.SuspendCallback;

public final class CollectContinuation extends SuspendFrame {
    public int label;
    public Object result;
    public Emitter collector;
    public Iterator iterator;
    public final IterableFlow owner;

    public CollectContinuation(IterableFlow iterableFlow, SuspendCallback continuation) {
        super(continuation);
        this.owner = iterableFlow;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this as a resumed call, so collect uses this frame's saved state; the
        // emitter argument is null on this path.
        this.label |= Integer.MIN_VALUE;
        return this.owner.collect(null, this);
    }
}
