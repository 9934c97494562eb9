/*
 * When a dialog is dismissed, clears MainActivity's dialog field so the activity no longer refers
 * to it.
 */
package app.async;

import android.content.DialogInterface;

import com.renmevia.nearshare.MainActivity;

public final class DismissClearListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public DismissClearListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        // The field is cleared whichever dialog was dismissed, because the argument is ignored.
        mainActivity.dialog = null;
    }
}
