/*
 * Wraps a MainActivityActions callback as a coroutine body so it can be launched in a scope. When
 * run, it calls the callback once and completes with Unit without suspending. The callback's own
 * return value is discarded.
 */
package app.async;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class DeferredInvoker extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Declared as Function0 but only ever set from a MainActivityActions, because the constructor
     * takes only that type. create relies on this when it casts back.
     */
    public final Function0 $action;

    public DeferredInvoker(MainActivityActions mainActivityActions, Continuation continuation) {
        super(2, continuation);
        this.$action = mainActivityActions;
    }

    @Override // kotlin.coroutines.jvm.internal.SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        return new DeferredInvoker((MainActivityActions) this.$action, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        DeferredInvoker deferredInvoker = (DeferredInvoker) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        deferredInvoker.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // For MainActivityActions ids 0 and 1 this only posts a runnable to uiHandler, so the
        // actual UI work happens later on that handler's thread.
        this.$action.invoke();
        return Unit.INSTANCE;
    }
}
