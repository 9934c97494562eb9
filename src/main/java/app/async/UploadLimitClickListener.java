/*
 * Validates an upload size in megabytes chosen in a dialog, saves it and reports it. The value
 * comes from the trimmed EditText when the custom radio is checked, otherwise from
 * limitsByRadioId. A valid value is written to SharedPreferences under max_upload_size_mb, passed
 * to callback, announced in a toast, and then the dialog is dismissed; rejected input returns
 * early and leaves the dialog open.
 */
package app.async;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.renmevia.nearshare.R;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import java.util.Map;

/**
 * Apply handler for the upload-size-limit dialog. The value is read either from the
 * custom-number EditText or from the preset mapped to the chosen radio button.
 */
public final class UploadLimitClickListener implements View.OnClickListener {
    public final RadioGroup radioGroup;
    public final EditText numbers;
    public final LegalDocumentsHelper settings;
    public final Map limitsByRadioId;
    public final Function1 callback;
    public final Dialog dialog;

    public UploadLimitClickListener(RadioGroup group, EditText numbers,
                                    LegalDocumentsHelper settings, Map limitsByRadioId,
                                    Function1 callback, Dialog dialog) {
        this.radioGroup = group;
        this.numbers = numbers;
        this.settings = settings;
        this.limitsByRadioId = limitsByRadioId;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        int checkedId = radioGroup.getCheckedRadioButtonId();
        Integer mb;
        if (checkedId == R.id.radioCustom) {
            String raw = StringsKt.trim((CharSequence) numbers.getText().toString()).toString();
            // toIntOrNull gives null for text that is not a number and for values outside Int
            // range, such as "abc" or "99999999999"; " 250 " becomes 250 after trimming.
            mb = StringsKt.toIntOrNull(raw);
            if (mb == null || mb <= 0) {
                Toast.makeText(settings.activity, R.string.upload_limit_invalid, android.widget.Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            mb = (Integer) limitsByRadioId.get(checkedId);
            // A checked id with no preset, including -1 when no button is checked, returns without
            // any toast and keeps the dialog open.
            if (mb == null) {
                return;
            }
        }
        ((SharedPreferences) settings.lazyValue.getValue()).edit()
                .putInt("max_upload_size_mb", mb).apply();
        // The preference is stored before callback runs; apply writes it asynchronously.
        callback.invoke(mb);
        Toast.makeText(settings.activity,
                settings.activity.getString(R.string.upload_limit_updated, LegalDocumentsHelper.formatSize(mb)),
                android.widget.Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
