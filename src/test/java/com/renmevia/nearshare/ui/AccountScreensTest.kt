/*
 * Drives sign-in, registration, sign-out, account deletion, membership, trial, card activation,
 * device unbinding and the received-files gate through Robolectric activities, while licence calls
 * go to a loopback server that answers 503 unless a test changes its status and reply. Each test
 * checks what the screens show, which sessions the LicenseManager still holds, and the JSON bodies
 * the server recorded per path, read through sent(). Background licence work is awaited with
 * waitFor and drained by settle() after each test, before the server closes, so one test's
 * requests do not spill into the next.
 */
package com.renmevia.nearshare.ui

import com.renmevia.nearshare.waitFor
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.renmevia.nearshare.license.LicenseEvents
import com.renmevia.nearshare.license.SessionType
import app.async.ActionClickListener3
import app.async.LicenseProvider
import app.async.MembershipManager
import com.renmevia.nearshare.MainActivity
import com.renmevia.nearshare.R
import com.renmevia.nearshare.license.DeviceDto
import com.renmevia.nearshare.license.LicenseManager
import com.renmevia.nearshare.license.LoopbackServer
import com.renmevia.nearshare.license.SessionData
import kotlinx.coroutines.Job
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.renmevia.nearshare.util.LinkUtils
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The account jobs through their screens, against a loopback licence server that refuses (the
 * stand-in never grants anything). Jobs that need a session begin behind the refusal: the test
 * stores the session itself, as if sign-in had passed.
 */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a fresh instance for every test, so clearSessions runs before each one and a
     * test starts signed out unless it saves a session itself.
     */
    private val license = LicenseProvider.getLicense(app).apply { clearSessions() }

    // A refusal that keeps the stored session (a business code other than session_invalid/account_disabled).
    private val server = LoopbackServer(503, """{"code":"unavailable","msg":"refused here"}""")

    @After
    fun stop() {
        // Draining runs before close, so checks still in flight get their reply instead of failing
        // against a closed port.
        license.settle()
        server.close()
    }

    /** The licence checks that a test started end before the next test begins. */
    private fun LicenseManager.settle() {
        // The wait gives up after 8000 ms even if children remain, so a hung check ends the loop
        // rather than the run.
        val end = System.currentTimeMillis() + 8000
        // Idling the main looper runs callbacks the coroutines posted, and the children only
        // finish once those have run. The !! throws if the scope carries no Job.
        while (scope.coroutineContext[Job]!!.children.any() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun signedIn() = license.saveSession(SessionData("tok", "u1", "a@b.c"), SessionType.MAIN)

    /**
     * The !! throws if nothing was posted to that path. jsonPrimitive throws on a nested object or
     * array, so only flat bodies can be read; a value such as machine_components arrives as one
     * string.
     */
    private fun sent(path: String): Map<String, String> =
        Json.parseToJsonElement(server.bodies[path]!!).jsonObject.mapValues { it.value.jsonPrimitive.content }

    /**
     * Gives null when no toast has been shown since the last ShadowToast.reset().
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * setup() runs create, start and resume, so the form is live when it returns.
     */
    private fun auth() = Robolectric.buildActivity(AuthActivity::class.java).setup().get()

    /**
     * Every call rewrites all three fields, so an earlier confirm value never carries over; it
     * defaults to empty for sign-in.
     */
    private fun AuthActivity.submit(email: String, password: String, confirm: String = "") {
        findViewById<EditText>(R.id.et_username).setText(email)
        findViewById<EditText>(R.id.et_password).setText(password)
        findViewById<EditText>(R.id.et_confirm_password).setText(confirm)
        findViewById<View>(R.id.btn_submit).performClick()
    }

    @Test
    fun signInChecksTheFormThenShowsTheServersRefusalUnderIt() {
        val activity = auth()
        // There is no '@', so the form is rejected locally and the server records nothing.
        activity.submit("no-at-sign", "pw")
        assertEquals("请输入有效的邮箱地址和密码", activity.tvError.text.toString())
        assertTrue(server.bodies.isEmpty())

        activity.submit(" a@b.c ", "pw")
        waitFor(8000) { activity.tvError.text.toString() == "refused here" }
        assertEquals(mapOf("app_id" to "YOUR_APP_ID", "email" to "a@b.c", "password" to "pw"), sent("/api/v2/account/login"))
        assertNull(license.loadSession(SessionType.MAIN))
        assertFalse(activity.isFinishing)
        // After the refusal the screen stays open and the submit button is enabled again for
        // another try.
        assertTrue(activity.findViewById<View>(R.id.btn_submit).isEnabled)
    }

    @Test
    fun registerNeedsTheConfirmationAndSendsEachFieldInItsPlace() {
        val activity = auth()
        // The register tab shows the confirmation row, which sign-in leaves hidden.
        activity.findViewById<View>(R.id.tab_register).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_confirm_password).visibility)
        activity.submit("a@b.c", "pw1", "pw2")
        assertEquals("两次输入的密码不一致", activity.tvError.text.toString())

        activity.submit("a@b.c", "pw1", "pw1")
        waitFor(8000) { activity.tvError.text.toString() == "refused here" }
        // Registration sends app_id APP001, while login sent YOUR_APP_ID.
        assertEquals(mapOf("app_id" to "APP001", "email" to "a@b.c", "password" to "pw1"), sent("/api/v2/account/register"))
        assertNull(license.loadSession(SessionType.MAIN))
    }

    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Assumes the click opens a dialog; otherwise getLatestDialog returns whichever dialog was
     * shown before.
     */
    private fun MainActivity.open(row: Int): Dialog {
        findViewById<View>(row).performClick()
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun signOutFromTheDrawerClearsTheSessionsAndTheDrawerAccount() {
        signedIn()
        // A TRIAL session is stored too, to show that sign-out clears both kinds.
        license.saveSession(SessionData("tok", "u1", "a@b.c"), SessionType.TRIAL)
        val activity = main()
        assertEquals("a@b.c", activity.findViewById<TextView>(R.id.tvDrawerAccountEmail).text.toString())

        // In this layout the btnDrawerUsageGuide row opens the sign-out confirmation.
        activity.open(R.id.btnDrawerUsageGuide).findViewById<View>(R.id.btnConfirm).performClick()
        waitFor(8000) { activity.findViewById<View>(R.id.btnDrawerLogin).visibility == View.VISIBLE }
        assertNull(license.loadSession(SessionType.MAIN))
        assertNull(license.loadSession(SessionType.TRIAL))
        assertEquals("", activity.findViewById<TextView>(R.id.tvDrawerAccountEmail).text.toString())
    }

    @Test
    fun deleteAccountNeedsPasswordAndTickThenToastsTheRefusalAndKeepsTheSession() {
        signedIn()
        val activity = main()
        // Here btnDrawerSettings opens the delete dialog, whose editSenderName holds the password
        // and checkRememberSender is the acknowledgement tick; the empty password is checked
        // before the tick.
        val dialog = activity.open(R.id.btnDrawerSettings)
        val confirm = dialog.findViewById<View>(R.id.btnConfirm)
        confirm.performClick()
        assertEquals(app.getString(R.string.card_code_empty), toast())
        dialog.findViewById<EditText>(R.id.editSenderName).setText("secret")
        confirm.performClick()
        assertEquals(app.getString(R.string.card_code_agree), toast())

        dialog.findViewById<CheckBox>(R.id.checkRememberSender).isChecked = true
        confirm.performClick()
        // The refusal message is formatted into send_failed. Because the reply code is
        // "unavailable", not session_invalid, the session and drawer email survive.
        waitFor(8000) { toast() == app.getString(R.string.send_failed, "refused here") }
        assertEquals(
            mapOf("app_id" to "YOUR_APP_ID", "session_token" to "tok", "password" to "secret", "ack_confirm" to "true"),
            sent("/api/v2/account/delete"),
        )
        assertNotNull(license.loadSession(SessionType.MAIN))
        assertEquals("a@b.c", activity.findViewById<TextView>(R.id.tvDrawerAccountEmail).text.toString())
    }

    @Test
    fun refusedSessionAtStartSignsOutAndToastsOnceOnResume() {
        // Status and reply are changed before the activity starts, so the startup check already
        // gets the session_invalid refusal.
        server.status = 401
        server.reply = """{"code":"session_invalid","msg":"x"}"""
        signedIn()
        // The flag is shared across tests, so it is reset here to keep an earlier test's value out
        // of this one.
        LicenseEvents.sessionInvalidated = false
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The flag is set before the session is cleared.
        waitFor(8000) { server.bodies.containsKey("/api/v2/check") && license.loadSession(SessionType.MAIN) == null }

        // The check runs in the background, so its flag is seen on the first resume after it: the
        // one in setup() when the check was quicker, else this one.
        controller.pause().resume()
        assertTrue(ShadowToast.showedToast("登录已过期，请重新登录"))
        // Showing the toast clears the flag, which is why the second resume shows nothing.
        assertFalse(LicenseEvents.sessionInvalidated)
        ShadowToast.reset()
        controller.pause().resume()
        assertNull(toast())
    }

    private fun membership(): MembershipActivity {
        val activity = Robolectric.buildActivity(MembershipActivity::class.java).setup().get()
        // The product row fills in the background, so tests wait for at least one card before
        // looking.
        waitFor(8000) { activity.llProductRow.childCount > 0 }
        return activity
    }

    @Test
    fun membershipScreenShowsTheFreeTierTheBuiltInCatalogueAndNoDevicesWhenRefused() {
        signedIn()
        val activity = membership()
        assertEquals(app.getString(R.string.status_free), activity.tvTierBadge.text.toString())
        assertEquals(View.GONE, activity.tvExpiry.visibility)
        // With the market refused, the row holds the 4 products of the built-in catalogue.
        assertEquals(4, activity.llProductRow.childCount)
        assertEquals(View.GONE, activity.llDeviceSection.visibility)
        assertEquals("tok", sent("/api/v2/devices")["session_token"])
        assertEquals("tok", sent("/api/v2/check")["session_token"])
        assertTrue(server.bodies.containsKey("/api/v2/market/products"))

        // A catalogue product has no purchase link: the others dim and the card-code field takes focus.
        activity.llProductRow.getChildAt(1).performClick()
        // Only child 0 is checked for dimming; the tapped card 1 stays at full alpha.
        assertEquals(0.6f, activity.llProductRow.getChildAt(0).alpha)
        assertEquals(1f, activity.llProductRow.getChildAt(1).alpha)
        assertTrue(activity.etCardCode.hasFocus())
    }

    @Test
    fun trialAndCardRefusalsAreShownAndTheButtonsComeBack() {
        signedIn()
        val activity = membership()
        activity.btnTrial.performClick()
        waitFor(8000) { toast() == "refused here" && activity.btnTrial.isEnabled }
        val trial = sent("/api/v2/trial/start")
        assertEquals("tok", trial["session_token"])
        // The check only asks that the string contains fingerprint_hash, not for its full shape.
        assertTrue(trial["machine_components"]!!.contains("fingerprint_hash"))

        activity.btnActivate.performClick()
        // An empty code is rejected locally before any request.
        assertEquals(app.getString(R.string.membership_code_required), activity.tvActivateError.text.toString())
        activity.etCardCode.setText(" AB12 ")
        activity.btnActivate.performClick()
        waitFor(8000) { activity.tvActivateError.text.toString() == "refused here" && activity.btnActivate.isEnabled }
        // " AB12 " is sent trimmed and lower-cased as "ab12", while the field keeps the text as
        // typed.
        assertEquals("ab12", sent("/api/v2/activate")["serial"])
        assertEquals(" AB12 ", activity.etCardCode.text.toString())
    }

    @Test
    fun unbindSendsTheDeviceWithTheSessionThenReloads() {
        signedIn()
        val activity = membership()
        // Clearing first means the /api/v2/check awaited below can only come from the reload after
        // unbinding, not from the first load.
        server.bodies.clear()
        // btnTrial only serves as the clicked view passed to onClick.
        ActionClickListener3(5, activity, DeviceDto("dev-1", "phone", false)).onClick(activity.btnTrial)
        waitFor(8000) { server.bodies.containsKey("/api/v2/devices/remove") && server.bodies.containsKey("/api/v2/check") }
        assertEquals(mapOf("app_id" to "APP001", "device_id" to "dev-1", "session_token" to "tok"), sent("/api/v2/devices/remove"))
    }

    @Test
    fun withoutASessionProductTapAndActivationAskForSignInFirst() {
        val activity = membership()
        activity.llProductRow.getChildAt(0).performClick()
        // nextStartedActivity takes the intent off the queue, so the second check below sees the
        // intent from the activation tap.
        assertEquals(AuthActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // pendingAction records what to resume once sign-in returns.
        assertEquals("purchase_entry", activity.pendingAction)

        activity.btnActivate.performClick()
        assertEquals(AuthActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals("activation", activity.pendingAction)
        assertFalse(server.bodies.containsKey("/api/v2/activate"))
    }

    @Test
    fun freeTierGatesReceivedFilesWithTheUpgradeDialogLeadingToMembership() {
        assertFalse(MembershipManager.get(app).status.isMember)
        // 10_485_760 bytes is 10 × 1024 × 1024, the free-tier single-file limit.
        assertEquals(10_485_760L, license.verdict.maxSingleFileBytes)
        val activity = main()
        val dialog = activity.open(R.id.btnViewReceived)
        assertEquals("已接收文件是会员功能，开通后即可使用。", dialog.findViewById<TextView>(R.id.tvUpgradeMessage).text.toString())
        dialog.findViewById<View>(R.id.btnGoMembership).performClick()
        // Going to membership closes the dialog before the next screen starts.
        assertFalse(dialog.isShowing)
        assertEquals(MembershipActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun purchasePageLinkIsTheFirstAddressWithJsonSlashesUndone() {
        assertEquals("https://m.example/item?id=1", LinkUtils.extractLink("""<script>var u = "https:\/\/m.example\/item?id=1";</script>"""))
        assertNull(LinkUtils.extractLink("no link here"))
    }
}
