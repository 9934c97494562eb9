/*
 * Dialog button handler chosen by classId. Id 0 finishes the activity. Any other id treats the
 * activity as a ReceivedFilesActivity and, if it lists files, launches
 * ReceivedFilesDeleteCoroutine with the ids of every listed file. That coroutine runs on the IO
 * dispatcher inside the activity's lifecycle scope, so it is cancelled when that lifecycle is
 * destroyed.
 */
package app.async;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import com.renmevia.nearshare.MainActivity;
import com.renmevia.nearshare.ReceivedFilesActivity;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class ActivityActionClickListener implements DialogInterface.OnClickListener {
    // Selects which of the merged click handlers runs
    public final int classId;
    public final AppCompatActivity activity;

    public ActivityActionClickListener(AppCompatActivity appCompatActivity, int i) {
        this.classId = i;
        this.activity = appCompatActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AppCompatActivity activity;
        switch (this.classId) {
            case 0 /*0*/: {
                MainCompanion companion = MainActivity.Companion;
                activity = this.activity;
                activity.finish();
                return;
            }
            default:
                // Any non-zero classId requires the activity passed to the constructor to be a
                // ReceivedFilesActivity, or this cast throws.
                ReceivedFilesActivity receivedFilesActivity = (ReceivedFilesActivity) this.activity;
                // With an empty list no coroutine is launched at all.
                if (!receivedFilesActivity.files.isEmpty()) {
                    Iterable files = receivedFilesActivity.files;
                    // The id list is presized to the file count, or 10 when the size is unknown;
                    // e.g. files with ids 4, 7 and 9 give [4, 7, 9].
                    ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(files, 10));
                    Iterator it = files.iterator();
                    while (it.hasNext()) {
                        arrayList.add(Long.valueOf(((ReceivedFile) it.next()).id));
                    }
                    // The coroutine gets this separate id list, so later changes to files do not
                    // alter which ids it receives.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(receivedFilesActivity), Dispatchers.getIO(), CoroutineStart.DEFAULT, new ReceivedFilesDeleteCoroutine(receivedFilesActivity, arrayList, null));
                }
                return;
        }
    }
}
