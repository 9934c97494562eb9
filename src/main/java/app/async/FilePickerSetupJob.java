/*
 * Coroutine body that passes a captured file list to FilePickerActivity.showGroups for a captured
 * activity. create ignores its first argument and copies activity and files into a new job bound
 * to the given completion. invoke builds that copy and runs its invokeSuspend with Unit.
 * invokeSuspend first rethrows a failed result, so showGroups is not called on failure.
 */
package app.async;

import com.renmevia.nearshare.FilePickerActivity;

import java.util.List;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

public final class FilePickerSetupJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FilePickerActivity activity;
    public final List files;

    public FilePickerSetupJob(FilePickerActivity activity, List files, Continuation completion) {
        super(2, completion);
        this.activity = activity;
        this.files = files;
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        return new FilePickerSetupJob(activity, files, completion);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        return ((FilePickerSetupJob) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
        FilePickerActivity.showGroups(activity, files);
        return Unit.INSTANCE;
    }
}
