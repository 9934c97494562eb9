/*
 * A suspend lambda that runs clearReceivedFiles for an activity and a list of ids. create makes a
 * fresh copy bound to a new continuation. invoke builds that copy and starts it with Unit.
 * invokeSuspend either makes the call or, when resumed, returns Unit.
 */
package app.async;

import com.renmevia.nearshare.ReceivedFilesActivity;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that deletes the given received files through clearReceivedFiles.
 */
public final class ReceivedFilesDeleteCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ReceivedFilesActivity activity;
    public final List ids;
    /**
     * 0 before the call is made and 1 after it; this lets invokeSuspend tell a fresh start from a
     * resumption.
     */
    private int label;

    public ReceivedFilesDeleteCoroutine(ReceivedFilesActivity activity, List ids, Continuation continuation) {
        // Arity 2 matches Function2: the scope and the continuation.
        super(2, continuation);
        this.activity = activity;
        this.ids = ids;
    }

    @Override // kotlin.coroutines.jvm.internal.SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        return new ReceivedFilesDeleteCoroutine(this.activity, this.ids, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Each invoke runs on a new instance, so label starts at 0 while the activity and the ids
        // carry over; the scope argument is not kept.
        return ((ReceivedFilesDeleteCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        // A failure passed in on resumption is rethrown here, which ends the coroutine with the
        // exception from clearReceivedFiles.
        ResultKt.throwOnFailure(obj);
        // Label 1 is the resumption after clearReceivedFiles suspended.
        if (this.label == 0) {
            this.label = 1;
            Object result = ClearReceivedFilesCoroutineKt.clearReceivedFiles(this.activity, this.ids, this);
            // COROUTINE_SUSPENDED goes straight back to the caller. The coroutine later resumes
            // here with label 1 and falls through to Unit.
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        }
        return Unit.INSTANCE;
    }
}
