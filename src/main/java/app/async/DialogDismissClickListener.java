/*
 * Click handler that dismisses the captured Dialog. Every classId branch, including the default,
 * calls dismiss, so the id only separates the places that create this listener. Ids 0 to 3 first
 * read the FilePickerActivity or MainActivity companion into an unused local.
 */
package app.async;

import android.app.Dialog;
import android.view.View;

import com.renmevia.nearshare.FilePickerActivity;
import com.renmevia.nearshare.MainActivity;

public final class DialogDismissClickListener implements View.OnClickListener {
    // Selects which of the merged click handlers runs
    public final int classId;
    /**
     * The same dialog is dismissed on every click, whatever the view or classId.
     */
    public final Dialog dialog;

    public DialogDismissClickListener(Dialog dialog, int i) {
        this.classId = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog;
        // Any classId outside 0 to 10 falls to the default, which also dismisses, so no id leaves
        // the dialog open.
        switch (this.classId) {
            case 0 /*0*/: {
                // The companion is read into a local that is never used afterwards.
                FilePickerCompanion filePickerCompanion = FilePickerActivity.Companion;
                dialog = this.dialog;
                dialog.dismiss();
                return;
            }
            case 1 /*1*/: {
                FilePickerCompanion filePickerCompanion2 = FilePickerActivity.Companion;
                dialog = this.dialog;
                dialog.dismiss();
                return;
            }
            case 2 /*2*/: {
                FilePickerCompanion filePickerCompanion3 = FilePickerActivity.Companion;
                dialog = this.dialog;
                dialog.dismiss();
                return;
            }
            case 3 /*3*/: {
                // Unlike ids 0 to 2, id 3 reads the MainActivity companion; the outcome is the
                // same dismiss.
                MainCompanion mainCompanion = MainActivity.Companion;
                dialog = this.dialog;
                dialog.dismiss();
                return;
            }
            // Ids 4 to 10 dismiss directly, without reading any companion.
            case 4 /*4*/:
                this.dialog.dismiss();
                return;
            case 5 /*5*/:
                this.dialog.dismiss();
                return;
            case 6 /*6*/:
                this.dialog.dismiss();
                return;
            case 7 /*7*/:
                this.dialog.dismiss();
                return;
            case 8 /*8*/:
                this.dialog.dismiss();
                return;
            case 9 /*9*/:
                this.dialog.dismiss();
                return;
            case 10 /*10*/:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }
}
