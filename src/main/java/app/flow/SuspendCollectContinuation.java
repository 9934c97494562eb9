package app.flow;

import runtime.StateResult;

import frames.SuspendFrame;

import coroutines.SuspendCallback;

import suspension.SuspendMarker;

public final class SuspendCollectContinuation extends SuspendFrame {
    public Emitter collector;
    public Object element;
    public SlotFlow flow;
    public int label;
    public Object result;
    public SlotHolder slot;
    public final SlotFlow source;
    public StateResult stateResult;

    public SuspendCollectContinuation(SlotFlow slotFlow, SuspendCallback continuation) {
        super(continuation);
        this.source = slotFlow;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this as a resumed call for collect.
        this.label |= Integer.MIN_VALUE;
        // The result of collect is discarded, and suspension is always reported, so this frame
        // never completes through this return.
        this.source.collect(null, this);
        return SuspendMarker.COROUTINE_SUSPENDED;
    }
}
