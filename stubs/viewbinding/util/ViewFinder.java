// Stand-in: the form in which the binding classes call androidx.viewbinding's
// ViewBindings.findChildViewById (id first, then the root view).
package util;

import android.view.View;

import androidx.viewbinding.ViewBindings;

public final class ViewFinder {
    private ViewFinder() {
    }

    public static <T extends View> T findChildViewById(int id, View rootView) {
        return ViewBindings.findChildViewById(rootView, id);
    }
}
