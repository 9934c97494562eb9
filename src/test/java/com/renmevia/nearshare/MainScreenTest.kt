/*
 * Drives MainActivity under Robolectric through its main-screen jobs: starting and stopping
 * sharing, pair codes, adding files, accepting or cancelling pending uploads, selection-based bulk
 * buttons, single-row actions, peer kicks, gated and guide dialogs, the drawer, the badge and the
 * static formatting helpers. Each test gets a new activity from start, after the DownloadsProvider
 * class is registered under the media authority. No host runs services here, so runServices builds
 * and starts ShareService for each intent the app queued. startSharing chains the click, that pass
 * and a 600 ms looper advance before it reads the activity's session manager, and stop turns
 * sharing off whenever a test left it on.
 */
package com.renmevia.nearshare

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.renmevia.nearshare.service.SessionManager
import com.renmevia.nearshare.service.ShareService
import java.io.File
import java.time.Duration
import mediastore.DownloadsProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The main screen's jobs, through MainActivity as Robolectric starts it, with ShareService run for the host. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Rebuilt in start for every test; each helper below reads its views.
     */
    private lateinit var activity: MainActivity
    /**
     * A getter, so every use fetches the main looper's shadow; tests use it to run posted work and
     * to move time on for delayed checks and the periodic list refresh.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun start() {
        // The provider is registered before the activity is built, so MediaStore writes made while
        // accepting uploads reach it; acceptPendingSavesToDownloadsAndCountsTheBadge finds the
        // saved file under filesDir/downloads/Download.
        Robolectric.setupContentProvider(DownloadsProvider::class.java, "media")
        // setup carries the activity through create, start and resume, so its views and dialogs
        // already exist when a test begins.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stop() {
        // Runs only if a test left ShareService.isSharing on; the stop action goes straight
        // through runServices, so the service's stop path runs before the next test starts.
        if (ShareService.isSharing) runServices(Intent(activity, ShareService::class.java).setAction("com.example.h2share.STOP"))
    }

    private fun view(id: Int) = activity.findViewById<View>(id)
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    /**
     * Null when no toast has been shown, which makes any equality check on an expected message
     * fail.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /** Does the host's part: runs each service intent the app started. */
    private fun runServices(vararg extra: Intent) {
        // Extra intents run first, each on a newly built service that is created and given a start
        // command with start id 1.
        extra.forEach { Robolectric.buildService(ShareService::class.java, it).create().startCommand(0, 1) }
        val app = shadowOf(activity.application)
        while (true) {
            // nextStartedService takes the next queued intent, so the loop also runs intents
            // started while earlier ones were being handled and stops once the queue is empty.
            val intent = app.nextStartedService ?: break
            Robolectric.buildService(ShareService::class.java, intent).create().startCommand(0, 1)
        }
    }

    private fun startSharing(): SessionManager {
        view(R.id.btnStartShare).performClick()
        runServices()
        // 600 ms lets the activity's delayed follow-up to the start click run;
        // startThatFailsReEnablesTheButtonWithAToast makes the same wait without running the
        // service and gets the failure toast instead.
        looper.idleFor(Duration.ofMillis(600))
        // Non-null only once sharing has come up; the !! makes a failed start throw here instead
        // of later.
        return activity.sessionManager!!
    }

    private fun pending(sm: SessionManager, id: String): SessionManager.PendingUpload {
        // A real file in cacheDir gives accept something to copy and cancel something to delete;
        // its length becomes the upload's size.
        val file = File(activity.cacheDir, "$id.txt").apply { writeText("data $id") }
        // Every upload is attributed to peer1, which cancelPendingRejectsWithoutSaving reads back
        // through consumePeerRejectedEvents.
        val upload = SessionManager.PendingUpload(id, "peer1", "Web", "$id.txt", file.length(), "text/plain", file.path, 1L)
        sm.addPendingUpload(upload)
        return upload
    }

    /**
     * The path points nowhere; tests that use these entries check only ids, names, counts and
     * labels.
     */
    private fun shared(id: String) = SessionManager.SharedFile(id, "$id.pdf", 10, "application/pdf", "/x/$id.pdf", 0)

    @Test
    fun signatureCheckShowsItsExitDialogBehindWhichTheScreenWorks() {
        // The latest dialog at launch is the signing-check prompt, because the test build is not
        // signed with the release key.
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertTrue(dialog.isShowing)
        // The idle layout is already shown beneath the dialog.
        assertEquals(View.VISIBLE, view(R.id.idleState).visibility)
        // Only the positive button is pressed; finishing shows up after the looper runs the
        // click's posted work.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        looper.idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun startSharingShowsPairCodeAndAddressThenStopReturnsToIdle() {
        val sm = startSharing()
        assertTrue(ShareService.isSharing)
        assertEquals(View.VISIBLE, view(R.id.sharingState).visibility)
        assertEquals(sm.pairCode, text(R.id.tvPairCode))
        // Only the port suffix is checked, since the host address depends on the environment.
        assertTrue(text(R.id.tvIpAddress).endsWith(":8081"))

        view(R.id.btnStopShare).performClick()
        runServices()
        assertFalse(ShareService.isSharing)
        assertNull(activity.sessionManager)
        assertEquals(View.VISIBLE, view(R.id.idleState).visibility)
        // Stopping clears the shown code as well as the session manager.
        assertEquals("", text(R.id.tvPairCode))
        assertTrue(view(R.id.btnStartShare).isEnabled)
    }

    @Test
    fun startThatFailsReEnablesTheButtonWithAToast() {
        view(R.id.btnStartShare).performClick()
        // The button stays disabled while the start is pending.
        assertFalse(view(R.id.btnStartShare).isEnabled)
        // The service intent is not run, so sharing never starts.
        looper.idleFor(Duration.ofMillis(600))
        assertTrue(view(R.id.btnStartShare).isEnabled)
        // After 600 ms with no running service, the activity gives up, re-enables the button and
        // shows this toast.
        assertEquals("启动分享失败，请检查网络", toast())
    }

    @Test
    fun regeneratePairCodeChangesTheShownCode() {
        val sm = startSharing()
        val before = sm.pairCode
        view(R.id.btnRefreshPair).performClick()
        // The new code differs from the old one, and the label matches it with no looper step in
        // between.
        assertNotEquals(before, sm.pairCode)
        assertEquals(sm.pairCode, text(R.id.tvPairCode))
    }

    @Test
    fun addFilesNeedsASessionAndTakesThePickersJsonResult() {
        view(R.id.btnAddToShare).performClick()
        // Without a session the add button only toasts and starts no picker.
        assertEquals("请先开始分享", toast())
        val sm = startSharing()
        view(R.id.btnAddToShare).performClick()
        // The picker is started for a result, so the test can hand its reply back through
        // receiveResult.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FilePickerActivity::class.java.name, started.intent.component!!.className)
        // The second entry carries only id and name, yet both entries are added, so absent fields
        // must not block parsing.
        val json = """[{"id":"a","name":"a.txt","size":3,"path":"/x/a.txt"},{"id":"b","name":"b.png"}]"""
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("selected_files_json", json))
        assertEquals(listOf("a", "b"), sm.getSharedFiles().map { it.id })
        assertEquals("2", text(R.id.tvSharedCount))
        assertEquals("已添加 2 个文件", toast())
    }

    @Test
    fun acceptPendingSavesToDownloadsAndCountsTheBadge() {
        val sm = startSharing()
        pending(sm, "u1")
        // One second lets the periodic refresh move the new upload into the pending list before
        // Receive All is pressed.
        looper.idleFor(Duration.ofMillis(1000))
        view(R.id.btnReceiveAll).performClick()
        // Saving finishes off the click, so the test waits for the summary toast of one saved out
        // of one.
        waitFor { toast() == "已接收 1 / 1 个文件" }
        assertTrue(sm.getPendingUploads().isEmpty())
        assertEquals("1", text(R.id.tvReceivedBadge))
        assertEquals(View.VISIBLE, view(R.id.tvReceivedBadge).visibility)
        // The file lands under the provider's tree in filesDir, in a Download folder or a folder
        // below it.
        assertTrue(File(activity.filesDir, "downloads/Download").walk().any { it.name == "u1.txt" })
    }

    @Test
    fun cancelPendingRejectsWithoutSaving() {
        val sm = startSharing()
        val upload = pending(sm, "u2")
        view(R.id.btnCancelAllPending).performClick()
        waitFor { toast() == "已取消 1 / 1 个待确认" }
        assertTrue(sm.getPendingUploads().isEmpty())
        // Cancelling deletes the cached copy, and the badge stays hidden because nothing was
        // received.
        assertFalse(File(upload.cachePath).exists())
        assertEquals(View.GONE, view(R.id.tvReceivedBadge).visibility)
        // The rejection is queued for peer1 under the upload's file name.
        assertEquals(listOf("u2.txt"), sm.consumePeerRejectedEvents("peer1").map { it.fileName })
    }

    @Test
    fun listsRefreshEverySecondAndSessionEventsShowToasts() {
        val sm = startSharing()
        pending(sm, "r1")
        looper.idleFor(Duration.ofMillis(1000))
        // The count comes from the one-second refresh, not from addPendingUpload itself.
        assertEquals("1", text(R.id.tvPendingCount))
        sm.notifyReminder()
        // Session events are posted to the main thread, so a looper pass is needed before their
        // toasts exist.
        looper.idle()
        assertEquals("接入方发送了提醒", toast())
        sm.notifyRejection("「c.txt」已被对方拒收")
        looper.idle()
        assertEquals("「c.txt」已被对方拒收", toast())
    }

    @Test
    fun selectionNarrowsBulkActionsAndRelabelsTheirButtons() {
        val sm = startSharing()
        pending(sm, "p1"); pending(sm, "p2")
        sm.addSharedFiles(listOf(shared("s1"), shared("s2")))
        // Called directly, so the test does not have to wait for the next periodic refresh.
        activity.refreshSessionLists()
        assertEquals(activity.getString(R.string.btn_receive_all), text(R.id.btnReceiveAll))
        val pendingRows = activity.findViewById<ListView>(R.id.lvPendingUploads)
        // Tapping the first pending row selects it, and both pending buttons switch to their count
        // labels with 1.
        pendingRows.adapter.getView(0, null, pendingRows).performClick()
        assertEquals(activity.getString(R.string.btn_receive_count, 1), text(R.id.btnReceiveAll))
        assertEquals(activity.getString(R.string.btn_cancel_selected_count, 1), text(R.id.btnCancelAllPending))

        val sharedRows = activity.findViewById<ListView>(R.id.lvSharedFiles)
        // Position 1 is s2; clicking it selects that share and shows the row's check icon.
        val row = sharedRows.adapter.getView(1, null, sharedRows)
        row.performClick()
        assertEquals(View.VISIBLE, row.findViewById<ImageView>(R.id.ivCheckIcon).visibility)
        // Only the selected s2 is cancelled, so s1 remains.
        view(R.id.btnCancelAllShared).performClick()
        assertEquals(listOf("s1"), sm.getSharedFiles().map { it.id })
        assertEquals("已取消 1 个分享", toast())
        // After the next refresh the cancelled share no longer counts as selected, so the button
        // returns to its all label.
        looper.idleFor(Duration.ofMillis(1000))
        assertEquals(activity.getString(R.string.btn_cancel_shared_all), text(R.id.btnCancelAllShared))
    }

    @Test
    fun sharedImageRowGetsItsThumbnail() {
        val sm = startSharing()
        val image = File(activity.cacheDir, "t.png")
        // ImageIO writes a real 40 by 30 PNG, so the thumbnail loader has an image to decode.
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", image)
        sm.addSharedFiles(listOf(SessionManager.SharedFile("i", "t.png", image.length(), "image/png", image.path, 5)))
        activity.refreshSessionLists()
        val files = activity.findViewById<ListView>(R.id.lvSharedFiles)
        val row = files.adapter.getView(0, null, files)
        val thumb = row.findViewById<ImageView>(R.id.ivThumbnail)
        // The thumbnail appears asynchronously, and the text icon is hidden once it does.
        waitFor { thumb.visibility == View.VISIBLE }
        assertEquals(View.GONE, row.findViewById<View>(R.id.tvIcon).visibility)
    }

    @Test
    fun kickSelectedPeersKicksOnlyThemAndClearsTheSelection() {
        val sm = startSharing()
        sm.registerPeer("a", "A", "127.0.0.2")
        sm.registerPeer("b", "B", "127.0.0.3")
        // Selection is set on the session manager, not through the list; the refresh reads it and
        // labels the kick button with 1.
        sm.setPeerSelected("a", true)
        activity.refreshSessionLists()
        assertEquals(activity.getString(R.string.btn_kick_selected, 1), text(R.id.btnKickAll))
        view(R.id.btnKickAll).performClick()
        assertTrue(sm.isPeerKicked("a"))
        assertFalse(sm.isPeerKicked("b"))
        // Kicking clears the selection, so the label goes back to kick all.
        assertTrue(sm.getSelectedPeerIds().isEmpty())
        assertEquals(activity.getString(R.string.btn_kick_all), text(R.id.btnKickAll))
    }

    @Test
    fun rowButtonsRunTheSingleItemAction() {
        val sm = startSharing()
        sm.registerPeer("a", "A", "127.0.0.2")
        sm.addSharedFiles(listOf(shared("s1")))
        activity.refreshSessionLists()
        val peers = activity.findViewById<ListView>(R.id.lvPeers)
        // The peer row's btnChat kicks that one peer at once.
        peers.adapter.getView(0, null, peers).findViewById<View>(R.id.btnChat).performClick()
        assertTrue(sm.isPeerKicked("a"))
        val files = activity.findViewById<ListView>(R.id.lvSharedFiles)
        // The shared row's btnMore removes that share with no dialog.
        files.adapter.getView(0, null, files).findViewById<View>(R.id.btnMore).performClick()
        assertTrue(sm.getSharedFiles().isEmpty())
        pending(sm, "m1")
        activity.refreshSessionLists()
        val uploads = activity.findViewById<ListView>(R.id.lvPendingUploads)
        uploads.adapter.getView(0, null, uploads).findViewById<View>(R.id.btnMore).performClick()
        // The pending row's btnMore opens a list dialog; item 1 cancels the upload, with the same
        // toast as the bulk cancel.
        shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog).clickOnItem(1)
        waitFor { toast() == "已取消 1 / 1 个待确认" }
        assertTrue(sm.getPendingUploads().isEmpty())
    }

    @Test
    fun receivedFilesAreGatedForNonMembers() {
        view(R.id.btnViewReceived).performClick()
        // A non-member starts no activity; an upgrade dialog is shown instead.
        assertNull(shadowOf(activity).nextStartedActivity)
        val prompt = ShadowDialog.getLatestDialog()
        assertEquals("已接收文件是会员功能，开通后即可使用。", prompt.findViewById<TextView>(R.id.tvUpgradeMessage).text.toString())
    }

    @Test
    fun usageGuideOpensOnceAndCloses() {
        view(R.id.btnUsageGuide).performClick()
        val guide = ShadowDialog.getLatestDialog()
        assertTrue(guide.isShowing)
        view(R.id.btnUsageGuide).performClick()
        // A second click while the guide is open builds no new dialog.
        assertEquals(guide, ShadowDialog.getLatestDialog())
        guide.findViewById<View>(R.id.btnEmergencyExit).performClick()
        looper.idle()
        assertFalse(guide.isShowing)
        // Closing clears the activity's dialog field as well as hiding it.
        assertNull(activity.dialog)
    }

    @Test
    fun drawerOpensFromSwipeAndButtonsAndBackClosesIt() {
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        // Robolectric draws no frames, so the drawer's slide is run on by hand.
        val settle = { repeat(2) { looper.idleFor(Duration.ofMillis(500)); drawer.computeScroll() } }
        val t = SystemClock.uptimeMillis()
        // A press near the left edge, then a move 240 px right within 50 ms, drags the start
        // drawer open.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60f, 300f, 0))
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300f, 310f, 0))
        settle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // With the drawer open, back closes it instead of leaving the screen.
        activity.onBackPressed()
        settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        view(R.id.btnOpenSettings).performClick()
        settle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun badgeCapsAt99AndHidesAtZero() {
        val prefs = activity.getSharedPreferences("h2share_main", 0)
        // The badge reads its count from the h2share_main preferences under new_received_count.
        prefs.edit().putInt("new_received_count", 150).apply()
        activity.updateReceivedBadge()
        // Counts above 99 show as 99+; 150 gives 99+.
        assertEquals("99+", text(R.id.tvReceivedBadge))
        prefs.edit().putInt("new_received_count", 0).apply()
        activity.updateReceivedBadge()
        // A count of 0 hides the badge instead of showing 0.
        assertEquals(View.GONE, view(R.id.tvReceivedBadge).visibility)
    }

    @Test
    fun fileLabelsSizesAndColours() {
        // torrent becomes tor while JPEG keeps four letters in lower case, and a name without a
        // dot gives file.
        assertEquals("tor", MainActivity.extensionLabel(activity, "x.torrent"))
        assertEquals("jpeg", MainActivity.extensionLabel(activity, "a.JPEG"))
        assertEquals("file", MainActivity.extensionLabel(activity, "README"))
        // 512 stays in bytes, 1536 is 1.5 KB with one decimal, and 3 × 1024³ is shown with two
        // decimals as 3.00GB.
        assertEquals("512B", MainActivity.formatFileSize(activity, 512))
        assertEquals("1.5KB", MainActivity.formatFileSize(activity, 1536))
        assertEquals("3.00GB", MainActivity.formatFileSize(activity, 3L * 1024 * 1024 * 1024))
        // A pdf gets its own colour and a name without an extension gets the fallback, both
        // compared as ARGB ints.
        assertEquals(0xFFF44336.toInt(), MainActivity.fileColorForExtension(activity, "r.pdf"))
        assertEquals(0xFF9E9E9E.toInt(), MainActivity.fileColorForExtension(activity, "noext"))
        // Timestamp 0 is treated as absent and formats to an empty string.
        assertEquals("", MainActivity.formatDate(activity, 0))
    }
}
