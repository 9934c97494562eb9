/*
 * Row click handler that toggles one item's selection in MainActivity. classId 0 treats the item
 * as a pending upload and uses selectedPendingIds. Any other id treats it as a shared file and
 * uses selectedSharedIds. Each click flips the id's membership, sets the row background and check
 * icon to the new state, and then calls updateActionButtons so the actions match the selection.
 * The item must be the type that fits the classId, or the cast throws.
 */
package app.async;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.renmevia.nearshare.MainActivity;
import com.renmevia.nearshare.service.SessionManager;

import java.util.Set;

public final class SelectionToggleListener implements View.OnClickListener {
    // Selects which of the merged click handlers runs
    public final int classId;
    public final MainActivity activity;
    public final Object item;
    public final View row;
    public final ImageView checkIcon;

    public SelectionToggleListener(MainActivity mainActivity, Object obj, View view, ImageView imageView, int i) {
        this.classId = i;
        this.activity = mainActivity;
        this.item = obj;
        this.row = view;
        this.checkIcon = imageView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0 /*0*/: {
                MainActivity mainActivity = this.activity;
                Set set = mainActivity.selectedPendingIds;
                SessionManager.PendingUpload upload = (SessionManager.PendingUpload) this.item;
                // selected holds the new state: true when the id was absent and is about to be
                // added.
                boolean selected = !set.contains(upload.getUploadId());
                Set selection = mainActivity.selectedPendingIds;
                String uploadId = upload.getUploadId();
                if (selected) {
                    selection.add(uploadId);
                } else {
                    selection.remove(uploadId);
                }
                // Picks one of two drawable resources according to the new state.
                Drawable drawable = ContextCompat.getDrawable(mainActivity, selected ? 2131165328 : 2131165327);
                this.row.setBackground(drawable);
                // 0 is View.VISIBLE and 8 is View.GONE, so an unselected row's icon takes no
                // space.
                int visibility = selected ? 0 : 8;
                this.checkIcon.setVisibility(visibility);
                // Runs after the set has changed, so the buttons see the new selection.
                mainActivity.updateActionButtons();
                return;
            }
            default: {
                MainActivity mainActivity = this.activity;
                Set set = mainActivity.selectedSharedIds;
                SessionManager.SharedFile file = (SessionManager.SharedFile) this.item;
                // Same toggle as case 0, keyed on the shared file's id.
                boolean selected = !set.contains(file.getId());
                Set selection = mainActivity.selectedSharedIds;
                String id = file.getId();
                if (selected) {
                    selection.add(id);
                } else {
                    selection.remove(id);
                }
                // The row's look follows the same rule as in case 0.
                Drawable drawable = ContextCompat.getDrawable(mainActivity, selected ? 2131165328 : 2131165327);
                this.row.setBackground(drawable);
                int visibility = selected ? 0 : 8;
                this.checkIcon.setVisibility(visibility);
                mainActivity.updateActionButtons();
                return;
            }
        }
    }
}
