/*
 * Function0 whose effect depends on classId. Ids 0 and 1 post a MainActivityRunnable to
 * MainActivity's uiHandler, and ids 3 and 4 call updateAccountUi directly. Id 2 returns the
 * private preferences file, and any other id returns the stored update_sources set. The UI ids
 * return Unit while the others return values, so each caller has to know which id it holds.
 */
package app.async;

import com.renmevia.nearshare.MainActivity;

import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function0;

public final class MainActivityActions implements Function0 {
    // Selects which of the merged actions runs
    public final int classId;
    public final MainActivity activity;

    public MainActivityActions(MainActivity mainActivity, int i) {
        this.classId = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        MainActivity mainActivity = this.activity;
        switch (this.classId) {
            case 0 /*0*/: {
                // Posting defers the work to the handler's thread, so invoke returns before it
                // runs. Id 0 posts runnable id 3, and id 1 posts runnable id 2.
                mainActivity.uiHandler.post(new MainActivityRunnable(mainActivity, 3));
                return unit;
            }
            case 1 /*1*/: {
                mainActivity.uiHandler.post(new MainActivityRunnable(mainActivity, 2));
                return unit;
            }
            case 2 /*2*/: {
                MainCompanion companion = MainActivity.Companion;
                // Mode 0 is Context.MODE_PRIVATE.
                return mainActivity.getSharedPreferences("h2share_main", 0);
            }
            case 3 /*3*/: {
                MainCompanion companion = MainActivity.Companion;
                // Unlike ids 0 and 1, this runs on the calling thread at once.
                mainActivity.updateAccountUi();
                return unit;
            }
            case 4 /*4*/: {
                MainCompanion companion = MainActivity.Companion;
                mainActivity.updateAccountUi();
                return unit;
            }
            default: {
                MainCompanion companion = MainActivity.Companion;
                Set<String> stringSet = mainActivity.getPrefs().getStringSet("update_sources", null);
                // Returns a new set copied from the stored one, or EmptySet when the key is
                // absent, so the result is never null.
                return stringSet != null ? CollectionsKt.toSet(stringSet) : EmptySet.INSTANCE;
            }
        }
    }
}
