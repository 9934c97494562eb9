/*
 * Coroutine body that shows a short toast on the captured MainActivity with a fixed prefix and the
 * captured Throwable's message. invoke builds a new instance through create and runs invokeSuspend
 * once with Unit. invokeSuspend returns without suspending. Because it uses Toast, it must run on
 * a Looper thread such as the main thread.
 */
package app.async;

import android.widget.Toast;

import com.renmevia.nearshare.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class ReceiveFailedToast extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity $activity;
    public final Throwable $error;

    public ReceiveFailedToast(MainActivity mainActivity, Throwable th, Continuation continuation) {
        super(2, continuation);
        this.$activity = mainActivity;
        this.$error = th;
    }

    @Override // kotlin.coroutines.jvm.internal.SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        return new ReceiveFailedToast(this.$activity, this.$error, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        ReceiveFailedToast toast = (ReceiveFailedToast) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        toast.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure in the resume result is rethrown here, so no toast appears.
        ResultKt.throwOnFailure(obj);
        String message = this.$error.getMessage();
        // When the throwable has no message, a fixed fallback text follows the prefix instead of
        // "null".
        String str = "批量接收失败：" + (message == null ? "未知错误" : message);
        MainActivity mainActivity = this.$activity;
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(mainActivity, str, 0).show();
        return Unit.INSTANCE;
    }
}
