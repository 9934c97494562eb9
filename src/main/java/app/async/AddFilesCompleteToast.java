/*
 * Coroutine body that runs after files are accepted. It refreshes MainActivity's shared-files UI
 * and then toasts how many files were accepted. create copies the captured activity and list into
 * a new instance. invoke creates one and runs invokeSuspend with Unit, which finishes without
 * suspending and therefore belongs on the main thread.
 */
package app.async;

import android.widget.Toast;

import com.renmevia.nearshare.MainActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class AddFilesCompleteToast extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity $activity;
    /**
     * Only the size of this list is read.
     */
    public final List $accepted;

    public AddFilesCompleteToast(MainActivity mainActivity, ArrayList arrayList, Continuation continuation) {
        super(2, continuation);
        this.$activity = mainActivity;
        this.$accepted = arrayList;
    }

    @Override // kotlin.coroutines.jvm.internal.SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        // The cast restores the constructor's ArrayList type; the same list object is handed on.
        return new AddFilesCompleteToast(this.$activity, (ArrayList) this.$accepted, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        AddFilesCompleteToast toast = (AddFilesCompleteToast) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        toast.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        MainCompanion companion = MainActivity.Companion;
        MainActivity mainActivity = this.$activity;
        // Passes null to updateSharedFilesUi, so the list is refreshed before the toast appears.
        mainActivity.updateSharedFilesUi(null);
        // E.g. three accepted files give a short toast with the number 3 between a fixed prefix
        // and suffix.
        Toast.makeText(mainActivity, "已添加 " + this.$accepted.size() + " 个文件", 0).show();
        return Unit.INSTANCE;
    }
}
