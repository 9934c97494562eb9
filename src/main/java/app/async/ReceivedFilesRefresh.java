/*
 * Coroutine body that replaces ReceivedFilesActivity's file list with a new list and brings the
 * dependent state in line with it. It stores a mutable copy as files and trims selectedFiles to
 * ids still present. It then notifies the adapter if one exists and refreshes the empty state,
 * subtitle and buttons. invoke builds a fresh instance via create and runs it once without
 * suspending; since it touches views, it belongs on the main thread.
 */
package app.async;

import android.widget.BaseAdapter;

import com.renmevia.nearshare.ReceivedFilesActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class ReceivedFilesRefresh extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ReceivedFilesActivity this$0;
    public final List $delta;

    public ReceivedFilesRefresh(ReceivedFilesActivity receivedFilesActivity, ArrayList arrayList, Continuation continuation) {
        super(2, continuation);
        this.this$0 = receivedFilesActivity;
        this.$delta = arrayList;
    }

    @Override // kotlin.coroutines.jvm.internal.SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        return new ReceivedFilesRefresh(this.this$0, (ArrayList) this.$delta, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        ReceivedFilesRefresh refresh = (ReceivedFilesRefresh) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        refresh.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // A separate mutable list is stored, so later edits to files do not change the captured
        // list.
        List files = CollectionsKt.toMutableList(this.$delta);
        ReceivedFilesActivity receivedFilesActivity = this.this$0;
        receivedFilesActivity.files = files;
        // The ids go into a set so the selection can be trimmed in one call.
        ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(files, 10));
        Iterator iterator = files.iterator();
        while (iterator.hasNext()) {
            long id = ((ReceivedFile) iterator.next()).id;
            ids.add(new Long(id));
        }
        Set set = CollectionsKt.toSet(ids);
        // retainAll drops selections whose file is gone; e.g. selected {3, 5} with new ids {5, 8}
        // leaves {5}.
        receivedFilesActivity.selectedFiles.retainAll(set);
        BaseAdapter baseAdapter = receivedFilesActivity.adapter;
        if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
        }
        // These three updates run after the list and selection change, so they read the new state.
        receivedFilesActivity.updateEmptyState();
        receivedFilesActivity.updateSubtitle();
        receivedFilesActivity.updateButtons();
        return Unit.INSTANCE;
    }
}
