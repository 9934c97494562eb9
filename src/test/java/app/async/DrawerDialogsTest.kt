/*
 * Drives MainActivity's drawer rows under Robolectric and checks what each opened dialog stores
 * and shows. A helper clicks a row and takes the newest dialog. Each test then fills its fields,
 * confirms, and checks SharedPreferences, the drawer's labels or the cache directory. The tests
 * cover the device name, the custom upload limit and its validation, a legal document loaded from
 * assets, and cache clearing.
 */
package app.async

import com.renmevia.nearshare.waitFor
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.renmevia.nearshare.MainActivity
import com.renmevia.nearshare.R
import com.renmevia.nearshare.service.SessionManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The drawer's dialogs, opened from their rows in MainActivity as Robolectric starts it. */
@RunWith(RobolectricTestRunner::class)
class DrawerDialogsTest {
    /**
     * JUnit creates a new instance of the class for each test method, so every test gets a freshly
     * set-up activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * The upload-limit test reads max_upload_size_mb from this store.
     */
    private val prefs = activity.getSharedPreferences("h2share_main", 0)

    /**
     * Relies on the click opening its dialog synchronously; otherwise the latest dialog would be
     * an older one.
     */
    private fun open(row: Int): Dialog {
        activity.findViewById<View>(row).performClick()
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun deviceNameIsSavedAndShownInTheDrawer() {
        val dialog = open(R.id.btnDrawerUpgrade)
        // The padding spaces check that the name is trimmed before it is saved and shown.
        dialog.findViewById<EditText>(R.id.editDeviceName).setText("  Desk  ")
        dialog.findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals("Desk", SessionManager(activity).getDeviceName())
        assertEquals("Desk", activity.findViewById<TextView>(R.id.tvDrawerDeviceName).text.toString())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun customTransferLimitIsSavedWhereTheServerReadsIt() {
        val dialog = open(R.id.btnDrawerAbout)
        val field = dialog.findViewById<EditText>(R.id.editCustomSize)
        // The custom size field stays disabled until the custom radio button is checked.
        assertFalse(field.isEnabled)
        dialog.findViewById<RadioGroup>(R.id.radioGroupSize).check(R.id.radioCustom)
        assertTrue(field.isEnabled)
        field.setText("300")
        dialog.findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals(300, prefs.getInt("max_upload_size_mb", 0))
        assertEquals("300MB", activity.findViewById<TextView>(R.id.tvDrawerTransferLimit).text.toString())
        assertFalse(dialog.isShowing)
        // The dialog opens again on the stored custom value.
        val again = open(R.id.btnDrawerAbout)
        assertEquals(R.id.radioCustom, again.findViewById<RadioGroup>(R.id.radioGroupSize).checkedRadioButtonId)
        assertEquals("300", again.findViewById<EditText>(R.id.editCustomSize).text.toString())
    }

    @Test
    fun customSizeThatIsNotAPositiveWholeNumberIsRefused() {
        val dialog = open(R.id.btnDrawerAbout)
        dialog.findViewById<RadioGroup>(R.id.radioGroupSize).check(R.id.radioCustom)
        // Blank, non-numeric, zero, negative and fractional input must each show the invalid-limit
        // toast and keep the dialog open.
        for (text in listOf(" ", "abc", "0", "-5", "1.5")) {
            dialog.findViewById<EditText>(R.id.editCustomSize).setText(text)
            val shown = ShadowToast.shownToastCount()
            dialog.findViewById<View>(R.id.btnConfirm).performClick()
            assertEquals(shown + 1, ShadowToast.shownToastCount())
            assertEquals(activity.getString(R.string.upload_limit_invalid), ShadowToast.getTextOfLatestToast())
            assertTrue(dialog.isShowing)
        }
        // No refused value reached the preferences.
        assertFalse(prefs.contains("max_upload_size_mb"))
    }

    @Test
    fun legalDocumentOpensWithItsText() {
        val about = open(R.id.btnDrawerHelp)
        about.findViewById<View>(R.id.btnLegalPrivacy).performClick()
        // The about dialog closes before the document dialog opens.
        assertFalse(about.isShowing)
        val document = ShadowDialog.getLatestDialog()
        val content = document.findViewById<TextView>(R.id.documentContent)
        val expected = activity.assets.open("legal/PRIVACY-POLICY.md").bufferedReader().use { it.readText() }
        // The text loads asynchronously, so the test waits until it matches the asset file
        // exactly.
        waitFor { content.text.toString() == expected }
        assertEquals(
            activity.getString(R.string.legal_title_privacy),
            document.findViewById<TextView>(R.id.documentTitle).text.toString(),
        )
    }

    @Test
    fun clearCacheKeepsOnlyUploads() {
        // One file goes under uploads, one under update and one directly in the cache, so each
        // kind of entry is present.
        File(activity.cacheDir, "uploads/part").apply { parentFile!!.mkdirs() }.writeText("x")
        File(activity.cacheDir, "update/app.apk").apply { parentFile!!.mkdirs() }.writeText("x")
        File(activity.cacheDir, "thumb.png").writeText("x")
        activity.findViewById<View>(R.id.btnDrawerFeedback).performClick()
        waitFor { ShadowToast.showedToast(activity.getString(R.string.cache_cleared)) }
        // Only the uploads directory is left; the update folder and the loose file are gone.
        assertEquals(listOf("uploads"), activity.cacheDir.list()!!.toList())
    }
}
