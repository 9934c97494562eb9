/*
 * Coroutine body that reports an error in a short toast on the captured MainActivity, using a
 * fixed prefix and the captured Throwable's message. invoke makes a new instance through create
 * and runs invokeSuspend once with Unit, which completes without suspending. Because it shows a
 * Toast, it needs a Looper thread such as the main thread.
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

public final class BatchCancelFailedToast extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity $activity;
    public final Throwable $error;

    public BatchCancelFailedToast(MainActivity mainActivity, Throwable th, Continuation continuation) {
        super(2, continuation);
        this.$activity = mainActivity;
        this.$error = th;
    }

    @Override // kotlin.coroutines.jvm.internal.SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        return new BatchCancelFailedToast(this.$activity, this.$error, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        BatchCancelFailedToast toast = (BatchCancelFailedToast) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        toast.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume result is rethrown here, and no toast is shown.
        ResultKt.throwOnFailure(obj);
        String message = this.$error.getMessage();
        // If getMessage() returns null, a fixed fallback text follows the prefix instead.
        String str = "批量取消失败：" + (message == null ? "未知错误" : message);
        MainActivity mainActivity = this.$activity;
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(mainActivity, str, 0).show();
        return Unit.INSTANCE;
    }
}
