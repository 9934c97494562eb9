package com.renmevia.nearshare.service

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import com.renmevia.nearshare.server.HttpServer
import com.renmevia.nearshare.server.writeZip
import mediastore.DownloadsProvider
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayInputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URI
import java.net.URL
import java.net.http.HttpClient
import java.net.http.WebSocket
import java.util.concurrent.CompletionStage
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
class ShareServiceTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * Taken from the running service, so files added through it show up in the server's replies.
     */
    private lateinit var session: SessionManager

    /**
     * json parses the body on every access and throws JSONException if the body is not a JSON
     * object.
     */
    class Reply(val code: Int, val bytes: ByteArray) {
        val json get() = JSONObject(String(bytes))
    }

    /**
     * Each command builds and starts a new service instance; what carries over between them is the
     * static state read through ShareService.
     */
    private fun command(action: String) {
        val intent = Intent(app, ShareService::class.java).setAction(action)
        Robolectric.buildService(ShareService::class.java, intent).create().startCommand(0, 1)
    }

    @Before
    fun startSharing() {
        // Registers the Downloads provider under the media authority before starting, so confirmed
        // uploads have a MediaStore to write to.
        Robolectric.setupContentProvider(DownloadsProvider::class.java, "media")
        command(ShareService.ACTION_START)
        assertTrue(ShareService.isSharing)
        session = ShareService.getCurrentSession()!!
    }

    @After
    fun stopSharing() {
        command(ShareService.ACTION_STOP)
        assertFalse(ShareService.isSharing)
        assertNull(ShareService.getCurrentSession())
    }

    private fun call(path: String, peerId: String = "p1", pair: String = session.pairCode, upload: ByteArray? = null): Reply {
        // Uses & when the path already carries a query, so the auth parameters are appended rather
        // than starting a second query.
        val sep = if ('?' in path) '&' else '?'
        val url = URL("http://127.0.0.1:8081$path${sep}pair=$pair&peerId=$peerId&peerName=Web")
        val conn = url.openConnection() as HttpURLConnection
        if (upload != null) {
            conn.requestMethod = "POST"
            conn.doOutput = true
            // A hand-built multipart body with boundary B and one part named file with filename
            // up.txt; that filename is what ends up in Downloads.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=B")
            conn.outputStream.use {
                it.write("--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"up.txt\"\r\nContent-Type: text/plain\r\n\r\n".toByteArray())
                it.write(upload)
                it.write("\r\n--B--\r\n".toByteArray())
            }
        }
        // HttpURLConnection throws from inputStream for error statuses, so codes from 400 up are
        // read from errorStream, which may be null when there is no body.
        val stream = if (conn.responseCode < 400) conn.inputStream else conn.errorStream
        return Reply(conn.responseCode, stream?.use { it.readBytes() } ?: ByteArray(0))
    }

    private fun share(id: String, text: String, name: String = "$id.txt") {
        val f = File(app.cacheDir, "$id.txt").apply { writeText(text) }
        // The entry points at a real cache file, so downloads stream its bytes; name is what peers
        // see and may differ from the cache file's name.
        session.addSharedFiles(listOf(SessionManager.SharedFile(id, name, f.length(), "text/plain", f.path, 0L)))
    }

    /** Opens /ws; its text messages go to [messages], and its close as "closed: reason". */
    private fun socket(messages: LinkedBlockingQueue<String>, pair: String = session.pairCode): WebSocket {
        val listener = object : WebSocket.Listener {
            // The JDK WebSocket delivers only as many messages as were requested, so each received
            // message requests one more.
            override fun onText(ws: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
                messages.add(data.toString()); ws.request(1); return null
            }
            override fun onClose(ws: WebSocket, code: Int, reason: String): CompletionStage<*>? {
                messages.add("closed: $reason"); return null
            }
        }
        return HttpClient.newHttpClient().newWebSocketBuilder()
            .buildAsync(URI("ws://127.0.0.1:8081/ws?pair=$pair&peerId=p1"), listener).get()
    }

    /**
     * Each poll waits up to 5 s, and non-JSON items and other types are skipped. A timed-out poll
     * returns null, which ends the sequence, so first then throws NoSuchElementException.
     */
    private fun next(messages: LinkedBlockingQueue<String>, type: String) = generateSequence { messages.poll(5, TimeUnit.SECONDS) }
        .filter { it.startsWith("{") }.map { JSONObject(it) }.first { it.getString("type") == type }.getJSONObject("payload")

    private fun uploadOne(peerId: String = "p1"): String {
        val reply = call("/api/upload", peerId, upload = "hello".toByteArray())
        assertEquals(200, reply.code)
        return reply.json.getString("uploadId")
    }

    @Test
    fun peerSeesSessionFilesAndDownloads() {
        val received = java.util.concurrent.atomic.AtomicInteger()
        session.setReceivedListener { received.incrementAndGet() }
        share("a", "alpha")
        assertTrue(String(call("/").bytes).contains("/api/files"))
        assertTrue(String(call("/legal/DISCLAIMER.md").bytes).startsWith("# "))
        val info = call("/api/session").json
        assertEquals(session.getDeviceName(), info.getString("deviceName"))
        assertEquals("a", call("/api/files").json.getJSONArray("files").getJSONObject(0).getString("id"))
        // With preview=1 the content is served but the share is kept, as the size check right
        // after shows.
        assertEquals("alpha", String(call("/api/download?id=a&preview=1").bytes))
        assertEquals(1, session.getSharedFiles().size)
        assertEquals("alpha", String(call("/api/download?id=a").bytes))
        // The server marks the download after the last byte is written, which the client may see first.
        val end = System.currentTimeMillis() + 5000
        while (received.get() == 0 && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue(session.getSharedFiles().isEmpty())
        assertEquals(1, received.get())
        var reminded = false
        session.setReminderListener { reminded = true }
        // The reminder listener must have run by the time the reply arrives, since it is read with
        // no wait.
        assertEquals(200, call("/api/notify").code)
        assertTrue(reminded)
    }

    @Test
    fun acceptedUploadIsSavedToDownloads() {
        val id = uploadOne()
        // Pending uploads are listed only to the peer that sent them, so p2 sees an empty list.
        assertEquals(id, call("/api/upload-pending").json.getJSONArray("pending").getJSONObject(0).getString("uploadId"))
        assertEquals(0, call("/api/upload-pending", "p2").json.getJSONArray("pending").length())
        val confirm = call("/api/confirm-upload?uploadId=$id")
        // savedPath is relative to shared storage; the query below confirms the MediaStore row's
        // name and bytes.
        assertEquals("Download/氢传/up.txt", confirm.json.getString("savedPath"))
        assertEquals(0, session.getPendingUploadCount())
        app.contentResolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Downloads._ID, MediaStore.Downloads.DISPLAY_NAME),
            "${MediaStore.Downloads.RELATIVE_PATH} LIKE ?", arrayOf("Download/氢传%"), null)!!.use { c ->
            assertTrue(c.moveToNext())
            assertEquals("up.txt", c.getString(1))
            val uri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, c.getLong(0))
            assertEquals("hello", app.contentResolver.openInputStream(uri)!!.use { String(it.readBytes()) })
        }
    }

    @Test
    fun socketFollowsUploads() {
        val messages = LinkedBlockingQueue<String>()
        val ws = socket(messages)
        // A new socket is first greeted with connected and the device name; upload events follow
        // as they happen.
        assertEquals(session.getDeviceName(), next(messages, "connected").getString("deviceName"))
        val id = uploadOne()
        assertEquals(id, next(messages, "pending_upload_added").getString("uploadId"))
        ws.abort()
    }

    @Test
    fun newPairCodeIsNotSentToSocketsOpenedUnderTheOldOne() {
        val messages = LinkedBlockingQueue<String>()
        val ws = socket(messages)
        next(messages, "connected")
        val fresh = call("/api/regenerate-pair").json.getString("pairCode")
        val payload = next(messages, "pair_regenerated")
        // Sockets opened under the old code must not learn the new one from the regeneration
        // broadcast.
        assertFalse(payload.toString().contains(fresh))
        ws.abort()
    }

    @Test
    fun cancelledUploadIsReportedToItsPeerOnce() {
        val id = uploadOne()
        assertEquals(200, call("/api/reject-upload?uploadId=$id").code)
        val rejected = call("/api/rejections").json.getJSONArray("rejected")
        assertEquals(id, rejected.getJSONObject(0).getString("fileId"))
        // The rejection list is drained on read, so the second call returns it empty and a peer
        // hears of each rejection once.
        assertEquals(0, call("/api/rejections").json.getJSONArray("rejected").length())
    }

    @Test
    fun onlyTheUploaderCancelsItsUpload() {
        val id = uploadOne()
        // The cache path is captured while the upload is pending, so it can be checked after the
        // cancel deletes the file.
        val cache = File(session.findPendingUpload(id)!!.cachePath)
        // A peer that did not send the upload gets 403 for both cancel and thumbnail.
        assertEquals(403, call("/api/upload-cancel?uploadId=$id", "p2").code)
        assertEquals(403, call("/api/upload-thumb?uploadId=$id", "p2").code)
        assertEquals(200, call("/api/upload-cancel?uploadId=$id").code)
        assertEquals(0, session.getPendingUploadCount())
        assertFalse(cache.exists())
    }

    @Test
    fun uploadOverTheCapIsRefused() {
        // Unlicensed, the licence Verdict caps uploads at 10 MB below the 2048 MB setting.
        assertEquals("file too large, max 10MB", call("/api/upload", upload = ByteArray(10 * 1024 * 1024 + 1)).json.getString("error"))
        // The cap is read from these preferences at request time, so lowering it to 1 MB applies
        // to the running server.
        app.getSharedPreferences("h2share_main", Context.MODE_PRIVATE).edit().putInt("max_upload_size_mb", 1).commit()
        val reply = call("/api/upload", upload = ByteArray(1024 * 1024 + 1))
        // One byte over 1024 × 1024 gives 413, with no pending upload and no file left in
        // cache/uploads; exactly 1024 × 1024 is accepted.
        assertEquals(413, reply.code)
        assertEquals("file too large, max 1MB", reply.json.getString("error"))
        assertEquals(0, session.getPendingUploadCount())
        assertEquals(0, File(app.cacheDir, "uploads").listFiles()!!.size)
        assertEquals(200, call("/api/upload", upload = ByteArray(1024 * 1024)).code)
    }

    @Test
    fun wrongPairCodesLockEveryoneOutAfterTen() {
        // A wrong code or an empty peer ID gets 401 from /api/session, but 403 from /api/files.
        assertEquals(401, call("/api/session", pair = "000000").code)
        assertEquals(401, call("/api/session", peerId = "").code)
        assertEquals(403, call("/api/files", peerId = "").code)
        // After these failures the right code still works. Ten more wrong codes then lock out
        // every caller, correct code included.
        repeat(9) { assertEquals(403, call("/api/files", pair = "000000").code) }
        assertEquals(200, call("/api/files").code)
        repeat(10) { call("/api/files", pair = "000000") }
        assertEquals(403, call("/api/files").code)
    }

    @Test
    fun sessionAndSocketGuessesCountTowardTheLockout() {
        // Five refused /api/session calls and five sockets closed with auth failed add up to one
        // lockout, so afterwards even the right code is refused on both paths.
        repeat(5) { assertEquals(401, call("/api/session", pair = "000000").code) }
        repeat(5) {
            val messages = LinkedBlockingQueue<String>()
            socket(messages, pair = "000000")
            assertEquals("closed: auth failed", messages.poll(5, TimeUnit.SECONDS))
        }
        assertEquals(401, call("/api/session").code)
        assertEquals(403, call("/api/files").code)
    }

    @Test
    fun kickedPeerIsRefused() {
        // p2 calls once first, so the kick applies to a peer the server has already seen.
        call("/api/files", "p2")
        assertEquals(200, call("/api/kick?peerId=p2").code)
        assertEquals(403, call("/api/files", "p2").code)
        // The kicked peer's session call names the reason kicked, while p1 is unaffected.
        assertEquals("kicked", call("/api/session", "p2").json.getString("error"))
        assertEquals(200, call("/api/files").code)
    }

    @Test
    fun rejectedSharedFileIsHiddenAndReported() {
        val messages = mutableListOf<String>()
        session.setRejectionListener { messages.add(it) }
        share("a", "alpha")
        assertEquals(200, call("/api/reject-shared?fileId=a").code)
        // The rejection listener gets one message naming the file's display name, and the file
        // then disappears from /api/files.
        assertEquals(listOf("「a.txt」已被对方拒收"), messages)
        assertEquals(0, call("/api/files").json.getJSONArray("files").length())
        assertEquals(409, call("/api/download?id=a").code)
        // Both downloading and rejecting an already rejected file return 409.
        assertEquals(409, call("/api/reject-shared?fileId=a").code)
    }

    @Test
    fun zipSkipsRejectedAndUnknownFiles() {
        share("a", "alpha")
        share("b", "beta")
        session.markSharedRejected("b")
        // x is unknown and b is marked rejected, so only a.txt is zipped. a is removed from the
        // share list once zipped, while b stays.
        val zip = ZipInputStream(ByteArrayInputStream(call("/api/download-zip?ids=a,b,x").bytes))
        assertEquals("a.txt", zip.nextEntry!!.name)
        assertArrayEquals("alpha".toByteArray(), zip.readBytes())
        assertNull(zip.nextEntry)
        assertEquals(listOf("b"), session.getSharedFiles().map { it.id })
    }

    @Test
    fun zipKeepsSharedFilesOfTheSameName() {
        share("a", "alpha", "same.txt")
        share("b", "beta", "same.txt")
        val zip = ZipInputStream(ByteArrayInputStream(call("/api/download-zip?ids=a,b").bytes))
        assertEquals("same.txt", zip.nextEntry!!.name)
        assertArrayEquals("alpha".toByteArray(), zip.readBytes())
        // A repeated name gets a counter before the extension, giving same (1).txt.
        assertEquals("same (1).txt", zip.nextEntry!!.name)
        assertArrayEquals("beta".toByteArray(), zip.readBytes())
        assertTrue(session.getSharedFiles().isEmpty())
        // Names with a / or \ path are cut to their last segment before the counter applies.
        // writeZip is called here directly on a new HttpServer with a null third argument.
        share("c", "gamma", "dir/same")
        share("d", "delta", "other\\same")
        val out = java.io.ByteArrayOutputStream()
        kotlinx.coroutines.runBlocking { HttpServer(app, session, null).writeZip(listOf("c", "d"), out) }
        val written = ZipInputStream(ByteArrayInputStream(out.toByteArray()))
        assertEquals(listOf("same", "same (1)"), generateSequence { written.nextEntry?.name }.toList())
        assertTrue(session.getSharedFiles().isEmpty())
    }

    @Test
    fun hostOnlyCallsNeedThisMachineOrTheHostToken() {
        assertEquals(200, call("/api/peers").code)
        val old = session.pairCode
        val fresh = call("/api/regenerate-pair").json.getString("pairCode")
        assertEquals(session.pairCode, fresh)
        // The old code stops working at once and gets 403.
        assertEquals(403, call("/api/files", pair = old).code)
        // From a LAN address, only the session's hostToken passes isHostRequest; a missing or
        // wrong token fails.
        assertFalse(session.isHostRequest("192.168.1.9", null))
        assertFalse(session.isHostRequest("192.168.1.9", "guess"))
        assertTrue(session.isHostRequest("192.168.1.9", session.hostToken))
    }

    @Test
    fun peerKeepsItsSelectionWhenItRegistersAgain() {
        session.registerPeer("p1", "Web", "192.168.1.9")
        session.setPeerSelected("p1", true)
        session.registerPeer("p1", "Web", "192.168.1.9")
        assertEquals(setOf("p1"), session.getSelectedPeerIds())
        // A different peer from the same address replaces p1, and p1's selection goes with it.
        session.registerPeer("p3", "Web", "192.168.1.9")
        assertEquals(listOf("p3"), session.getPeers().map { it.peerId })
        assertTrue(session.getSelectedPeerIds().isEmpty())
    }

    @Test
    fun failedStartLeavesSharingOff() {
        command(ShareService.ACTION_STOP)
        // Holding port 8081 makes the start fail, and isSharing must then stay false.
        ServerSocket(8081).use {
            command(ShareService.ACTION_START)
            assertFalse(ShareService.isSharing)
        }
    }
}
