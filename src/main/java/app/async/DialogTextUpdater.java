/*
 * Coroutine body that sets a dialog's TextView to a message, but only while that dialog is still
 * showing. A result that arrives after the dialog closed is therefore dropped. An empty message is
 * replaced by a string resource. invoke builds a fresh instance via create and runs it once
 * without suspending, so it needs the main thread.
 */
package app.async;

import android.app.Dialog;
import android.widget.TextView;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class DialogTextUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Dialog $dialog;
    public final String $msgText;
    public final TextView $textView;

    public DialogTextUpdater(Dialog dialog, String msgText, TextView textView, Continuation continuation) {
        super(2, continuation);
        this.$dialog = dialog;
        this.$msgText = msgText;
        this.$textView = textView;
    }

    @Override // kotlin.coroutines.jvm.internal.SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        return new DialogTextUpdater(this.$dialog, this.$msgText, this.$textView, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        DialogTextUpdater updater = (DialogTextUpdater) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        updater.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // When the dialog is no longer showing, the text view is left untouched.
        if (this.$dialog.isShowing()) {
            CharSequence charSequence = this.$msgText;
            // Only length 0 counts as empty; a message of just spaces is shown as given.
            if (charSequence.length() == 0) {
                // setText(int) resolves the number as a string resource id.
                this.$textView.setText(2131755179);
            } else {
                this.$textView.setText(charSequence);
            }
        }
        return Unit.INSTANCE;
    }
}
