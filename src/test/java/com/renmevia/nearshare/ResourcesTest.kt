/*
 * Checks, under Robolectric, that raw integer resource IDs still resolve. Layouts given by number
 * must inflate and hold the expected child views, drawables must load, and strings must be
 * non-empty. Three layouts are also inflated by their R names and checked for their child views.
 */
package com.renmevia.nearshare

import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    /**
     * Inflation goes through AppTheme so that layouts referring to theme attributes resolve as
     * they would inside the app.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private val inflater = LayoutInflater.from(context)

    @Test
    fun numericIdsInTheCodeResolveToTheirResources() {
        val about = inflater.inflate(2131427377, null)
        for (row in listOf(2131230834, 2131230837, 2131230838, 2131230839, 2131230840)) {
            assertNotNull(about.findViewById<TextView>(row))
        }
        assertNotNull(inflater.inflate(2131427380, null).findViewById<CheckBox>(R.id.checkRememberSender))
        assertNotNull(inflater.inflate(2131427381, null).findViewById<EditText>(R.id.editDeviceName))
        assertNotNull(inflater.inflate(2131427384, null).findViewById<View>(R.id.btnConfirm))
        assertNotNull(inflater.inflate(2131427386, null).findViewById<RadioGroup>(R.id.radioGroupSize))
        // A GridView root with attachToRoot false makes the inflater build GridView layout params
        // without adding the view; only that inflation succeeds is checked.
        inflater.inflate(2131427394, GridView(context), false)
        for (icon in listOf(2131165327, 2131165328, 2131165345, 2131165348, 2131165356, 2131165362,
                2131165365, 2131165366, 2131165383, 2131165384, 2131165389, 2131165399)) {
            assertNotNull(context.getDrawable(icon))
        }
        // Comparing with the named privacy-title string pins this number to that exact resource,
        // not just to any non-empty text.
        assertEquals(context.getString(R.string.legal_title_privacy), context.getString(2131755184))
        for (text in listOf(2131689822, 2131755179, 2131755312, 2131755313)) {
            assertTrue(context.getString(text).isNotEmpty())
        }
        // The second names of the same layouts.
        assertNotNull(inflater.inflate(R.layout.dialog_input, null).findViewById<EditText>(R.id.etInput))
        assertNotNull(inflater.inflate(R.layout.activity_file_picker, null).findViewById<GridView>(R.id.gridView))
        assertNotNull(inflater.inflate(R.layout.dialog_legal_document, null).findViewById<TextView>(R.id.documentContent))
    }
}
