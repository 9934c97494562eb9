package app.async;

import android.view.View;
import android.widget.CheckBox;

import com.google.android.material.datepicker.MaterialDatePicker;

/**
 * onClick handler that toggles a CheckBox, or forwards the click to a date picker.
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
        // Kind 0 expects target to be a CheckBox and flips it. Any other kind casts target to
        // MaterialDatePicker, so a mismatched pair throws ClassCastException on click.
        switch (kind) {
            case 0: {
                CheckBox box = (CheckBox) target;
                box.setChecked(!box.isChecked());
                break;
            }
            default: {
                MaterialDatePicker.g((MaterialDatePicker<?>) target, view);
                break;
            }
        }
    }
}
