/*
 * Runs ReceivedFilesActivity under Robolectric against files placed in both sources it reads:
 * MediaStore Downloads rows, when a test registers DownloadsProvider under the media authority,
 * and plain files in the public Download/氢传 folder. setUp points external storage at the folder's
 * parent and empties FileProvider's root cache, so share URIs are built from this test's root.
 * start creates the activity, and settle then drains its coroutines, idling the main looper until
 * the lifecycle scope's job has no children, so assertions see finished loads and deletes. Tests
 * cover merging and ordering, selection, sharing, opening the folder, deleting, clearing,
 * reloading on resume, categories and chunked MediaStore deletes.
 */
package com.renmevia.nearshare

import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.async.clearReceivedFiles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import mediastore.DownloadsProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import androidx.core.content.FileProvider
import java.io.File

/**
 * The received-files screen as the app opens it for a member. Files are put where ReceiveManager puts
 * them: MediaStore Downloads rows under Download/氢传 (the Downloads provider stand-in) and plain files in
 * the public Download/氢传 folder.
 */
@RunWith(RobolectricTestRunner::class)
class ReceivedFilesActivityTest {
    /**
     * The 氢传 folder under public Downloads, created again in every setUp.
     */
    private lateinit var folder: File

    @Before
    fun setUp() {
        // Read before external storage is redirected, so the folder's parent can become the
        // storage root.
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // On a device the public folders sit under the external storage root that the FileProvider shares.
        ShadowEnvironment.setExternalStorageDirectory(downloads.parentFile!!.toPath())
        // mkdirs lets saveToFolder write even the first file of a test.
        folder = File(downloads, "氢传").apply { mkdirs() }
        // FileProvider keeps its roots per authority for the JVM; an earlier test's storage root is gone.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /**
     * Tests that skip this place files only in the folder, and the activity lists just those.
     */
    private fun useDownloadsStandIn() = Robolectric.setupContentProvider(DownloadsProvider::class.java, "media")

    /** A received file as ReceiveManager.saveViaMediaStore writes it, added at [secondsAgo]. */
    private fun saveToMediaStore(name: String, secondsAgo: Long): Uri {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // Inserted with IS_PENDING 1 and marked done only after the bytes are written.
        val uri = resolver.insert(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL), ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/氢传")
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        })!!
        resolver.openOutputStream(uri)!!.use { it.write(ByteArray(10)) }
        resolver.update(uri, ContentValues().apply {
            put(MediaStore.MediaColumns.IS_PENDING, 0)
            // DATE_ADDED is in seconds while folder files use millisecond modified times; 60
            // seconds ago is now/1000 − 60, so ordering must convert one to the other.
            put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000 - secondsAgo)
        }, null, null)
        return uri
    }

    /** A received file as ReceiveManager.saveViaFile writes it, modified [secondsAgo]. */
    private fun saveToFolder(name: String, secondsAgo: Long): File = File(folder, name).apply {
        // Twenty zero bytes; tests only need the file to exist with some length.
        writeBytes(ByteArray(20))
        setLastModified(System.currentTimeMillis() - secondsAgo * 1000)
    }

    /** Runs the activity's loads and deletes (IO, then the main looper) to the end. */
    private fun settle(activity: ReceivedFilesActivity) {
        // Every coroutine the activity launches in lifecycleScope is a child of this job, and a
        // finished child leaves the list.
        val job = activity.lifecycleScope.coroutineContext.job
        // Up to 500 rounds of a looper pass and a 10 ms sleep, about 5 s; it returns without error
        // if work is still running.
        repeat(500) {
            // Idling the main looper runs the main-thread halves of the IO work, so children can
            // complete.
            shadowOf(Looper.getMainLooper()).idle()
            if (job.children.none()) return
            Thread.sleep(10)
        }
    }

    private fun start(): Pair<ActivityController<ReceivedFilesActivity>, ReceivedFilesActivity> {
        // setup takes the activity to resumed, which starts the first load that settle waits for.
        val controller = Robolectric.buildActivity(ReceivedFilesActivity::class.java).setup()
        settle(controller.get())
        return controller to controller.get()
    }

    private fun ReceivedFilesActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun ReceivedFilesActivity.row(position: Int): View =
        adapter.getView(position, null, findViewById<ListView>(R.id.listView))

    private fun confirm(activity: ReceivedFilesActivity) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(activity)
    }

    @Test
    fun listsReceivedFilesNewestFirstWithCountSubtitle() {
        useDownloadsStandIn()
        saveToMediaStore("report.pdf", secondsAgo = 60)
        saveToFolder("photo.jpg", secondsAgo = 10)
        val (_, activity) = start()
        // The folder file from 10 s ago comes before the MediaStore row from 60 s ago.
        assertEquals(listOf("photo.jpg", "report.pdf"), activity.files.map { it.name })
        assertEquals(activity.getString(R.string.received_files_count, 2), activity.text(R.id.tvSubtitle))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyView).visibility)
        assertEquals("photo.jpg", activity.row(0).findViewById<TextView>(R.id.tvFileName).text.toString())
    }

    @Test
    fun showsEmptyStateWhenNothingWasReceived() {
        val (_, activity) = start()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyView).visibility)
        // An empty result hides the list and shows the empty view, with a count of 0 in the
        // subtitle.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.listView).visibility)
        assertEquals(activity.getString(R.string.received_files_empty), activity.text(R.id.tvEmptyTitle))
        assertEquals(activity.getString(R.string.received_files_count, 0), activity.text(R.id.tvSubtitle))
    }

    @Test
    fun tappingRowSelectsAndUnselectsIt() {
        saveToFolder("a.txt", 10)
        val (_, activity) = start()
        val row = activity.row(0)
        row.performClick()
        // Selection holds file ids, and the left button switches to a share label with the count.
        assertEquals(setOf(activity.files[0].id), activity.selectedFiles)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.ivCheckIcon).visibility)
        assertEquals(activity.getString(R.string.share_selected_count, 1), activity.text(R.id.btnLeft))
        row.performClick()
        assertTrue(activity.selectedFiles.isEmpty())
        // With nothing selected the left button becomes open folder again.
        assertEquals(activity.getString(R.string.open_folder), activity.text(R.id.btnLeft))
    }

    @Test
    fun selectAllTogglesEveryFile() {
        saveToFolder("a.txt", 10)
        saveToFolder("b.txt", 20)
        val (_, activity) = start()
        activity.findViewById<Button>(R.id.btnSelectAll).performClick()
        // Select all puts every id in the set, and a second press empties it.
        assertEquals(activity.files.map { it.id }.toSet(), activity.selectedFiles)
        assertEquals(activity.getString(R.string.deselect_all), activity.text(R.id.btnSelectAll))
        activity.findViewById<Button>(R.id.btnSelectAll).performClick()
        assertTrue(activity.selectedFiles.isEmpty())
    }

    @Test
    fun sharesSelectedFilesThroughTheFileProvider() {
        useDownloadsStandIn()
        val stored = saveToMediaStore("b.pdf", 60)
        saveToFolder("a.jpg", 10)
        val (_, activity) = start()
        activity.findViewById<Button>(R.id.btnSelectAll).performClick()
        // With files selected, the left button shares instead of opening the folder.
        activity.findViewById<Button>(R.id.btnLeft).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        @Suppress("DEPRECATION")
        val uris = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The share order follows the selection, not the list.
        val folderFile = uris.single { it != stored }
        // The folder file goes out through the app's FileProvider, named by its file name.
        assertEquals("com.renmevia.nearshare.fileprovider", folderFile.authority)
        assertEquals("a.jpg", folderFile.lastPathSegment)
        // The MediaStore row is shared under its own content URI.
        assertTrue(stored in uris)
    }

    @Test
    fun opensTheFolderWhenNothingIsSelected() {
        saveToFolder("a.txt", 10)
        val (_, activity) = start()
        // The documents-provider URI the activity builds for the received folder.
        val folderUri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2F%E6%B0%A2%E4%BC%A0")
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(folderUri, DocumentsContract.Document.MIME_TYPE_DIR)
        // A matching activity is registered so the view intent resolves and is started.
        shadowOf(activity.packageManager).addResolveInfoForIntent(view, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "files.app"; name = "files.app.Browse" }
        })
        activity.findViewById<Button>(R.id.btnLeft).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(folderUri, started.data)
    }

    @Test
    fun deletesSelectedFilesAfterConfirming() {
        val keep = saveToFolder("keep.txt", 20)
        val gone = saveToFolder("gone.txt", 10)
        val (_, activity) = start()
        // Row 0 is gone.txt, saved 10 s ago and so newer than keep.txt at 20 s.
        activity.row(0).performClick()
        // The right button deletes the selection, but only after the confirmation dialog.
        activity.findViewById<Button>(R.id.btnRight).performClick()
        confirm(activity)
        assertFalse(gone.exists())
        assertTrue(keep.exists())
        // The list reloads after the delete, so only the kept file remains.
        assertEquals(listOf("keep.txt"), activity.files.map { it.name })
        assertEquals(activity.getString(R.string.files_deleted_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deletingAFileThatIsAlreadyGoneReportsPartialFailure() {
        val gone = saveToFolder("gone.txt", 10)
        val (_, activity) = start()
        activity.row(0).performClick()
        // Removed after selection and before the delete, so deleting that entry fails and the
        // partial-failure toast follows.
        gone.delete()
        activity.findViewById<Button>(R.id.btnRight).performClick()
        confirm(activity)
        assertEquals(activity.getString(R.string.files_delete_partially_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun clearsAllFilesAfterConfirming() {
        useDownloadsStandIn()
        saveToMediaStore("b.pdf", 60)
        val file = saveToFolder("a.jpg", 10)
        val (_, activity) = start()
        // Clear all spans both sources, whatever is selected.
        activity.findViewById<Button>(R.id.btnClearAll).performClick()
        confirm(activity)
        assertFalse(file.exists())
        assertTrue(activity.files.isEmpty())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyView).visibility)
        assertEquals(activity.getString(R.string.all_files_cleared), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refreshesOnResume() {
        val (controller, activity) = start()
        assertTrue(activity.files.isEmpty())
        saveToFolder("later.txt", 5)
        // Pausing and resuming triggers a new load, which settle waits for.
        controller.pause().resume()
        settle(activity)
        assertEquals(listOf("later.txt"), activity.files.map { it.name })
    }

    @Test
    fun categoryComesFromTheExtensionAndHcFilesAreLeftOut() {
        // IMG.JPG counts as an image despite the upper case, README has no extension and falls to
        // the last category, and part.hc is left out of the list.
        saveToFolder("IMG.JPG", 10)
        saveToFolder("song.mp3", 20)
        saveToFolder("README", 30)
        saveToFolder("part.hc", 40)
        val (_, activity) = start()
        assertEquals(listOf("图片", "音频", "其他"), activity.files.map { it.category })
        // The row's icon shows the category text.
        assertEquals("图片", activity.row(0).findViewById<TextView>(R.id.tvIcon).text.toString())
    }

    @Test
    fun sortsBothSourcesTogetherNewestFirstAndListsASharedNameOnce() {
        useDownloadsStandIn()
        val stored = saveToMediaStore("middle.pdf", 100)
        saveToFolder("newest.txt", 10)
        saveToFolder("oldest.txt", 1000)
        // The same name exists in both sources: the MediaStore row from 100 s ago and a folder
        // file from 5 s ago.
        saveToFolder("middle.pdf", 5)
        val (_, activity) = start()
        // middle.pdf appears once, between 10 s and 1000 s, so the MediaStore row's 100 s age
        // decides its place and not the folder copy's 5 s.
        assertEquals(listOf("newest.txt", "middle.pdf", "oldest.txt"), activity.files.map { it.name })
        // The kept entry is the MediaStore row, by its URI.
        assertEquals(stored, activity.files[1].uri)
    }

    /** Records the Downloads deletes that clearReceivedFiles makes. */
    class RecordingDownloads : ContentProvider() {
        /**
         * Each delete call's selection and its arguments, in call order.
         */
        val deletes = mutableListOf<Pair<String?, List<String>>>()
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int {
            deletes.add(selection to args!!.toList())
            // Reports every argument as deleted, so nothing is counted as failed.
            return args.size
        }
    }

    @Test
    fun clearingByIdDeletesMediaStoreRowsInChunksOf500() {
        // Registered under media in place of DownloadsProvider, so it receives the MediaStore
        // deletes.
        val provider = Robolectric.setupContentProvider(RecordingDownloads::class.java, "media")
        val (_, activity) = start()
        // Launched in lifecycleScope on IO, so settle waits for the clear to finish.
        activity.lifecycleScope.launch(Dispatchers.IO) { clearReceivedFiles(activity, (1L..1200L).toList()) }
        settle(activity)
        // 1200 ids split into two chunks of 500 and one of 200.
        assertEquals(listOf(500, 500, 200), provider.deletes.map { it.second.size })
        // Each chunk's selection has one placeholder per id it carries.
        assertEquals("_id IN (" + List(200) { "?" }.joinToString(",") + ")", provider.deletes[2].first)
        // Together the chunks pass every id once, in order, as strings.
        assertEquals((1L..1200L).map { it.toString() }, provider.deletes.flatMap { it.second })
        // The clear ends with a toast, compared against a string resource looked up by its numeric
        // id.
        assertEquals(activity.getString(2131689822), ShadowToast.getTextOfLatestToast())
    }
}
