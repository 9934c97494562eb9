// Stand-in: the form in which the binding classes call androidx.viewbinding's
// ViewBindings.findChildViewById (id first, then the root view).
package views;

import android.view.View;

import androidx.viewbinding.ViewBindings;

public final class ViewLookup {
    private ViewLookup() {
    }

    public static <T extends View> T findById(int id, View rootView) {
        return ViewBindings.findChildViewById(rootView, id);
    }
}
