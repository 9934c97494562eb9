/*
 * Lets the user pick files to share. Once the media read permissions are granted, resetToGroups
 * clears the selection and loads group data on the IO dispatcher, and showGroups then fills a
 * three-column grid with one tile per group plus a trailing custom-source tile. A set searchQuery
 * marks that a group is open: it blocks showGroups, enables updateSelectAllText and makes back
 * return to the grid. selectedPaths holds the shared selection, which updateSelectionUi and
 * updateSelectAllText read to drive the counter, the add button and the select-all label. Click,
 * text and result handlers are listener objects that receive this activity and an index.
 */
package com.renmevia.nearshare

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.async.ActionClickListener2
import app.async.DialogDismissClickListener
import app.async.FilePickerClickListener
import app.async.FilePickerItemClickListener
import app.async.GroupListAdapter
import app.async.LicenseProvider
import app.async.loadGroupMetas
import app.async.LoadGroupsCoroutine
import app.async.FileListAdapter2
import app.async.PickerResultCallback
import app.async.SourceFilterWatcher
import com.renmevia.nearshare.source.SourceAggregator
import com.renmevia.nearshare.source.SourceAggregator.GroupMeta
import com.renmevia.nearshare.source.SourceAggregator.SourceView
import com.renmevia.nearshare.util.enableBlurBehind
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.renmevia.nearshare.license.Verdict
import java.text.SimpleDateFormat
import java.util.Locale

class FilePickerActivity : AppCompatActivity() {

    companion object : app.async.FilePickerCompanion {
        @JvmStatic
        fun showGroups(activity: FilePickerActivity, q: List<GroupMeta>) {
            // Does nothing while searchQuery is set, so group data arriving late does not replace
            // an open group. resetToGroups clears searchQuery first, which lets this call apply.
            if (activity.searchQuery != null) return
            // groups has the same order as the tiles: positions 0 until q.size match it, and the
            // extra last tile has no GroupMeta.
            activity.groups = q
            val names = ArrayList<String>(q.size)
            for (group in q) {
                names.add(group.displayName)
            }
            val displayNames = ArrayList(names)
            // Extra grid entry for adding a custom source
            displayNames.add("__custom_source_placeholder__")
            activity.gridView.adapter = GroupListAdapter(activity, displayNames)
            activity.gridView.visibility = View.VISIBLE
            activity.recyclerView.visibility = View.GONE
            // Grid mode hides search, the selection bar and select-all, which are only shown by
            // code outside this method.
            activity.searchBar.visibility = View.GONE
            activity.bottomBar.visibility = View.GONE
            activity.btnSelectAll.visibility = View.GONE
            activity.toolbar.title = activity.getString(R.string.nearshare_file_picker)
            // An empty list still shows the custom-source tile, with the empty-state text
            // alongside it.
            if (q.isEmpty()) {
                activity.showEmptyState(R.string.nearshare_empty_sources, R.string.nearshare_empty_sources_hint)
            } else {
                activity.emptyView.visibility = View.GONE
            }
        }

        @JvmStatic
        fun showCustomSourceDialog(activity: FilePickerActivity) {
            // Inflated with a null parent, so the root's layout params are dropped, and the width
            // is set on the window below instead.
            val dialogView = activity.layoutInflater.inflate(R.layout.dialog_custom_source, null)
            val etInput = dialogView.findViewById<EditText>(R.id.etInput)
            val btnCancel = dialogView.findViewById<TextView>(R.id.btnCancel)
            val btnConfirm = dialogView.findViewById<TextView>(R.id.btnConfirm)
            val overlay = Dialog(activity)
            overlay.setContentView(dialogView)
            // A transparent window background leaves only the inflated layout to draw a
            // background.
            overlay.window?.setBackgroundDrawableResource(android.R.color.transparent)
            val screenWidth = activity.resources.displayMetrics.widthPixels
            // Leaves 32 dp on each side. For example, a 1080 px screen at density 2.75 gives 1080
            // - 176 = 904 px.
            val dialogWidth = screenWidth - activity.dpToPx(64)
            overlay.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            overlay.setCancelable(true)
            overlay.setCanceledOnTouchOutside(true)
            btnCancel.setOnClickListener(DialogDismissClickListener(overlay, 0))
            btnConfirm.setOnClickListener(ActionClickListener2(etInput, activity, overlay, 0))
            overlay.enableBlurBehind()
            overlay.show()
        }
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. Index 0 tells PickerResultCallback which of its results this
     * is.
     */
    val pickMediaLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree(), PickerResultCallback(this, 0))

