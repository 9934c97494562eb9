/*
 * Tests FilePickerActivity against two in-memory SQLite content providers, one for the MediaStore
 * files table and one for a documents tree, registered before each test. The setup inserts four
 * 1000-byte camera JPEGs, a 20 MiB camera JPEG, a PDF under Download and a row with a null MIME
 * type, each with a rising date_modified. Helpers start the activity with or without the media
 * permissions, wait by idling the main looper, and build a group card or file row view through the
 * adapters. The tests cover permissions, counts, browsing, filtering, selection, free-tier limits,
 * the result JSON, custom sources and card icons.
 */
package com.renmevia.nearshare

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.async.GroupCardHolder
import app.async.GroupListAdapter
import com.renmevia.nearshare.source.CustomSourceManager
import com.renmevia.nearshare.source.SourceAggregator
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A MediaStore files table in SQLite: the app's own selections run against it. */
class MediaRows : ContentProvider() {
    /**
     * SQLiteDatabase.create(null) gives an in-memory database, so each provider instance starts
     * empty.
     */
    private val db = SQLiteDatabase.create(null).apply {
        // The columns are the ones CoreSource and the picker select and filter on, so their
        // selection strings run unchanged.
        execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _display_name TEXT, _size INTEGER, date_modified INTEGER, mime_type TEXT, relative_path TEXT, _data TEXT)")
    }
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        // A URI ending in a numeric id returns just that row, for example …/file/6 gives row 6.
        // Any other URI runs the caller's selection and sort as given.
        val id = uri.lastPathSegment?.toLongOrNull() ?: return db.query("files", projection, selection, args, null, null, sort)
        return db.query("files", projection, "_id = ?", arrayOf("$id"), null, null, null)
    }
    /**
     * Returns the new row's id appended to the URI, the form the picker later puts in its result
     * paths.
     */
    override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, db.insert("files", null, values))
    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}

