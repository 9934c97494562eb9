/*
 * Enables the size text field only while the custom radio option is checked, and puts the default
 * value into a blank field with the cursor at its end.
 */
package app.async

import android.widget.EditText
import android.widget.RadioGroup

import com.renmevia.nearshare.R

class CustomSizeRadioListener(
    private val editText: EditText,
    private val defaultValue: Int
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        val enabled = checkedId == R.id.radioCustom
        editText.isEnabled = enabled
        if (enabled) {
            val text = editText.text
            // Text the user already typed is kept; only an empty or whitespace-only field gets the
            // default.
            if (text.isBlank()) {
                editText.setText(defaultValue.toString())
                editText.setSelection(editText.text.length)
            }
        }
    }
}