    /**
     * Survives recreation through onSaveInstanceState and onCreate under the key
     * pending_custom_source_name.
     */
    var pendingCustomSourceName: String? = null
    @JvmField var adapter: FileListAdapter2? = null

    lateinit var sourceAggregator: SourceAggregator
    @JvmField var searchQuery: String? = null
    var groups: List<GroupMeta> = emptyList()
    var metadata: Map<String, List<SourceView>> = emptyMap()
    @JvmField var searchResults: List<SourceView> = emptyList()
    /**
     * The LinkedHashSet keeps paths unique and in the order they were picked.
     */
    @JvmField val selectedPaths = LinkedHashSet<String>()

    /**
     * Uses the default locale. SimpleDateFormat is not thread-safe, so it must be used from one
     * thread at a time.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    lateinit var toolbar: MaterialToolbar
    lateinit var gridView: GridView
    lateinit var recyclerView: ListView
    lateinit var bottomBar: LinearLayout
    lateinit var emptyView: LinearLayout
    lateinit var tvEmptyTitle: TextView
    lateinit var tvEmptySubtitle: TextView
    lateinit var searchBar: LinearLayout
    lateinit var etSearch: EditText
    lateinit var tvSelectedCount: TextView
    lateinit var btnAddToShare: View
    lateinit var btnSelectAll: TextView

    /**
     * Index 1 lets the shared callback class tell the permission result apart from the tree
     * pickers.
     */
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), PickerResultCallback(this, 1))

    init {
        registerForActivityResult(ActivityResultContracts.OpenDocumentTree(), PickerResultCallback(this, 2))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picker)
        sourceAggregator = SourceAggregator(applicationContext)
        toolbar = findViewById(R.id.toolbar)
        gridView = findViewById(R.id.gridView)
        recyclerView = findViewById(R.id.recyclerView)
        bottomBar = findViewById(R.id.bottomBar)
        emptyView = findViewById(R.id.emptyView)
        tvEmptyTitle = findViewById(R.id.tvEmptyTitle)
        tvEmptySubtitle = findViewById(R.id.tvEmptySubtitle)
        searchBar = findViewById(R.id.searchBar)
        etSearch = findViewById(R.id.etSearch)
        tvSelectedCount = findViewById(R.id.tvSelectedCount)
        btnAddToShare = findViewById(R.id.btnAddToShare)
        val btnBack = findViewById<android.widget.ImageView>(R.id.btnBack)
        val tvBackTitle = findViewById<TextView>(R.id.tvBackTitle)
        btnSelectAll = findViewById(R.id.btnSelectAll)
        gridView.numColumns = 3
        toolbar.setNavigationOnClickListener(FilePickerClickListener(this, 0))
        btnSelectAll.setOnClickListener(FilePickerClickListener(this, 1))
        gridView.onItemClickListener = FilePickerItemClickListener()
        etSearch.addTextChangedListener(SourceFilterWatcher(this))
        btnAddToShare.setOnClickListener(FilePickerClickListener(this, 2))
        // Only the pending custom source name is restored from the saved bundle.
        if (savedInstanceState != null) {
            pendingCustomSourceName = savedInstanceState.getString("pending_custom_source_name")
        }
        // API 33 and later split storage reading into per-media-type permissions. Older versions
        // use the single external storage permission.
        val permissions = if (Build.VERSION.SDK_INT >= 33) {
            arrayOf(
                "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO",
                "android.permission.READ_MEDIA_AUDIO",
            )
        } else {
            arrayOf("android.permission.READ_EXTERNAL_STORAGE")
        }
        val denied = ArrayList<String>()
        for (permission in permissions) {
            // 0 is PackageManager.PERMISSION_GRANTED, so only the missing permissions are
            // collected and requested.
            if (ContextCompat.checkSelfPermission(this, permission) != 0) {
                denied.add(permission)
            }
        }
        if (denied.isNotEmpty()) {
            // When any permission is missing, this returns before resetToGroups, so onCreate loads
            // no groups in that case.
            permissionLauncher.launch(denied.toTypedArray())
            return
        }
        resetToGroups()
    }

    /**
     * Truncates toward zero. For example, 64 dp at density 2.75 gives 176 px, and 1 dp at density
     * 1.5 gives 1 px.
     */
    fun dpToPx(i: Int): Int = (i * resources.displayMetrics.density).toInt()

    /**
     * Read again from LicenseProvider on every access; nothing is cached in the activity.
     */
    val repository: Verdict get() = LicenseProvider.getLicense(applicationContext).verdict

    fun loadSources() {
        val lifecycleScope = lifecycleScope
        // Launched in lifecycleScope, so the work is cancelled when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) { LoadGroupsCoroutine(this@FilePickerActivity) }
    }

    fun showEmptyState(titleRes: Int, subtitleRes: Int) {
        emptyView.visibility = View.VISIBLE
        tvEmptyTitle.setText(titleRes)
        tvEmptySubtitle.setText(subtitleRes)
    }

    fun resetToGroups() {
        // Clearing the text also fires SourceFilterWatcher, because setText notifies every
        // registered TextWatcher.
        searchQuery = null
        etSearch.setText("")
        selectedPaths.clear()
        updateSelectionUi()
        // Hides every content view and shows the pick-source empty state until group data arrives.
        gridView.visibility = View.GONE
        recyclerView.visibility = View.GONE
        searchBar.visibility = View.GONE
        bottomBar.visibility = View.GONE
        btnSelectAll.visibility = View.GONE
        toolbar.title = getString(R.string.nearshare_file_picker)
        showEmptyState(R.string.nearshare_empty_pick_source, R.string.nearshare_empty_pick_source_hint)
        val lifecycleScope = lifecycleScope
        lifecycleScope.launch(Dispatchers.IO) { loadGroupMetas(this@FilePickerActivity) }
    }

    override fun onBackPressed() {
        // Back inside a group returns to the grid. Only from the grid does it fall through to the
        // default behaviour.
        if (searchQuery != null) {
            resetToGroups()
        } else {
            super.onBackPressed()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val customSourceName = pendingCustomSourceName
        // Written only when set, which matches the null case on restore, where getString returns
        // null.
        if (customSourceName != null) {
            outState.putString("pending_custom_source_name", customSourceName)
        }
    }

    fun updateSelectionUi() {
        val count = selectedPaths.size
        tvSelectedCount.text = getString(R.string.nearshare_picker_selected, count)
        val enabled = count > 0
        btnAddToShare.isEnabled = enabled
        // The button is disabled and dimmed to half opacity when nothing is selected.
        btnAddToShare.alpha = if (enabled) 1.0f else 0.5f
    }

    fun updateSelectAllText() {
        // Only applies inside a group, since grid mode hides the button.
        if (searchQuery == null) return
        val sourceViews = sourceViews
        // An empty list counts as not all selected, because all() is true for zero items. Without
        // this check, an empty group would show deselect all.
        val allSelected = if (sourceViews.isEmpty()) {
            false
        } else {
            sourceViews.all { view -> selectedPaths.contains(view.path) }
        }
        btnSelectAll.text = if (allSelected) {
            getString(R.string.nearshare_deselect_all)
        } else {
            getString(R.string.nearshare_select_all)
        }
    }

    /**
     * Items of the open group that updateSelectAllText checks against selectedPaths. Empty until
     * some other code assigns it.
     */
    @JvmField var sourceViews: List<SourceView> = emptyList()

    /** Views of one file row, kept in the row's tag by FileListAdapter2. */
    class FileRowHolder(
        val selectIndicator: View,
        val ivCheck: android.widget.ImageView,
        val tvTypeBadge: TextView,
        val ivThumb: android.widget.ImageView,
        val tvName: TextView,
        val tvMeta: TextView,
        val btnPreview: android.widget.ImageButton,
    )
}