/** A documents tree in SQLite: documents by id, and the children listing of a folder. */
class DocRows : ContentProvider() {
    private val db = SQLiteDatabase.create(null).apply {
        execSQL("CREATE TABLE docs (document_id TEXT, parent TEXT, _display_name TEXT, _size INTEGER, last_modified INTEGER, mime_type TEXT)")
        // A root folder holding notes.txt and an empty subfolder named sub.
        execSQL("INSERT INTO docs VALUES ('root', NULL, 'Docs', 0, 0, 'vnd.android.document/directory'), ('root/notes.txt', 'root', 'notes.txt', 2048, 5000000, 'text/plain'), ('root/sub', 'root', 'sub', 0, 0, 'vnd.android.document/directory')")
    }
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        // For /tree/root/document/<id>[/children], segment 3 is the document id: root for the
        // children listing, or root/notes.txt for a single document.
        val seg = uri.pathSegments
        // A children listing matches rows by parent; any other URI looks up the document itself.
        val where = if (seg.last() == "children") "parent = ?" else "document_id = ?"
        return db.query("docs", projection, where, arrayOf(seg[3]), null, null, null)
    }
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class FilePickerActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val tree = Uri.parse("content://test.docs/tree/root")
    /**
     * The three permissions the picker is expected to request, in this order.
     */
    private val media = arrayOf("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO")

    @Before
    fun rows() {
        Robolectric.setupContentProvider(MediaRows::class.java, "media")
        Robolectric.setupContentProvider(DocRows::class.java, "test.docs")
        // Each insert takes the next date, so a.jpg gets 100 and the Mail row gets 106; later rows
        // count as newer.
        var date = 100L
        fun add(name: String, size: Long, mime: String?, path: String) = app.contentResolver.insert(
            MediaStore.Files.getContentUri("external"),
            ContentValues().apply {
                put("_display_name", name); put("_size", size); put("date_modified", date++); put("mime_type", mime)
                put("relative_path", path); put("_data", "/sdcard/$path$name")
            },
        )
        for (n in listOf("a.jpg", "b.jpg", "c.jpg", "d.jpg")) add(n, 1000, "image/jpeg", "DCIM/Camera/")
        // 20L shl 20 is 20 × 1,048,576 = 20,971,520 bytes, over the 10MB limit the free-tier toast
        // names.
        add("big.jpg", 20L shl 20, "image/jpeg", "DCIM/Camera/")
        add("report.pdf", 1536, "application/pdf", "Download/")
        // CoreSource requires mime_type IS NOT NULL, so this row is left out and Download counts
        // 1.
        add("Mail", 0, null, "Download/")
    }

    /**
     * Polls up to 300 times, idling the main looper and sleeping 10 ms between checks (about 3
     * seconds), then fails.
     */
    private fun waitUntil(cond: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    private fun start(grant: Boolean = true): FilePickerActivity {
        // Granting before the activity starts lets it load its groups at once instead of
        // requesting permission.
        if (grant) shadowOf(app).grantPermissions(*media)
        val activity = Robolectric.buildActivity(FilePickerActivity::class.java).setup().get()
        // Without permission the grid never gets an adapter, so the wait is skipped.
        if (grant) waitUntil { activity.gridView.adapter != null }
        return activity
    }

    private fun card(activity: FilePickerActivity, name: String): View {
        val adapter = activity.gridView.adapter
        // fail returns Unit, so the elvis makes the type Any, and the cast below restores Int.
        // fail throws, so that branch never yields a value.
        val i = (0 until adapter.count).firstOrNull { adapter.getItem(it) == name } ?: fail("no card $name")
        // Builds a fresh view instead of reading the grid's, so the test sees exactly what the
        // adapter binds.
        return adapter.getView(i as Int, null, activity.gridView)
    }

    private fun count(activity: FilePickerActivity, name: String) = (card(activity, name).tag as GroupCardHolder).tvCount.text.toString()

    private fun open(activity: FilePickerActivity, name: String) {
        card(activity, name).performClick()
        waitUntil { activity.recyclerView.visibility == View.VISIBLE }
    }

    private fun row(activity: FilePickerActivity, name: String): View {
        // sourceViews holds the current, possibly filtered list, so the index follows any active
        // filter.
        val i = activity.sourceViews.indexOfFirst { it.name == name }
        return activity.recyclerView.adapter.getView(i, null, activity.recyclerView)
    }

    @Test
    fun mediaPermissionIsAskedThenGroupsShowWithCounts() {
        val activity = start(grant = false)
        // Without the grant, the activity requests the permissions and leaves the grid with no
        // adapter.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(media.toList(), request.requestedPermissions.toList())
        assertEquals(null, activity.gridView.adapter)
        shadowOf(app).grantPermissions(*media)
        // IntArray(3) is all zeros, which is PERMISSION_GRANTED for each permission.
        activity.onRequestPermissionsResult(request.requestCode, media, IntArray(3))
        waitUntil { activity.gridView.adapter != null }
        // Camera has five rows, including big.jpg. Download has only report.pdf, and the document
        // group matches it by MIME type. Screenshots has none.
        assertEquals("5", count(activity, "相机"))
        assertEquals("1", count(activity, "下载"))
        assertEquals("1", count(activity, "文档"))
        assertEquals("0", count(activity, "截图"))
    }

    @Test
    fun openingAGroupListsItsFilesWithNameSizeDateAndType() {
        val activity = start()
        open(activity, "下载")
        // Opening a group puts its name into the search query, which goes back to null after back
        // is pressed.
        assertEquals("下载", activity.searchQuery)
        val holder = row(activity, "report.pdf").tag as FilePickerActivity.FileRowHolder
        assertEquals("report.pdf", holder.tvName.text.toString())
        // 1536 bytes is 1.5 × 1024, shown as 1.5KB after the date.
        assertTrue(holder.tvMeta.text.toString().endsWith(" · 1.5KB"))
        assertEquals("PDF", holder.tvTypeBadge.text.toString())
        // A PDF gets a type badge and no thumbnail.
        assertEquals(View.GONE, holder.ivThumb.visibility)
        activity.onBackPressed()
        waitUntil { activity.gridView.visibility == View.VISIBLE && activity.groups.isNotEmpty() }
        assertEquals(null, activity.searchQuery)
    }

    @Test
    fun filterMatchesTrimmedNamesIgnoringCaseAndShowsItsEmptyState() {
        val activity = start()
        open(activity, "相机")
        // Trimmed and compared without case, "  A.JP " matches only a.jpg.
        activity.etSearch.setText("  A.JP ")
        assertEquals(listOf("a.jpg"), activity.sourceViews.map { it.name })
        assertEquals(1, activity.adapter!!.count)
        activity.etSearch.setText("zzz")
        assertEquals(View.VISIBLE, activity.emptyView.visibility)
        assertEquals(activity.getString(R.string.picker_filter_empty), activity.tvEmptyTitle.text.toString())
        activity.etSearch.setText("")
        // Clearing the filter brings back all five camera files.
        assertEquals(5, activity.sourceViews.size)
    }

    @Test
    fun rowTapSelectsAndUnselectsAndSelectAllToggles() {
        val activity = start()
        open(activity, "相机")
        // A tap toggles: the first one selects the row and the second unselects it.
        row(activity, "a.jpg").performClick()
        assertEquals(1, activity.selectedPaths.size)
        assertEquals(activity.getString(R.string.nearshare_picker_selected, 1), activity.tvSelectedCount.text.toString())
        row(activity, "a.jpg").performClick()
        assertTrue(activity.selectedPaths.isEmpty())
        // With nothing selected, the add button is disabled.
        assertFalse(activity.btnAddToShare.isEnabled)
        activity.btnSelectAll.performClick()
        // Select all takes all five rows, including big.jpg, and relabels the button to deselect
        // all.
        assertEquals(5, activity.selectedPaths.size)
        assertEquals(activity.getString(R.string.nearshare_deselect_all), activity.btnSelectAll.text.toString())
        activity.btnSelectAll.performClick()
        assertTrue(activity.selectedPaths.isEmpty())
    }

    @Test
    fun recycledViewsShowOnlyTheirOwnItem() {
        val activity = start()
        val grid = activity.gridView.adapter
        val cardView = card(activity, "相机")
        // Handed a group card as convertView for the last item, the adapter must return a new view
        // without a GroupCardHolder tag.
        val placeholder = grid.getView(grid.count - 1, cardView, activity.gridView)
        assertTrue(placeholder !== cardView && placeholder.tag !is GroupCardHolder)
        open(activity, "相机")
        val rowView = row(activity, "a.jpg")
        val holder = rowView.tag as FilePickerActivity.FileRowHolder
        // As if a.jpg's thumbnail had loaded; the row is then recycled for b.jpg.
        holder.ivThumb.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        val b = activity.sourceViews.indexOfFirst { it.name == "b.jpg" }
        // Rebinding the row to b.jpg must clear the bitmap left from a.jpg.
        activity.recyclerView.adapter.getView(b, rowView, activity.recyclerView)
        assertEquals(null, (holder.ivThumb.drawable as? BitmapDrawable)?.bitmap)
    }

    @Test
    fun freeTierRefusesTooLargeOrTooManyAndPreviewWithTheUpgradePrompt() {
        val activity = start()
        open(activity, "相机")
        // big.jpg is over the free tier's single-file limit, so the tap is refused. A toast
        // appears, and an upgrade dialog shows the same text.
        row(activity, "big.jpg").performClick()
        assertTrue(activity.selectedPaths.isEmpty())
        assertTrue(ShadowToast.getTextOfLatestToast().contains("10MB"))
        val prompt = ShadowDialog.getLatestDialog()
        assertEquals(ShadowToast.getTextOfLatestToast(), prompt.findViewById<TextView>(R.id.tvUpgradeMessage).text.toString())
        // Of four taps only three files stay selected, and the refused tap opens a new prompt.
        for (n in listOf("a.jpg", "b.jpg", "c.jpg", "d.jpg")) row(activity, n).performClick()
        assertEquals(3, activity.selectedPaths.size)
        assertTrue(ShadowDialog.getLatestDialog() !== prompt)
        (row(activity, "a.jpg").tag as FilePickerActivity.FileRowHolder).btnPreview.performClick()
        assertEquals("文件预览是会员功能，开通后即可使用。", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvUpgradeMessage).text.toString())
        // Preview is refused with an upgrade message, so no viewer activity starts.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun confirmReturnsTheSelectionAsJsonCutToTheLimits() {
        val activity = start()
        open(activity, "相机")
        // Selects all five files and confirms.
        activity.btnSelectAll.performClick()
        activity.btnAddToShare.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val json = JSONArray(shadowOf(activity).resultIntent.getStringExtra("selected_files_json"))
        // Only three entries come back.
        assertEquals(3, json.length())
        val first = json.getJSONObject(0)
        // Sorted by date_modified descending, big.jpg comes first but is dropped for size, so the
        // newest remaining file, d.jpg, leads.
        assertEquals("d.jpg", first.getString("name"))
        assertEquals(1000L, first.getLong("size"))
        // Paths are MediaStore content URIs, and customId is empty for files that are not from a
        // custom source.
        assertTrue(first.getString("path").startsWith("content://media/external/file/"))
        assertEquals("", first.getString("customId"))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("3"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun customSourceIsAddedThroughTheTreePickerAndBrowsed() {
        val activity = start()
        // The placeholder card opens a name dialog, and its confirm button starts the system tree
        // picker.
        card(activity, "__custom_source_placeholder__").performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etInput).setText("Docs")
        dialog.findViewById<View>(R.id.btnConfirm).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.action)
        // Answers the tree picker as if the user chose the test.docs root.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(tree))
        waitUntil { activity.groups.any { it.displayName == "自定义：Docs" } }
        // The root's children are notes.txt and the folder sub, and the count is 1, so only the
        // file counts.
        assertEquals("1", count(activity, "自定义：Docs"))
        open(activity, "自定义：Docs")
        val file = activity.sourceViews.single()
        assertEquals("notes.txt", file.name)
        assertEquals(2048L, file.size)
        // Size and date come from DocRows' _size and last_modified columns.
        assertEquals(5000000L, file.lastModified)
        assertTrue(file.isCustom)
    }

    @Test
    fun customSourceIsRenamedAndDeletedFromItsCardMenu() {
        // The source is stored before the activity starts, so its card is present at once.
        SourceAggregator(app).addCustomSource("Docs", tree)
        val activity = start()
        // A long press opens the card menu, which offers rename and delete.
        card(activity, "自定义：Docs").performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnRename).performClick()
        val rename = ShadowDialog.getLatestDialog()
        rename.findViewById<EditText>(R.id.etSourceName).setText("Work")
        rename.findViewById<View>(R.id.btnConfirm).performClick()
        waitUntil { activity.groups.any { it.displayName == "自定义：Work" } }
        card(activity, "自定义：Work").performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDelete).performClick()
        waitUntil { activity.groups.none { it.isCustom } }
        // Deleting from the menu also removes the stored entry.
        assertTrue(CustomSourceManager(app).getSources().isEmpty())
    }

    @Test
    fun groupCardsTakeTheirIconFromTheFirstKeywordInTheName() {
        val activity = start()
        // Groups are cleared, and each icon call below puts its own one-item adapter on the grid.
        activity.groups = emptyList()
        fun icon(name: String): Int {
            activity.gridView.adapter = GroupListAdapter(activity, arrayListOf(name))
            val view = activity.gridView.adapter.getView(0, null, activity.gridView)
            // createdFromResId is the resource id the card's icon was loaded from; the assertions
            // compare these ids for equality only.
            return shadowOf((view.tag as GroupCardHolder).ivIcon.drawable).createdFromResId
        }
        assertEquals(0x7f0700ac, icon("相机"))
        // "Camera Download" gets the same icon as 相机, while lowercase "camera" gets a different
        // one.
        assertEquals(0x7f0700ac, icon("Camera Download"))
        assertEquals(0x7f0700b6, icon("camera"))
        assertEquals(0x7f0700d7, icon("微信"))
        assertEquals(0x7f0700a1, icon("压缩包"))
        assertEquals(0x7f0700a1, icon("Zip"))
    }

    @Test
    fun customSourcesAreStoredAsJsonAndRenameRefusesABlankName() {
        val manager = CustomSourceManager(app)
        // A blank name falls back to the default name, and the id gets the cs_ prefix.
        val source = manager.addSource("   ", tree)
        assertEquals("未命名来源", source.name)
        assertTrue(source.id.startsWith("cs_"))
        // Sources are kept as a JSON array under custom_sources in h2share_session, each entry
        // holding its treeUri.
        val stored = JSONArray(app.getSharedPreferences("h2share_session", 0).getString("custom_sources", null))
        assertEquals(tree.toString(), stored.getJSONObject(0).getString("treeUri"))
        // A blank rename returns false and changes nothing; a padded name is accepted and trimmed.
        assertFalse(manager.renameSource(source.id, "  "))
        assertTrue(manager.renameSource(source.id, " Work "))
        assertEquals("Work", manager.getSources().single().name)
        manager.removeSource(source.id)
        assertTrue(manager.getSources().isEmpty())
        // Malformed JSON reads back as no sources instead of throwing.
        app.getSharedPreferences("h2share_session", 0).edit().putString("custom_sources", "[{").commit()
        assertTrue(manager.getSources().isEmpty())
    }
}
