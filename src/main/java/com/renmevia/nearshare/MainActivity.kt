/*
 * Drives the main sharing screen, switching between an idle view and a sharing view according to
 * ShareService.isSharing. While sharing, it shows the current session's pair code, address and QR
 * code, and copies the session's peers, pending uploads and shared files into three list views.
 * onCreate binds views, listeners and adapters, then calls updateSharingState. That method picks
 * up the session, registers its listeners and calls refreshSessionLists, which fills the adapters,
 * sizes each list to its full content height and updates empty states and batch-button labels. The
 * formatting, colour and thumbnail helpers use a bitmap cache and a flag that blocks thumbnail
 * loads while lists are being measured.
 */
package com.renmevia.nearshare

import android.app.AlertDialog
import android.app.Dialog
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.renmevia.nearshare.license.LicenseEvents
import com.renmevia.nearshare.license.LicenseRefreshJob
import com.renmevia.nearshare.license.SessionType
import com.renmevia.nearshare.server.ReceiveManager
import com.renmevia.nearshare.service.SessionManager
import com.renmevia.nearshare.service.ShareService
import com.renmevia.nearshare.source.SourceAggregator
import com.renmevia.nearshare.util.NetworkUtil
import com.renmevia.nearshare.util.QRCodeGenerator
import app.update.UpdatePrompt
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.async.ActionClickListener
import app.async.ActivityActionClickListener
import app.async.ActivityResultHandler
import app.async.checkUpdateTask
import app.async.DelayedActionRunnable
import app.async.LegalDocumentsHelper
import app.async.LicenseProvider
import app.async.MainCompanion
import app.async.loadThumbnailTask
import app.async.MainActivityActions
import app.async.MainActivityRunnable
import app.async.MainActivityUiCallback
import app.async.PeerListAdapter
import app.async.PendingUploadAdapter
import app.async.SharedFileAdapter

class MainActivity : AppCompatActivity() {

    /**
     * updateSharingState sets exactly one of idleState and sharingState to VISIBLE and the other
     * to GONE.
     */
    lateinit var idleState: View
    lateinit var sharingState: View
    lateinit var btnStartShare: View
    private lateinit var btnStopShare: View
    private lateinit var btnRefreshPair: View
    private lateinit var btnAddToShare: View
    private lateinit var btnOpenSettings: View
    private lateinit var btnOpenSettingsSharing: View
    private lateinit var btnViewReceived: Button
    private lateinit var btnUsageGuide: View
    lateinit var tvPairCode: TextView
    private lateinit var tvIpAddress: TextView
    lateinit var ivQRCode: ImageView
    lateinit var lvPeers: ListView
    lateinit var lvPendingUploads: ListView
    lateinit var lvSharedFiles: ListView
    private lateinit var tvPeerCount: TextView
    private lateinit var tvPendingCount: TextView
    private lateinit var tvShareFilesLabel: TextView
    private lateinit var tvSharedCount: TextView
    private lateinit var tvReceivedBadge: TextView
    private lateinit var btnReceiveAll: View
    private lateinit var btnCancelAllPending: View
    private lateinit var btnCancelAllShared: View
    private lateinit var btnKickAll: View
    private lateinit var emptyPeers: View
    private lateinit var emptyPending: View
    private lateinit var emptyShared: View
    private lateinit var pendingActionBar: View
    private lateinit var sharedActionBar: View
    private lateinit var peersActionBar: View
    internal lateinit var drawerLayout: DrawerLayout
    private lateinit var ivAvatarSharing: View
    lateinit var tvDrawerDeviceName: TextView
    lateinit var tvDrawerTransferLimit: TextView
    private lateinit var tvDrawerAccountEmail: TextView

    /**
     * The adapters are created in onCreate, so they are null before that point; every use goes
     * through ?. and does nothing while they are unset.
     */
    private var peerAdapter: PeerListAdapter? = null
    private var pendingAdapter: PendingUploadAdapter? = null
    private var sharedAdapter: SharedFileAdapter? = null
    /**
     * These hold the ids ticked in the pending and shared lists. updateActionButtons reads their
     * sizes for the button labels, and updateSharingState empties both when sharing stops.
     */
    @JvmField val selectedPendingIds = mutableSetOf<String>()
    @JvmField val selectedSharedIds = mutableSetOf<String>()
    val updatePrompt = UpdatePrompt(this)
    @JvmField var dialog: Dialog? = null
    val activityHelper = LegalDocumentsHelper(this)
    /**
     * This handler is bound to the main looper, so posted runnables run on the UI thread;
     * onDestroy removes everything posted to it.
     */
    @JvmField val uiHandler = Handler(Looper.getMainLooper())
    /**
     * It is posted in onResume and removed in onPause, so it only runs while the activity is in
     * the foreground.
     */
    private val refreshRunnable = DelayedActionRunnable(0, this)
    /**
     * The preferences are created lazily on first access, which happens in onCreate after
     * super.onCreate has run.
     */
    val prefs: SharedPreferences by lazy(MainActivityActions(this, 2) as () -> SharedPreferences)
    /**
     * Thumbnails are keyed by file path. LruCache's default sizeOf counts each entry as 1, so the
     * cache holds at most 64 bitmaps and evicts the least recently used.
     */
    val bitmapCache = LruCache<String, Bitmap>(64)
    /**
     * This flag is true only while fitListViewHeight is inflating rows for measurement;
     * bindThumbnail returns early while it is set.
     */
    @Volatile private var measuringList = false

