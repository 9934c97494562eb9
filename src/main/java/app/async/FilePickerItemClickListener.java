/*
 * Item click listener that only reads the FilePickerActivity companion into an unused local, so
 * item clicks change nothing.
 */
package app.async;

import android.view.View;
import android.widget.AdapterView;

import com.renmevia.nearshare.FilePickerActivity;

public final class FilePickerItemClickListener implements AdapterView.OnItemClickListener {
    public FilePickerItemClickListener() {
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // The position and id arguments are ignored.
        FilePickerCompanion filePickerCompanion = FilePickerActivity.Companion;
    }
}
