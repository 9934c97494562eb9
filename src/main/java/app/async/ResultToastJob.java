/*
 * Coroutine body that reports the outcome of a send in a long toast and then runs a completion
 * action. create copies the captured ApiResult, helper and action into a new job for the given
 * completion, and invoke runs that copy with Unit. invokeSuspend picks the message from the
 * ApiResult subtype, shows the toast on settings.activity, and only then calls onDone.
 */
package app.async;

import android.content.Context;
import android.widget.Toast;

import com.renmevia.nearshare.R;

import com.renmevia.nearshare.license.ApiResult;
import com.renmevia.nearshare.license.Failure;
import com.renmevia.nearshare.license.Success;

import com.renmevia.nearshare.license.AppFailure;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

public final class ResultToastJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ApiResult result;
    public final LegalDocumentsHelper settings;
    /**
     * Typed as Function0 but only ever set from a MainActivityActions, which is why create can
     * cast it back.
     */
    public final Function0 onDone;

    public ResultToastJob(ApiResult result, LegalDocumentsHelper settings, MainActivityActions onDone, Continuation completion) {
        super(2, completion);
        this.result = result;
        this.settings = settings;
        this.onDone = onDone;
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        return new ResultToastJob(result, settings, (MainActivityActions) onDone, completion);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        return ((ResultToastJob) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * The parameter result is the coroutine resume value; this.result is the captured ApiResult
     * that chooses the message.
     */
    @Override
    public Object invokeSuspend(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
        Toast toast;
        if (this.result instanceof Success) {
            toast = Toast.makeText(settings.activity, R.string.send_confirmed, android.widget.Toast.LENGTH_LONG);
        } else if (this.result instanceof Failure) {
            Context context = settings.activity;
            // The failure text is send_failed formatted with AppFailure.describe of the wrapped
            // error.
            String msg = context.getString(R.string.send_failed, AppFailure.describe(((Failure) this.result).getErr()));
            toast = Toast.makeText(context, msg, android.widget.Toast.LENGTH_LONG);
        } else {
            // Any other ApiResult subtype throws here, so no toast is shown and onDone is not
            // called.
            throw new kotlin.NoWhenBranchMatchedException();
        }
        toast.show();
        onDone.invoke();
        return Unit.INSTANCE;
    }
}