    /** 侧滑打开抽屉：记录触摸起点，判定向右滑动 */
    private var touchStartX = 0f
    private var touchStartY = 0f
    /**
     * Once the drawer has opened during a gesture, this latch stops later MOVE events from
     * rechecking. DOWN, UP and CANCEL all reset it.
     */
    private var swipingDrawer = false

    /**
     * Runs before any child view sees the event, so a rightward drag anywhere on the screen can
     * open the drawer. Only the displacement from the DOWN point is measured, and only when the
     * drawer is not already visible.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = ev.x
                touchStartY = ev.y
                swipingDrawer = false
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                swipingDrawer = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!swipingDrawer) {
                    // 仅在抽屉未显示时处理右滑
                    if (!drawerLayout.isDrawerVisible(GravityCompat.START)) {
                        val dx = ev.x - touchStartX
                        val dy = ev.y - touchStartY
                        // The threshold is 56 dp converted to pixels. At density 2.0 it is 112 px:
                        // a move of dx=150, dy=80 passes because 150 ≥ 112 and 150 > 80×1.5=120,
                        // while dx=150, dy=110 fails because 165 > 150.
                        val edgeWidth = 56 * resources.displayMetrics.density
                        if (dx >= edgeWidth && dx > abs(dy) * 1.5f) {
                            swipingDrawer = true
                            openDrawer()
                            // Returning true consumes the MOVE event that opened the drawer, so
                            // children do not receive it.
                            return true
                        }
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 根据列表数量显示/隐藏空状态、列表和批量操作栏，并刷新按钮状态。
     */
    private fun updateSectionVisibility(peerCount: Int, pendingCount: Int, sharedCount: Int) {
        // Each section has an empty placeholder, a list and an action bar that change together. A
        // count of 0 shows only the placeholder, and any positive count shows the list and its
        // bar.
        emptyPeers.visibility = if (peerCount == 0) View.VISIBLE else View.GONE
        lvPeers.visibility = if (peerCount == 0) View.GONE else View.VISIBLE
        peersActionBar.visibility = if (peerCount == 0) View.GONE else View.VISIBLE

        emptyPending.visibility = if (pendingCount == 0) View.VISIBLE else View.GONE
        lvPendingUploads.visibility = if (pendingCount == 0) View.GONE else View.VISIBLE
        pendingActionBar.visibility = if (pendingCount == 0) View.GONE else View.VISIBLE

        emptyShared.visibility = if (sharedCount == 0) View.VISIBLE else View.GONE
        lvSharedFiles.visibility = if (sharedCount == 0) View.GONE else View.VISIBLE
        sharedActionBar.visibility = if (sharedCount == 0) View.GONE else View.VISIBLE

        // The labels depend on selection sizes, so they are refreshed whenever the section layout
        // is recomputed.
        updateActionButtons()
    }

