package app.async;

import android.view.View;
import android.widget.CheckBox;

/**
 * onClick handler that toggles a CheckBox (kind 0).
 */
public final class CheckToggleClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public CheckToggleClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // Kind 0 expects target to be a CheckBox and flips it.
        switch (kind) {
            case 0: {
                CheckBox box = (CheckBox) target;
                box.setChecked(!box.isChecked());
                break;
            }
        }
    }
}