    /**
     * It is registered as a field initializer so that registration happens before the activity is
     * started, which the Activity Result API requires.
     */
    val filePickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ActivityResultHandler(this, 0)
    )

    /**
     * While the drawer is open, Back only closes it; otherwise the default back handling runs.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The order below matters. Views must exist before they are bound, adapters must be attached
     * before updateSharingState fills them, and prefs is read only after the layout is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 签名校验失败：弹窗退出
        if ((application as? H2ShareApp)?.signatureMismatch == true) {
            // The dialog cannot be cancelled, but onCreate does not return here; the rest of setup
            // still runs behind it.
            AlertDialog.Builder(this)
                .setTitle("应用校验失败")
                .setMessage("检测到本应用安装包签名异常，可能已被非授权修改。为保障您的安全，应用将退出。请从官方渠道重新安装。")
                .setPositiveButton("退出", ActivityActionClickListener(this, 0))
                .setCancelable(false)
                .show()
        }

        // Every findViewById call below depends on this layout already being inflated.
        setContentView(R.layout.activity_main)

        // 待机状态视图
        idleState = findViewById(R.id.idleState)

        // 分享中状态视图
        sharingState = findViewById(R.id.sharingState)

        btnStartShare = findViewById(R.id.btnStartShare)
        btnStopShare = findViewById(R.id.btnStopShare)
        btnRefreshPair = findViewById(R.id.btnRefreshPair)
        btnAddToShare = findViewById(R.id.btnAddToShare)
        btnOpenSettings = findViewById(R.id.btnOpenSettings)
        btnOpenSettingsSharing = findViewById(R.id.btnOpenSettingsSharing)
        btnViewReceived = findViewById(R.id.btnViewReceived)
        btnUsageGuide = findViewById(R.id.btnUsageGuide)
        tvPairCode = findViewById(R.id.tvPairCode)
        tvIpAddress = findViewById(R.id.tvIpAddress)
        ivQRCode = findViewById(R.id.ivQRCode)
        lvPeers = findViewById(R.id.lvPeers)
        lvPendingUploads = findViewById(R.id.lvPendingUploads)
        lvSharedFiles = findViewById(R.id.lvSharedFiles)
        tvPeerCount = findViewById(R.id.tvPeerCount)
        tvPendingCount = findViewById(R.id.tvPendingCount)
        tvShareFilesLabel = findViewById(R.id.tvShareFilesLabel)
        tvSharedCount = findViewById(R.id.tvSharedCount)
        tvReceivedBadge = findViewById(R.id.tvReceivedBadge)
        val tvVersion = findViewById<TextView>(R.id.tvVersion)
        tvVersion.text = getString(R.string.version_label, "1.1.2")

        btnReceiveAll = findViewById(R.id.btnReceiveAll)
        btnCancelAllPending = findViewById(R.id.btnCancelAllPending)
        btnCancelAllShared = findViewById(R.id.btnCancelAllShared)
        btnKickAll = findViewById(R.id.btnKickAll)

        emptyPeers = findViewById(R.id.emptyPeersState)
        emptyPending = findViewById(R.id.emptyPendingState)
        emptyShared = findViewById(R.id.emptySharedState)
        pendingActionBar = findViewById(R.id.pendingActionBar)
        sharedActionBar = findViewById(R.id.sharedActionBar)
        peersActionBar = findViewById(R.id.peersActionBar)

        drawerLayout = findViewById(R.id.drawerLayout)
        ivAvatarSharing = findViewById(R.id.ivAvatarSharing)
        tvDrawerDeviceName = findViewById(R.id.tvDrawerDeviceName)
        tvDrawerTransferLimit = findViewById(R.id.tvDrawerTransferLimit)
        tvDrawerAccountEmail = findViewById(R.id.tvDrawerAccountEmail)

        // 初始化抽屉数据
        tvDrawerDeviceName.text = SessionManager(this).getDeviceName()
        // If no limit has been stored, 2048 MB is shown.
        val maxMb = prefs.getInt(KEY_MAX_UPLOAD_SIZE_MB, 2048)
        tvDrawerTransferLimit.text = LegalDocumentsHelper.formatSize(maxMb)

        btnStartShare.setOnClickListener(ActionClickListener(this, 16))
        btnStopShare.setOnClickListener(ActionClickListener(this, 5))
        btnRefreshPair.setOnClickListener(ActionClickListener(this, 8))
        btnAddToShare.setOnClickListener(ActionClickListener(this, 9))
        btnOpenSettings.setOnClickListener(ActionClickListener(this, 10))
        btnOpenSettingsSharing.setOnClickListener(ActionClickListener(this, 11))
        ivAvatarSharing.setOnClickListener(ActionClickListener(this, 12))
        btnViewReceived.setOnClickListener(ActionClickListener(this, 13))
        btnUsageGuide.setOnClickListener(ActionClickListener(this, 14))

        btnReceiveAll.setOnClickListener(ActionClickListener(this, 15))
        btnCancelAllPending.setOnClickListener(ActionClickListener(this, 17))
        btnCancelAllShared.setOnClickListener(ActionClickListener(this, 18))
        btnKickAll.setOnClickListener(ActionClickListener(this, 19))

        // 抽屉内交互
        findViewById<View>(R.id.btnDrawerUpgrade).setOnClickListener(ActionClickListener(this, 20))
        findViewById<View>(R.id.btnDrawerAbout).setOnClickListener(ActionClickListener(this, 21))
        findViewById<View>(R.id.btnDrawerExit).setOnClickListener(ActionClickListener(this, 0))
        findViewById<View>(R.id.btnDrawerFeedback).setOnClickListener(ActionClickListener(this, 1))
        findViewById<View>(R.id.btnDrawerHelp).setOnClickListener(ActionClickListener(this, 2))
        findViewById<View>(R.id.btnDrawerLogin).setOnClickListener(ActionClickListener(this, 3))
        findViewById<View>(R.id.btnDrawerViewReceived).setOnClickListener(ActionClickListener(this, 4))
        findViewById<View>(R.id.btnDrawerUsageGuide).setOnClickListener(ActionClickListener(this, 6))
        findViewById<View>(R.id.btnDrawerSettings).setOnClickListener(ActionClickListener(this, 7))

        // Each adapter is built and attached before updateSharingState, because
        // refreshSessionLists and fitListViewHeight read lvXxx.adapter.
        val pendingAdapterLocal = PendingUploadAdapter(this)
        lvPendingUploads.adapter = pendingAdapterLocal
        pendingAdapter = pendingAdapterLocal

        val sharedAdapterLocal = SharedFileAdapter(this)
        lvSharedFiles.adapter = sharedAdapterLocal
        sharedAdapter = sharedAdapterLocal

        val peerAdapterLocal = PeerListAdapter(this)
        lvPeers.adapter = peerAdapterLocal
        peerAdapter = peerAdapterLocal

        // Both objects get the application context rather than the activity; neither is used again
        // in this class.
        sourceAggregator = SourceAggregator(applicationContext)
        receiveManager = ReceiveManager(applicationContext)

        // This sets the initial screen from whatever sharing state ShareService already holds, for
        // example after the activity is recreated while sharing continues.
        updateSharingState()

        // The day is formatted as yyyy-MM-dd and compared with the stored string, so the update
        // check runs at most once per calendar day. On first launch the stored default "" never
        // matches, so the check runs.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val lastCheckDate = prefs.getString(KEY_LAST_UPDATE_PROMPT_DATE, "")
        if (lastCheckDate != today) {
            // The check runs on the IO dispatcher inside lifecycleScope, so it is cancelled if the
            // activity is destroyed.
            lifecycleScope.launch(Dispatchers.IO) { checkUpdateTask(this@MainActivity, today) }
        }

        val license = LicenseProvider.getLicense(applicationContext)
        // The refresh job runs in the license object's own scope, not lifecycleScope, so its
        // lifetime is not tied to this activity.
        license.scope.launch(block = LicenseRefreshJob(license, null) as suspend CoroutineScope.() -> Unit)

        btnViewReceived.visibility = View.VISIBLE
    }

    /**
     * Runs on every return to the foreground. It restarts the periodic refresh, updates the
     * received badge and re-reads login state.
     */
    override fun onResume() {
        super.onResume()
        uiHandler.post(refreshRunnable)
        updateReceivedBadge()
        btnViewReceived.visibility = View.VISIBLE
        // The flag is read and then cleared, so the expiry toast appears once per invalidation and
        // not on every resume.
        val sessionExpired = LicenseEvents.sessionInvalidated
        LicenseEvents.sessionInvalidated = false
        if (sessionExpired) {
            Toast.makeText(activityHelper.activity, "登录已过期，请重新登录", Toast.LENGTH_LONG).show()
        }
        updateAccountUi()
    }

    /** 打开抽屉并刷新账号状态 */
    fun openDrawer() {
        // The account section is refreshed before opening, so the drawer reflects the current
        // login state.
        updateAccountUi()
        drawerLayout.openDrawer(GravityCompat.START)
    }

    /** 根据登录状态更新抽屉账号区域 UI */
    fun updateAccountUi() {
        // findViewById returns null if an id is not in the inflated layout, so each visibility
        // change below uses ?.
        val btnLogin = findViewById<View>(R.id.btnDrawerLogin)
        val btnAccount = findViewById<View>(R.id.btnDrawerAccount)
        val btnReceived = findViewById<View>(R.id.btnDrawerViewReceived)
        val btnGuide = findViewById<View>(R.id.btnDrawerUsageGuide)
        val btnSettings = findViewById<View>(R.id.btnDrawerSettings)

        // Being logged in means only that a MAIN session could be loaded. When it is null, the
        // login entry is shown and the account, guide, received and settings entries are hidden.
        val session = LicenseProvider.getLicense(activityHelper.activity).loadSession(SessionType.MAIN)
        val isLoggedIn = session != null

        btnLogin?.visibility = if (isLoggedIn) View.GONE else View.VISIBLE
        btnGuide?.visibility = if (isLoggedIn) View.VISIBLE else View.GONE
        btnReceived?.visibility = if (isLoggedIn) View.VISIBLE else View.GONE
        btnSettings?.visibility = if (isLoggedIn) View.VISIBLE else View.GONE
        btnAccount?.visibility = if (!isLoggedIn) View.GONE else View.VISIBLE

        // 显示账号邮箱
        tvDrawerAccountEmail.text = session?.email ?: ""
    }

    fun updateSharingQrCode() {
        val currentSession = sessionManager ?: return
        val ip = NetworkUtil.getLocalIpAddress(this)
        val addr = ip ?: "0.0.0.0"
        val url = "http://$addr:8081/?pair=${currentSession.pairCode}"
        val qr = QRCodeGenerator.generate(url, 512)
        // If QR generation returns null, the launcher icon is shown in its place.
        if (qr != null) ivQRCode.setImageBitmap(qr) else ivQRCode.setImageResource(R.drawable.ic_launcher)
        tvPairCode.text = currentSession.pairCode
        tvIpAddress.text = "$addr:8081"
    }

    /**
     * Uses the list passed in if there is one; otherwise it uses the session's files, or an empty
     * list when no session exists. The count text is always updated along with the adapter.
     */
    fun updateSharedFilesUi(files: List<SessionManager.SharedFile>? = null) {
        val currentSession = sessionManager
        val list = files ?: (currentSession?.getSharedFiles() ?: emptyList())
        tvShareFilesLabel.visibility = View.VISIBLE
        tvSharedCount.text = list.size.toString()
        sharedAdapter?.updateSharedFiles(list)
    }

    /**
     * Pulls all three lists from the session, then updates counts, adapters, section visibility
     * and list heights, in that order.
     */
    fun refreshSessionLists() {
        val currentSession = sessionManager
        // With no session, every count becomes "0" and every adapter is cleared, so lists from an
        // earlier session are not left on screen.
        if (currentSession == null) {
            tvPeerCount.text = "0"
            tvPendingCount.text = "0"
            tvSharedCount.text = "0"
            peerAdapter?.updatePeers(emptyList())
            pendingAdapter?.updatePendingUploads(emptyList())
            sharedAdapter?.updateSharedFiles(emptyList())
            updateSectionVisibility(0, 0, 0)
            return
        }

        val peerDevices = currentSession.getPeers()
        val pending = currentSession.getPendingUploads()
        val sharedFiles = currentSession.getSharedFiles()
        tvPeerCount.text = peerDevices.size.toString()
        tvPendingCount.text = pending.size.toString()
        tvSharedCount.text = sharedFiles.size.toString()
        peerAdapter?.updatePeers(peerDevices)
        pendingAdapter?.updatePendingUploads(pending)
        // The shared list goes through updateSharedFilesUi so that its label and count are updated
        // in the same step.
        updateSharedFilesUi(sharedFiles)
        updateSectionVisibility(peerDevices.size, pending.size, sharedFiles.size)
        // Heights are measured last because fitListViewHeight reads the adapters' new counts and
        // rows.
        fitListViewHeight(lvPeers)
        fitListViewHeight(lvPendingUploads)
        fitListViewHeight(lvSharedFiles)
    }

    /**
     * Sets the list's height to the sum of its rows so that the whole list shows without scrolling
     * inside its parent. An empty adapter gets height 0, and a list with no adapter is left
     * untouched.
     */
    fun fitListViewHeight(listView: ListView) {
        val adapter = listView.adapter ?: return
        if (adapter.count == 0) {
            val params = listView.layoutParams
            params.height = 0
            listView.layoutParams = params
        } else {
            // Before the first layout, width is 0, so the estimate is the screen width minus 32
            // dp. For example, at 1080 px and density 3.0 that gives 1080−96=984 px.
            val widthSpec = if (listView.width > 0) {
                listView.width
            } else {
                resources.displayMetrics.widthPixels - (32 * resources.displayMetrics.density).toInt()
            }
            // Any getView call made while this flag is true skips thumbnail loading through
            // bindThumbnail. The flag is reset right after the loop.
            measuringList = true
            var totalHeight = 0
            for (i in 0 until adapter.count) {
                // Passing null as convertView inflates a fresh row each time, so measuring costs
                // one inflation per item.
                val item = adapter.getView(i, null, listView)
                item.measure(
                    android.view.View.MeasureSpec.makeMeasureSpec(widthSpec, android.view.View.MeasureSpec.AT_MOST),
                    android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED)
                )
                totalHeight += item.measuredHeight
            }
            measuringList = false
            val params = listView.layoutParams
            // Dividers fall only between rows, so there are count−1 of them. Rows of 100, 120 and
            // 80 px with a 2 px divider give 300+2×2=304 px.
            params.height = totalHeight + listView.dividerHeight * (adapter.count - 1)
            listView.layoutParams = params
        }
        // Requests a new layout pass so the changed height takes effect.
        listView.requestLayout()
    }

    /**
     * Non-null only while sharing; updateSharingState sets it from ShareService and clears it when
     * sharing stops.
     */
    var sessionManager: SessionManager? = null
    /**
     * Initialized in onCreate before any other method uses them.
     */
    lateinit var sourceAggregator: SourceAggregator
    lateinit var receiveManager: ReceiveManager

    /**
     * Each batch button shows its "all" label when nothing is selected and a counted label
     * otherwise. For example, 3 selected pending ids produce btn_receive_count with 3.
     */
    fun updateActionButtons() {
        val currentSession = sessionManager

        (btnReceiveAll as? TextView)?.let {
            val count = selectedPendingIds.size
            it.text = if (count == 0) getString(R.string.btn_receive_all) else getString(R.string.btn_receive_count, count)
            (btnCancelAllPending as TextView).text = if (count == 0) getString(R.string.btn_cancel_all) else getString(R.string.btn_cancel_selected_count, count)
        }
        (btnCancelAllShared as? TextView)?.let {
            val count = selectedSharedIds.size
            it.text = if (count == 0) getString(R.string.btn_cancel_shared_all) else getString(R.string.btn_cancel_selected_count, count)
        }
        (btnKickAll as? TextView)?.let {
            // Peer selection is stored by the session, not by this activity; with no session the
            // count is 0.
            val count = currentSession?.getSelectedPeerIds()?.size ?: 0
            it.text = if (count == 0) getString(R.string.btn_kick_all) else getString(R.string.btn_kick_selected, count)
        }
    }

    /**
     * Reads new_received_count from prefs and hides the badge when it is 0 or below.
     */
    fun updateReceivedBadge() {
        val count = prefs.getInt("new_received_count", 0)
        if (count > 0) {
            tvReceivedBadge.visibility = View.VISIBLE
            // Counts above 99 are shown as "99+" so the badge width stays small.
            tvReceivedBadge.text = if (count > 99) "99+" else count.toString()
        } else {
            tvReceivedBadge.visibility = View.GONE
        }
    }

    /**
     * Syncs the screen with ShareService. Both branches end in refreshSessionLists, so the lists
     * always match the chosen state.
     */
    fun updateSharingState() {
        if (ShareService.isSharing) {
            // The session is read again on every call, so it follows whichever session the service
            // currently holds.
            sessionManager = ShareService.getCurrentSession()
            sessionManager?.setReminderListener(MainActivityActions(this, 0) as () -> Unit)
            sessionManager?.setRejectionListener(MainActivityUiCallback(this, 0))
            sessionManager?.setReceivedListener(MainActivityActions(this, 1) as () -> Unit)
            idleState.visibility = View.GONE
            sharingState.visibility = View.VISIBLE
            updateSharingQrCode()
            uiHandler.post(MainActivityRunnable(this, 0))
        } else {
            // Listeners are removed from the old session before the reference is dropped; after
            // the variable is nulled, these calls could no longer reach it.
            sessionManager?.setReminderListener(null)
            sessionManager?.setRejectionListener(null)
            sessionManager?.setReceivedListener(null)
            sessionManager = null
            idleState.visibility = View.VISIBLE
            sharingState.visibility = View.GONE
            btnStartShare.isEnabled = true
            btnStartShare.alpha = 1f
            ivQRCode.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_launcher))
            tvPairCode.text = ""
            tvIpAddress.text = ""
            // Selected ids belong to the session that just ended, so they are discarded.
            selectedPendingIds.clear()
            selectedSharedIds.clear()
        }
        refreshSessionLists()
    }

    /**
     * Removes every pending handler task and detaches the three session listeners, so the session
     * holds no callbacks created with this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        uiHandler.removeCallbacksAndMessages(null)
        sessionManager?.setReminderListener(null)
        sessionManager?.setRejectionListener(null)
        sessionManager?.setReceivedListener(null)
        sessionManager = null
    }

    /**
     * Only the refresh runnable is removed here; other posts stay queued until onDestroy.
     */
    override fun onPause() {
        super.onPause()
        uiHandler.removeCallbacks(refreshRunnable)
    }

    /**
     * Despite the parameter name, the input can be a full file name, because only the text after
     * the last dot is used. "Report.PDF" becomes "pdf"; a value with no dot becomes "" and falls
     * to the default.
     */
    internal fun getFileColor(ext: String): Int {
        return when (ext.substringAfterLast('.', "").lowercase()) {
            "jpg", "jpeg", "png", "gif", "webp", "bmp" -> Color.parseColor("#4CAF50")
            "pdf" -> Color.parseColor("#F44336")
            "doc", "docx" -> Color.parseColor("#2196F3")
            "xls", "xlsx" -> Color.parseColor("#4CAF50")
            "ppt", "pptx" -> Color.parseColor("#FF5722")
            "mp4", "avi", "mov", "mkv" -> Color.parseColor("#2196F3")
            "mp3", "wav", "flac" -> Color.parseColor("#FF9800")
            "zip", "rar", "7z" -> Color.parseColor("#795548")
            "apk" -> Color.parseColor("#9C27B0")
            "txt" -> Color.parseColor("#607D8B")
            else -> Color.parseColor("#9E9E9E")
        }
    }

    /**
     * Matches the same extension groups as getFileColor, one lighter entry per group, so the two
     * can be used as a gradient pair.
     */
    internal fun getLightFileColor(ext: String): Int {
        return when (ext.substringAfterLast('.', "").lowercase()) {
            "jpg", "jpeg", "png", "gif", "webp", "bmp" -> Color.parseColor("#81C784")
            "pdf" -> Color.parseColor("#E57373")
            "doc", "docx" -> Color.parseColor("#64B5F6")
            "xls", "xlsx" -> Color.parseColor("#A5D6A7")
            "ppt", "pptx" -> Color.parseColor("#FF8A65")
            "mp4", "avi", "mov", "mkv" -> Color.parseColor("#64B5F6")
            "mp3", "wav", "flac" -> Color.parseColor("#FFB74D")
            "zip", "rar", "7z" -> Color.parseColor("#A1887F")
            "apk" -> Color.parseColor("#CE93D8")
            "txt" -> Color.parseColor("#90A4AE")
            else -> Color.parseColor("#BDBDBD")
        }
    }

    /**
     * Takes the lowercase text after the last dot. "photo.jpeg" gives "jpeg", which is kept at
     * four characters; "clip.webmx" gives "web"; a name with no dot gives "file".
     */
    internal fun getExtensionLabel(name: String): String {
        val ext = name.substringAfterLast('.', "").lowercase()
        return if (ext.isEmpty()) "file" else if (ext.length > 4) ext.take(3) else ext
    }

    /**
     * Uses 1024-based units with one decimal, or two for GB, formatted in the default locale. For
     * example, 1023 gives "1023B", 1536 gives "1.5KB" and 3 221 225 472 gives "3.00GB".
     */
    internal fun formatFileSize(size: Long): String {
        return when {
            size < 1024 -> "${size}B"
            size < 1024 * 1024 -> "%.1fKB".format(Locale.getDefault(), size / 1024.0)
            size < 1024 * 1024 * 1024 -> "%.1fMB".format(Locale.getDefault(), size / (1024.0 * 1024))
            else -> "%.2fGB".format(Locale.getDefault(), size / (1024.0 * 1024 * 1024))
        }
    }

    /**
     * Timestamps of zero or below produce an empty string. A new formatter is made on each call,
     * so no formatter state is shared between callers.
     */
    internal fun formatDate(timestamp: Long): String {
        if (timestamp <= 0) return ""
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        return sdf.format(Date(timestamp))
    }

    /** Load thumbnail bitmap for a file path */
    internal fun loadThumbnail(path: String, isImage: Boolean, isVideo: Boolean): Bitmap? {
        // Images are decoded in two passes: the first reads only the bounds to pick a sample size,
        // and the second decodes the reduced bitmap. Returns null for types other than image or
        // video, or when a file path does not exist.
        val isContentUri = path.startsWith("content://")
        return when {
            isImage -> {
                // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
                // allocating pixels, and its return value is ignored.
                val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                if (isContentUri) {
                    contentResolver.openInputStream(Uri.parse(path))
                        ?.use { stream -> BitmapFactory.decodeStream(stream, null, opts) }
                } else {
                    val file = File(path)
                    if (!file.exists()) return null
                    FileInputStream(file).use { stream ->
                        BitmapFactory.decodeStream(stream, null, opts)
                    }
                }
                val imgW = opts.outWidth
                val imgH = opts.outHeight
                // The sample size doubles until both sides fit within 80 px. For 4000×3000, 32
                // still leaves 125 px, so 64 is chosen, giving about 62×46.
                var sampleSize = 1
                // If the bounds pass produced no size, for example because openInputStream
                // returned null, the sample size stays 1.
                if (imgW > 0 && imgH > 0) {
                    val maxDim = 80
                    while (imgW / sampleSize > maxDim || imgH / sampleSize > maxDim) {
                        sampleSize *= 2
                    }
                }
                // The stream is opened again because the bounds pass has already read the first
                // one.
                val realOpts = BitmapFactory.Options().apply { inSampleSize = sampleSize }
                if (isContentUri) {
                    contentResolver.openInputStream(Uri.parse(path))
                        ?.use { stream -> BitmapFactory.decodeStream(stream, null, realOpts) }
                } else {
                    BitmapFactory.decodeFile(path, realOpts)
                }
            }
            isVideo -> {
                // Takes the sync frame closest to time 0. Errors thrown by setDataSource or
                // getFrameAtTime reach the caller.
                val retriever = MediaMetadataRetriever()
                try {
                    if (isContentUri) {
                        retriever.setDataSource(this, Uri.parse(path))
                    } else {
                        retriever.setDataSource(path)
                    }
                    retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                } finally {
                    // The retriever is always released, and any error from release is swallowed so
                    // it cannot hide the result or the original exception.
                    try { retriever.release() } catch (e: Throwable) {}
                }
            }
            else -> null
        }
    }

    /** Load a thumbnail for an image or video file into the icon view, using the cache when possible. */
    internal fun bindThumbnail(ivIcon: ImageView, tvIcon: TextView, filePath: String, fileType: String, bindKey: String) {
        // The tag is set before any early return, so the view always records its latest binding
        // key, even when no thumbnail is loaded.
        ivIcon.setTag(R.id.ivThumbnail, bindKey)
        // An empty path, or a call made during list measurement, leaves the icon as it is.
        if (filePath.isEmpty() || measuringList) return

        // The type counts as image or video if either the MIME prefix or the file extension
        // matches. "clip.MP4" with an empty MIME type is treated as video.
        val isImage = fileType.startsWith("image/") || filePath.substringAfterLast('.', "").lowercase() in listOf("jpg", "jpeg", "png", "gif", "webp", "bmp", "svg")
        val isVideo = fileType.startsWith("video/") || filePath.substringAfterLast('.', "").lowercase() in listOf("mp4", "avi", "mov", "mkv", "webm", "flv")
        if (!isImage && !isVideo) return

        val cached = bitmapCache.get(filePath)
        if (cached != null) {
            // A cached bitmap is applied only if the view's tag still equals this key, and then
            // replaces the text icon with the image.
            if (ivIcon.getTag(R.id.ivThumbnail) == bindKey) {
                ivIcon.setImageBitmap(cached)
                ivIcon.visibility = View.VISIBLE
                tvIcon.visibility = View.GONE
            }
        } else {
            // On a cache miss, decoding runs on the IO dispatcher within lifecycleScope, and the
            // view, key and text icon are passed along.
            lifecycleScope.launch(
                Dispatchers.IO,
                block = { loadThumbnailTask(this@MainActivity, filePath, fileType, isImage, isVideo, ivIcon, bindKey, tvIcon) }
            )
        }
    }

    /**
     * The corner radius of 8 is in pixels. The gradient runs from startColor at the bottom-left to
     * endColor at the top-right.
     */
    internal fun createGradientBackground(startColor: Int, endColor: Int): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 8f
            orientation = GradientDrawable.Orientation.BL_TR
            colors = intArrayOf(startColor, endColor)
        }
    }

    /**
     * The preference keys are private, so values under them are read only from within this class.
     */
    companion object : MainCompanion {
        private const val KEY_MAX_UPLOAD_SIZE_MB = "max_upload_size_mb"
        private const val KEY_LAST_UPDATE_PROMPT_DATE = "last_update_prompt_date"

        // Static forms that the list adapters and the thumbnail task call with the activity first.
        fun extensionLabel(activity: MainActivity, name: String) = activity.getExtensionLabel(name)
        fun fileColorForExtension(activity: MainActivity, name: String) = activity.getFileColor(name)
        fun fileLightColorForExtension(activity: MainActivity, name: String) = activity.getLightFileColor(name)
        fun formatDate(activity: MainActivity, timestamp: Long) = activity.formatDate(timestamp)
        fun formatFileSize(activity: MainActivity, size: Long) = activity.formatFileSize(size)
        fun createGradientBackground(activity: MainActivity, startColor: Int, endColor: Int) =
            activity.createGradientBackground(startColor, endColor)
        fun bindThumbnail(activity: MainActivity, iv: ImageView, tv: TextView, path: String, mime: String, key: String) =
            activity.bindThumbnail(iv, tv, path, mime, key)
        fun loadThumbnail(activity: MainActivity, path: String, isImage: Boolean, isVideo: Boolean) =
            activity.loadThumbnail(path, isImage, isVideo)
    }
}
