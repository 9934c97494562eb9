/*
 * Runs an embedded Ktor CIO server that serves bundled web pages from the app assets, JSON APIs
 * for listing, downloading and rejecting shared files, accepting uploads and managing peers, and a
 * WebSocket that pushes events to connected clients. Every API passes through checkPair, which
 * counts invalid pair codes and, after ten, refuses all pair checks for a minute; host-only
 * actions also need authHost. Shared files, peers, pending uploads and rejection events live in
 * SessionManager; this class turns requests into its calls and broadcasts the results to the
 * sockets held in wsSessions. An upload is written to cacheDir/uploads under a random id and kept
 * as a PendingUpload until the host confirms it, which saves it through ReceiveManager, or rejects
 * it, which deletes the cache file and queues an event the uploader reads from /api/rejections.
 * start must run before anything is served, and stop clears the engine so start can build a new
 * one.
 */
package com.renmevia.nearshare.server

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import app.async.LicenseProvider
import com.renmevia.nearshare.service.SessionManager
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.MultiPartData
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.http.content.streamProvider
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.plugins.statuspages.StatusPages
import io.ktor.server.request.receive
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondOutputStream
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.close
import io.ktor.websocket.send
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject

/**
 * Local HTTP and WebSocket server (Ktor CIO) for sharing files with paired peers.
 */
class HttpServer(
    internal val context: Context,
    internal val session: SessionManager,
    private val localIp: String?
) {

    companion object {
        /**
         * The upload limit is read from this preferences file and key, with 2048 MB used when the
         * key is unset.
         */
        private const val PREFS_NAME = "h2share_main"
        private const val KEY_MAX_UPLOAD_SIZE_MB = "max_upload_size_mb"
        /**
         * In megabytes: 2048 MB is 2,147,483,648 bytes before the license cap in
         * currentMaxUploadSizeBytes is applied.
         */
        private const val DEFAULT_MAX_UPLOAD_SIZE_MB = 2048
        /**
         * Failures are not required to be consecutive; only a successful check resets the count,
         * so ten bad codes spread over any length of time still trigger the lock.
         */
        private const val PAIR_FAIL_THRESHOLD = 10
        /**
         * 60,000 ms, one minute, during which every pair check fails.
         */
        private const val PAIR_LOCK_MS = 60_000L

        /**
         * Held in the companion object, so it is shared by all HttpServer instances in the process
         * and the orphan cleanup runs at most once per process.
         */
        private val uploadsCleanedOnBoot = AtomicBoolean(false)
    }

    /**
     * Non-null while the engine runs; start returns early when it is set, so a second start does
     * not bind the port again.
     */
    private var server: ApplicationEngine? = null
    /**
     * Copy-on-write so broadcast can walk the list while handleWebSocket coroutines add and remove
     * sessions concurrently.
     */
    private val wsSessions = CopyOnWriteArrayList<WebSocketSession>()

    // pair failure rate limiting
    private var pairFailCount = 0
    /**
     * Wall-clock time until which checkPair rejects everything, correct codes included; 0 means no
     * lock. Both counters are only touched inside the synchronized checkPair.
     */
    private var pairLockedUntilMs = 0L

    // ============================================================
    // Auth helpers
    // ============================================================

    private fun ApplicationCall.param(name: String): String? =
        request.queryParameters[name]

    /**
     * Every pair check goes through here: the APIs, /api/session and the socket. It is
     * synchronized because requests run on several engine threads.
     */
    @Synchronized
    private fun checkPair(pair: String?): Boolean {
        val now = System.currentTimeMillis()
        // During the lock the code is not even checked and the failure count does not move.
        if (now < pairLockedUntilMs) return false  // locked out
        if (!session.isPairValid(pair)) {
            // Example: with the count at 9, a tenth invalid code makes it 10, which meets the
            // threshold, sets the lock to now plus 60,000 ms and resets the count to 0.
            pairFailCount++
            if (pairFailCount >= PAIR_FAIL_THRESHOLD) {
                pairLockedUntilMs = now + PAIR_LOCK_MS
                // Reset so that once the lock expires another ten failures are needed before the
                // next lock.
                pairFailCount = 0
            }
            return false
        }
        // Successful auth resets fail counter
        if (pairFailCount > 0) pairFailCount = 0
        // A valid code also resets the count, so nine failures followed by one success start the
        // count over.
        return true
    }

    private fun authPair(call: ApplicationCall): Boolean {
        // The pair check runs first so a bad code counts toward the lockout even when peerId is
        // missing; this method writes no response, callers send the 403.
        if (!checkPair(call.param("pair"))) return false
        val peerId = call.param("peerId")
        // A blank or missing peerId fails here without counting as a pair failure, since checkPair
        // has already passed.
        if (peerId.isNullOrBlank()) return false
        if (session.isPeerKicked(peerId)) return false
        return true
    }

    /**
     * The rule for what counts as the host is in SessionManager; it receives the caller's remote
     * address and the hostToken query parameter.
     */
    private fun authHost(call: ApplicationCall): Boolean =
        session.isHostRequest(call.request.local.remoteHost, call.param("hostToken"))

    private fun registerAndTouch(call: ApplicationCall) {
        // Without a peerId nothing is registered; called after auth so each request refreshes that
        // peer's last-seen time and address.
        val peerId = call.param("peerId") ?: return
        val peerName = call.param("peerName") ?: "Peer"
        val ip = call.request.local.remoteHost
        session.registerPeer(peerId, peerName, ip)
        session.touch(peerId)
    }

    /**
     * Like authPair, this counts failures and checks the lockout. It writes the error response
     * itself, so callers only return on false.
     */
    private suspend fun requireAuth(call: ApplicationCall): Boolean {
        // Only handleSession uses this: invalid pair and missing peerId answer 401, a kicked peer
        // 403, whereas authPair callers answer 403 for all three.
        if (!checkPair(call.request.queryParameters["pair"])) {
            respondError(call, "invalid pair", HttpStatusCode.Unauthorized); return false
        }
        val peerId = call.param("peerId")
        if (peerId.isNullOrBlank()) {
            respondError(call, "peerId required", HttpStatusCode.Unauthorized); return false
        }
        if (session.isPeerKicked(peerId)) {
            respondForbidden(call, "kicked"); return false
        }
        return true
    }

    private suspend fun respondError(call: ApplicationCall, msg: String, status: HttpStatusCode = HttpStatusCode.BadRequest) {
        // Every error body has the same shape, {"ok":false,"error":msg}, with 400 as the default
        // status.
        val json = JSONObject().apply { put("ok", false); put("error", msg) }.toString()
        call.respondText(json, ContentType.Application.Json, status)
    }

    private suspend fun respondForbidden(call: ApplicationCall, msg: String = "forbidden") {
        // Used by the authPair callers, which all answer 403 whatever the reason auth failed.
        respondError(call, msg, HttpStatusCode.Forbidden)
    }

    // ============================================================
    // Start / Stop
    // ============================================================

    fun start(port: Int = 8081) {
        if (server != null) return

        // compareAndSet flips false to true once, so only the first start in the process empties
        // cacheDir/uploads; a start after stop leaves cached uploads of this process in place.
        if (uploadsCleanedOnBoot.compareAndSet(false, true)) {
            cleanupOrphanUploads()
        }

        server = embeddedServer(CIO, port = port, host = "0.0.0.0") {
            install(WebSockets)

            install(ContentNegotiation) {
                // ignoreUnknownKeys lets JSON bodies with extra fields deserialize and isLenient
                // accepts relaxed JSON syntax; the responses here are built with org.json and sent
                // as text instead.
                json(Json { ignoreUnknownKeys = true; isLenient = true })
            }

            // top-level exception handler — unhandled exceptions return 500
            install(StatusPages) {
                // Any exception a handler lets escape becomes a 500 whose JSON error field carries
                // the exception message; handleUpload catches its own failures before they reach
                // this.
                exception<Throwable> { call, cause ->
                    call.respondText(
                        JSONObject().apply { put("ok", false); put("error", "internal error: ${cause.message}") }.toString(),
                        ContentType.Application.Json,
                        HttpStatusCode.InternalServerError
                    )
                }
            }

            routing {
                // ====== Static assets & pages ======
                get("/") { serveStatic(call, "index.html") }
                get("/assets/{file}") {
                    // A missing parameter becomes an empty string, and the asset path is always
                    // resolved under web/ by serveStatic.
                    val file = call.parameters["file"].orEmpty()
                    serveStatic(call, "assets/$file")
                }
                get("/favicon.ico") { serveStatic(call, "favicon.ico") }
                get("/legal/{name}") {
                    val name = call.parameters["name"].orEmpty()
                    serveStatic(call, "legal/$name")
                }
                get("/{name}") {
                    val name = call.parameters["name"].orEmpty()
                    serveStatic(call, "$name.html")
                }

                // ====== APIs ======
                get("/api/session") { handleSession(call) }
                get("/api/files") { handleFiles(call) }
                get("/api/peers") { handlePeers(call) }
                get("/api/kick") { handleKick(call) }
                get("/api/regenerate-pair") { handleRegeneratePair(call) }
                get("/api/download") { handleDownload(call) }
                get("/api/download-zip") { handleDownloadZip(call) }
                // Upload is the only POST; every other API, the state-changing ones included, is a
                // GET carrying pair, peerId and hostToken in the query string.
                post("/api/upload") { handleUpload(call) }
                get("/api/upload-pending") { handleUploadPending(call) }
                get("/api/upload-thumb") { handleUploadThumb(call) }
                get("/api/confirm-upload") { handleConfirmUpload(call) }
                get("/api/reject-upload") { handleRejectUpload(call) }
                get("/api/upload-cancel") { handleUploadCancel(call) }
                get("/api/reject-shared") { handleRejectShared(call) }
                get("/api/rejections") { handleRejections(call) }
                get("/api/notify") { handleNotify(call) }

                // ====== WebSocket ======
                webSocket("/ws") { handleWebSocket(this) }
            }
        }.start(wait = false)
    }

    fun stop() {
        // Grace period of 1000 ms and hard timeout of 2000 ms for the engine shutdown.
        server?.stop(1000, 2000)
        server = null
        // Nulling server lets a later start build a fresh engine; the socket list is emptied so
        // broadcasts no longer target old sessions.
        wsSessions.clear()
    }

    // ============================================================
    // Static asset serving
    // ============================================================

    internal suspend fun serveStatic(call: ApplicationCall, path: String) {
        // Pages and static files come only from the APK assets, under the web/ folder.
        val assetPath = "web/$path"
        val stream = try {
            context.assets.open(assetPath)
        } catch (_: Exception) {
            // A missing asset makes open throw, which becomes null and then a 404.
            null
        }
        if (stream != null) {
            try {
                stream.use {
                    // The whole asset is read into memory and sent in one response, with the type
                    // picked from the file extension.
                    val bytes = it.readBytes()
                    call.respondBytes(bytes, contentTypeFor(path))
                }
            } catch (_: Exception) {
                // A read failure after opening also answers 404.
                call.respond(HttpStatusCode.NotFound)
            }
        } else {
            call.respond(HttpStatusCode.NotFound)
        }
    }

    private fun contentTypeFor(path: String): ContentType {
        // Lower-casing makes INDEX.HTML match like index.html; checks run top to bottom and an
        // unknown extension falls back to application/octet-stream.
        val lower = path.lowercase()
        return when {
            lower.endsWith(".html") -> ContentType.Text.Html
            lower.endsWith(".js") -> ContentType.Text.JavaScript
            lower.endsWith(".css") -> ContentType.Text.CSS
            lower.endsWith(".png") -> ContentType.Image.PNG
            lower.endsWith(".svg") -> ContentType.Image.SVG
            lower.endsWith(".ico") -> ContentType("image", "x-icon")
            lower.endsWith(".json") -> ContentType.Application.Json
            lower.endsWith(".woff2") -> ContentType("font", "woff2")
            lower.endsWith(".woff") -> ContentType("font", "woff")
            lower.endsWith(".jpg") || lower.endsWith(".jpeg") -> ContentType.Image.JPEG
            lower.endsWith(".gif") -> ContentType.Image.GIF
            // Markdown, such as the files under /legal/, is sent as plain text so browsers show it
            // instead of downloading it.
            lower.endsWith(".md") -> ContentType("text", "plain")
            else -> ContentType.Application.OctetStream
        }
    }

    // ============================================================
    // API: session
    // ============================================================

    internal suspend fun handleSession(call: ApplicationCall) {
        // requireAuth has already written the 401 or 403 body, so this only returns.
        if (!requireAuth(call)) return
        registerAndTouch(call)
        val json = JSONObject().apply {
            put("ok", true)
            put("deviceName", session.getDeviceName())
            // The pair code is only returned to a caller who already presented a valid one.
            put("pairCode", session.pairCode)
            put("peerCount", session.getPeerCount())
            put("pendingCount", session.getPendingUploadCount())
            // An empty string when the server was created without a local address.
            put("localIp", localIp ?: "")
        }.toString()
        call.respondText(json, ContentType.Application.Json)
    }

    // ============================================================
    // /api/notify
    // ============================================================

    internal suspend fun handleNotify(call: ApplicationCall) {
        // The reminder itself is raised by SessionManager; this endpoint only authenticates the
        // peer and triggers it.
        if (!authPair(call)) { respondForbidden(call); return }
        registerAndTouch(call)
        session.notifyReminder()
        call.respondText(
            JSONObject().apply { put("ok", true) }.toString(),
            ContentType.Application.Json
        )
    }

    // ============================================================
    // /api/files + /api/download + /api/download-zip
    // ============================================================

    internal suspend fun handleFiles(call: ApplicationCall) {
        if (!authPair(call)) { respondForbidden(call); return }
        registerAndTouch(call)

        val arr = JSONArray()
        // Rejected files are left out of the listing, so peers stop seeing a file once any peer
        // rejects it.
        session.getSharedFiles().forEach { f ->
            if (f.rejected) return@forEach
            arr.put(JSONObject().apply {
                put("id", f.id)
                put("name", f.name)
                put("size", f.size)
                put("mime", f.mime)
                put("lastModified", f.lastModified)
                put("isCustom", f.isCustom)
            })
        }
        val json = JSONObject().apply {
            put("ok", true)
            put("files", arr)
        }.toString()
        call.respondText(json, ContentType.Application.Json)
    }

    internal suspend fun handleDownload(call: ApplicationCall) {
        if (!authPair(call)) { respondForbidden(call); return }
        registerAndTouch(call)

        val id = call.param("id").orEmpty()
        val preview = call.param("preview")
        // thumb=1 is checked before preview and never marks the file downloaded, so a listing page
        // can show thumbnails without consuming files.
        val thumb = call.param("thumb")

        val shared = session.findSharedFile(id)
        if (shared == null) {
            respondError(call, "file not found", HttpStatusCode.NotFound)
            return
        }
        if (shared.rejected) {
            respondError(call, "file rejected", HttpStatusCode.Conflict)
            return
        }

        val isContentUri = shared.path.startsWith("content://")

        // thumb mode: generate 256px thumbnail
        if (thumb == "1") {
            val bitmap = generateThumbnail(shared.path, shared.mime, isContentUri)
            // generateThumbnail gives null for non-image, non-video types and for decode failures,
            // both answered with a bare 404.
            if (bitmap == null) {
                call.respond(HttpStatusCode.NotFound)
                return
            }
            call.respondOutputStream(ContentType.Image.JPEG) {
                // recycle bitmap after streaming
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, this)
                } finally {
                    bitmap.recycle()
                }
            }
            return
        }

        // Content-Disposition
        val inline = preview == "1"
        // The header has to be set before the body is streamed; preview=1 yields "inline" so a
        // browser shows the file instead of saving it.
        call.response.header(HttpHeaders.ContentDisposition, contentDisposition(shared.name, inline))
        // guard against blank mime string
        val safeMime = shared.mime.ifBlank { "application/octet-stream" }
        val parsedContentType = try { ContentType.parse(safeMime) } catch (_: Throwable) { ContentType.Application.OctetStream }

        if (isContentUri) {
            // openInputStream returns null when the provider cannot open the URI, which answers
            // 404; a thrown exception goes to the StatusPages handler.
            val input = context.contentResolver.openInputStream(Uri.parse(shared.path))
            if (input == null) {
                respondError(call, "file missing", HttpStatusCode.NotFound)
                return
            }
            // The stream is closed once respondOutputStream returns, after the body has been
            // written.
            input.use {
                call.respondOutputStream(parsedContentType) {
                    val out = this
                    // move blocking IO off the Ktor coroutine dispatcher
                    withContext(Dispatchers.IO) {
                        input.copyTo(out)
                    }
                    // Only reached after the whole copy finishes; if copying throws, the file is
                    // not marked and stays shared.
                    markDownloaded(id, inline)
                }
            }
        } else {
            val f = File(shared.path)
            // The file may have been moved or deleted since it was shared, and a directory path is
            // refused as well.
            if (!f.exists() || !f.isFile) {
                respondError(call, "file missing", HttpStatusCode.NotFound)
                return
            }
            // The file length is sent as Content-Length so clients can show progress; the content
            // URI branch streams without a length.
            call.respondOutputStream(parsedContentType, null, f.length()) {
                f.inputStream().use { inp -> inp.copyTo(this) }
                // As above, a full non-preview download removes the file from the shared list once
                // the copy completes.
                markDownloaded(id, inline)
            }
        }
    }

    internal suspend fun handleDownloadZip(call: ApplicationCall) {
        if (!authPair(call)) { respondForbidden(call); return }
        registerAndTouch(call)

        val idsParam = call.param("ids").orEmpty()
        // Example: "a, b,,c" becomes [a, b, c]; blanks and surrounding spaces are dropped.
        val ids = idsParam.split(",").map { it.trim() }.filter { it.isNotBlank() }
        if (ids.isEmpty()) {
            respondError(call, "no ids", HttpStatusCode.BadRequest); return
        }

        // The archive always gets the fixed name download.zip and is sent as an attachment.
        call.response.header(HttpHeaders.ContentDisposition,
            contentDisposition("download.zip", false))
        call.respondOutputStream(ContentType.Application.Zip) {
            // pack the requested shared files into one archive
            val zip = ZipOutputStream(this)
            // Entry names already used in this archive are passed to uniqueEntryName for every
            // entry, since ZipOutputStream throws on a duplicate entry name.
            val names = HashSet<String>()
            for (fileId in ids) {
                // Unknown, rejected or unreadable ids are skipped silently, so the archive holds
                // only the rest and can be empty.
                val shared = session.findSharedFile(fileId) ?: continue
                if (shared.rejected) continue
                val input = if (shared.path.startsWith("content://")) {
                    context.contentResolver.openInputStream(Uri.parse(shared.path))
                } else {
                    File(shared.path).takeIf { it.isFile }?.inputStream()
                } ?: continue
                input.use {
                    zip.putNextEntry(ZipEntry(uniqueEntryName(shared.name, names)))
                    it.copyTo(zip)
                    zip.closeEntry()
                }
                // Each file is marked right after its entry is written, so a failure midway leaves
                // the earlier files already removed from sharing.
                markDownloaded(fileId, false)
            }
            // finish writes the zip central directory without closing the response stream, which
            // respondOutputStream owns.
            zip.finish()
        }
    }

    internal fun markDownloaded(fileId: String, isInline: Boolean) {
        // skip preview-only downloads
        if (isInline) return
        session.removeSharedFile(fileId)
        session.notifyFileReceived()
    }

    // ============================================================
    // /api/peers + /api/kick + /api/regenerate-pair
    // ============================================================

    internal suspend fun handlePeers(call: ApplicationCall) {
        if (!authPair(call)) { respondForbidden(call); return }
        // Host-only endpoints need a valid pair code and peerId and, in addition, the host check.
        if (!authHost(call)) { respondForbidden(call, "host only"); return }
        registerAndTouch(call)

        val arr = JSONArray()
        session.getPeers().forEach { p ->
            arr.put(JSONObject().apply {
                put("peerId", p.peerId)
                put("displayName", p.displayName)
                put("ip", p.ip)
                put("lastSeenMs", p.lastSeenMs)
            })
        }
        call.respondText(JSONObject().apply { put("ok", true); put("peers", arr) }.toString(), ContentType.Application.Json)
    }

    internal suspend fun handleKick(call: ApplicationCall) {
        if (!authPair(call)) { respondForbidden(call); return }
        if (!authHost(call)) { respondForbidden(call, "host only"); return }
        // The target is not checked against the peer list; an unknown or empty id is passed to
        // kickPeer as it is.
        val targetId = call.param("peerId").orEmpty()
        session.kickPeer(targetId)
        // Sent to every open socket, so the kicked peer's own page also learns of the kick.
        broadcast("peer_kicked", JSONObject().apply { put("peerId", targetId) })
        call.respondText(JSONObject().apply { put("ok", true) }.toString(), ContentType.Application.Json)
    }

    internal suspend fun handleRegeneratePair(call: ApplicationCall) {
        if (!authPair(call)) { respondForbidden(call); return }
        if (!authHost(call)) { respondForbidden(call, "host only"); return }
        val newCode = session.regeneratePairCode()
        // Sockets opened under the old code, a kicked peer's among them, only learn that it
        // changed; the new code goes to the host alone.
        broadcast("pair_regenerated", JSONObject())
        call.respondText(
            JSONObject().apply { put("ok", true); put("pairCode", newCode) }.toString(),
            ContentType.Application.Json
        )
    }

    // ============================================================
    // /api/reject-shared + /api/rejections
    // ============================================================

    internal suspend fun handleRejectShared(call: ApplicationCall) {
        if (!authPair(call)) { respondForbidden(call); return }
        registerAndTouch(call)
        // Any authenticated peer, not only the host, may reject a shared file; the event is
        // recorded with no target peer.
        val fileId = call.param("fileId").orEmpty()
        val shared = session.findSharedFile(fileId)
        if (shared == null) {
            respondError(call, "not found", HttpStatusCode.NotFound); return
        }
        if (shared.rejected) {
            // A second rejection of the same file answers 409 and records nothing.
            respondError(call, "already rejected", HttpStatusCode.Conflict); return
        }
        session.markSharedRejected(fileId)
        session.addRejectedEvent(
            fileId = fileId,
            fileName = shared.name,
            targetPeerId = null,
            fileSize = shared.size,
            mime = shared.mime
        )
        // Other clients are told by id and name so they can drop the file from their lists.
        broadcast("shared_rejected", JSONObject().apply {
            put("fileId", fileId)
            put("fileName", shared.name)
        })
        call.respondText(JSONObject().apply { put("ok", true); put("fileId", fileId) }.toString(),
            ContentType.Application.Json)
    }

    internal suspend fun handleRejectUpload(call: ApplicationCall) {
        if (!authPair(call)) { respondForbidden(call); return }
        if (!authHost(call)) { respondForbidden(call, "host only"); return }
        val uploadId = call.param("uploadId").orEmpty()
        // rejectPendingUpload returns the removed upload for cleanup
        val removed = session.rejectPendingUpload(uploadId)
        if (removed != null) {
            // The cached bytes are deleted first, then an event addressed to the uploader's peerId
            // is stored for that peer to fetch via /api/rejections.
            receiveManager.deleteCache(removed.cachePath)
            session.addRejectedEvent(
                fileId = uploadId,
                fileName = removed.fileName,
                targetPeerId = removed.peerId,
                fileSize = removed.fileSize,
                mime = removed.mime
            )
        }
        call.respondText(JSONObject().apply { put("ok", true); put("uploadId", uploadId) }.toString(),
            ContentType.Application.Json)
    }

    internal suspend fun handleRejections(call: ApplicationCall) {
        if (!authPair(call)) { respondForbidden(call); return }
        registerAndTouch(call)
        val peerId = call.param("peerId").orEmpty()
        // peerId is required for rejection polling
        if (peerId.isBlank()) { respondError(call, "peerId required", HttpStatusCode.BadRequest); return }
        // The events for this peerId are taken from SessionManager and returned as a list of id,
        // name, size and mime.
        val events = session.consumePeerRejectedEvents(peerId)

        val arr = JSONArray()
        events.forEach { e ->
            arr.put(JSONObject().apply {
                put("fileId", e.fileId)
                put("fileName", e.fileName)
                put("fileSize", e.fileSize)
                put("mime", e.mime)
            })
        }
        call.respondText(
            JSONObject().apply { put("ok", true); put("rejected", arr) }.toString(),
            ContentType.Application.Json
        )
    }

    // ============================================================
    // Uploads
    // ============================================================

    private val receiveManager = ReceiveManager(context)

    // thrown when an upload exceeds the size limit
    class UploadTooLargeException : IOException()

    internal fun currentMaxUploadSizeBytes(): Long {
        val userMb = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getInt(KEY_MAX_UPLOAD_SIZE_MB, DEFAULT_MAX_UPLOAD_SIZE_MB).toLong()
        val licenseBytes = LicenseProvider
            .getLicense(context).verdict.maxSingleFileBytes
        // Megabytes become bytes in Long, since 2048 * 1024 * 1024 is 2^31 and would overflow Int.
        // Example: a 2048 MB setting with a 1 GiB license returns 1,073,741,824, the smaller
        // value.
        return minOf(userMb * 1024 * 1024, licenseBytes)
    }

    internal suspend fun handleUpload(call: ApplicationCall) {
        if (!authPair(call)) { respondForbidden(call); return }
        registerAndTouch(call)

        val peerId = call.param("peerId").orEmpty()
        val peerName = call.param("peerName") ?: "Peer"
        // The random id also names the cache file, so concurrent uploads never write to the same
        // file.
        val uploadId = UUID.randomUUID().toString()

        var fileName: String? = null
        var mime = "application/octet-stream"
        var size = 0L
        var cacheFile: File? = null

        try {
            val multipart = call.receive<MultiPartData>()
            multipart.forEachPart { part: PartData ->
                when (part) {
                    is PartData.FileItem -> {
                        // Only the first file part is stored; later file parts and form fields are
                        // disposed unread.
                        if (fileName == null) {
                            // Without a client file name the upload is stored as received.bin, and
                            // without a part type as application/octet-stream.
                            fileName = part.originalFileName ?: "received.bin"
                            mime = part.contentType?.toString() ?: "application/octet-stream"
                            // mkdirs on every upload recreates the folder if it was removed since
                            // the last one.
                            val uploadDir = File(context.cacheDir, "uploads").also { it.mkdirs() }
                            val file = File(uploadDir, uploadId)
                            cacheFile = file
                            FileOutputStream(file).use { out ->
                                part.streamProvider().use { input ->
                                    size = copyBoundedTo(input, out, currentMaxUploadSizeBytes())
                                }
                            }
                        }
                    }
                    else -> {}
                }
                // Every part, stored or skipped, is disposed to release its resources.
                part.dispose()
            }

            val f = cacheFile
            // A request with no file part leaves both null and answers 400.
            if (fileName == null || f == null) {
                runCatching { cacheFile?.delete() }
                respondError(call, "no file part", HttpStatusCode.BadRequest); return
            }

            val upload = SessionManager.PendingUpload(
                uploadId = uploadId,
                peerId = peerId,
                peerName = peerName,
                fileName = fileName!!,
                fileSize = size,
                mime = mime,
                cachePath = f.absolutePath,
                uploadedAt = System.currentTimeMillis(),
                // uploader IP for ownership checks
                uploaderIp = call.request.local.remoteHost
            )
            // The upload stays pending, with its bytes only in the cache, until the host confirms,
            // rejects or the uploader cancels it.
            session.addPendingUpload(upload)

            // notify WebSocket clients of the new pending upload
            broadcast("pending_upload_added", JSONObject().apply {
                put("uploadId", uploadId)
                put("fileName", fileName)
                put("fileSize", size)
                put("peerName", peerName)
                put("peerId", peerId)
            })

            call.respondText(
                JSONObject().apply { put("ok", true); put("uploadId", uploadId) }.toString(),
                ContentType.Application.Json
            )
        } catch (e: UploadTooLargeException) {
            // descriptive size limit error
            runCatching { cacheFile?.delete() }
            call.respondText(
                JSONObject().apply {
                    put("ok", false)
                    // Integer division rounds down: a 1,500,000,000-byte limit is shown as 1430MB.
                    put("error", "file too large, max ${currentMaxUploadSizeBytes() / (1024 * 1024)}MB")
                }.toString(),
                ContentType.Application.Json,
                HttpStatusCode.PayloadTooLarge
            )
        } catch (e: Throwable) {
            runCatching { cacheFile?.delete() }
            // Any other failure, such as malformed multipart or a write error, deletes the partial
            // file and answers 500 with the exception message.
            call.respondText(
                JSONObject().apply { put("ok", false); put("error", e.message ?: "upload failed") }.toString(),
                ContentType.Application.Json,
                HttpStatusCode.InternalServerError
            )
        }
    }

    internal suspend fun handleUploadPending(call: ApplicationCall) {
        if (!authPair(call)) { respondForbidden(call); return }
        registerAndTouch(call)
        // Only the requesting peer's own pending uploads are listed; the cache path is never sent
        // to clients.
        val peerId = call.param("peerId").orEmpty()
        val arr = JSONArray()
        session.getPendingUploads().forEach { u ->
            if (u.peerId != peerId) return@forEach
            arr.put(JSONObject().apply {
                put("uploadId", u.uploadId)
                put("peerId", u.peerId)
                put("peerName", u.peerName)
                put("fileName", u.fileName)
                put("fileSize", u.fileSize)
                put("mime", u.mime)
                put("uploadedAt", u.uploadedAt)
            })
        }
        call.respondText(JSONObject().apply { put("ok", true); put("pending", arr) }.toString(),
            ContentType.Application.Json)
    }

    internal suspend fun handleConfirmUpload(call: ApplicationCall) {
        if (!authPair(call)) { respondForbidden(call); return }
        if (!authHost(call)) { respondForbidden(call, "host only"); return }
        val uploadId = call.param("uploadId").orEmpty()
        // confirm before save; addPendingUpload back if save fails
        val upload = session.confirmPendingUpload(uploadId)
        if (upload == null) { respondError(call, "not found", HttpStatusCode.NotFound); return }

        // Returns the saved location, or null on failure.
        val savedPath = receiveManager.saveToDownloads(upload)
        if (savedPath == null) {
            session.addPendingUpload(upload)  // put back on failure
            respondError(call, "save failed", HttpStatusCode.InternalServerError); return
        }

        broadcast("pending_upload_confirmed", JSONObject().apply { put("uploadId", uploadId) })
        call.respondText(
            JSONObject().apply {
                put("ok", true)
                put("uploadId", uploadId)
                put("savedPath", savedPath)
            }.toString(),
            ContentType.Application.Json
        )
    }

    internal suspend fun handleUploadThumb(call: ApplicationCall) {
        if (!authPair(call)) { respondForbidden(call); return }
        registerAndTouch(call)
        val uploadId = call.param("uploadId").orEmpty()
        val peerId = call.param("peerId").orEmpty()
        val upload = session.findPendingUpload(uploadId)
        if (upload == null) { respondError(call, "not found", HttpStatusCode.NotFound); return }
        // ownership check on thumbnail
        if (upload.peerId != peerId) { respondForbidden(call, "not your upload"); return }
        // Cache files are plain paths, so the content URI branch is never used here; the bitmap is
        // not recycled after streaming.
        val thumb = generateThumbnail(upload.cachePath, upload.mime, isContentUri = false)
            ?: run { call.respond(HttpStatusCode.NotFound); return }
        call.respondOutputStream(ContentType.Image.JPEG) {
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, this)
        }
    }

    private fun generateThumbnail(path: String, mime: String, isContentUri: Boolean): Bitmap? {
        val thumbSize = 256
        // Returns null for types other than image/ and video/ and for any decode error, which
        // callers turn into a 404.
        return try {
            when {
                mime.startsWith("image/") -> {
                    // First pass with inJustDecodeBounds reads only the dimensions into outWidth
                    // and outHeight, allocating no pixels.
                    val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    if (isContentUri) {
                        context.contentResolver.openInputStream(Uri.parse(path))?.use {
                            BitmapFactory.decodeStream(it, null, opts)
                        }
                    } else {
                        BitmapFactory.decodeFile(path, opts)
                    }
                    // Second pass decodes downsampled by a power of two. Example: a 4000x3000
                    // image gives inSampleSize 16 and a 250x187 bitmap, near but not exactly 256.
                    val opts2 = BitmapFactory.Options().apply {
                        inSampleSize = calcSampleSize(opts.outWidth, opts.outHeight, thumbSize, thumbSize)
                    }
                    if (isContentUri) {
                        context.contentResolver.openInputStream(Uri.parse(path))?.use {
                            BitmapFactory.decodeStream(it, null, opts2)
                        }
                    } else {
                        BitmapFactory.decodeFile(path, opts2)
                    }
                }
                mime.startsWith("video/") -> {
                    // release MediaMetadataRetriever after use
                    val retriever = MediaMetadataRetriever()
                    try {
                        if (isContentUri) {
                            retriever.setDataSource(context, Uri.parse(path))
                        } else {
                            retriever.setDataSource(path)
                        }
                        // Takes the key frame closest to time 0 at the video's full resolution,
                        // without resizing it to 256.
                        retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    } finally {
                        // Released in finally so the native retriever is freed whether or not a
                        // frame was extracted.
                        retriever.release()
                    }
                }
                else -> null
            }
        } catch (_: Throwable) {
            null
        }
    }

    private fun calcSampleSize(outW: Int, outH: Int, reqW: Int, reqH: Int): Int {
        // Dimensions of 0 or less, as when the bounds could not be read, mean no downsampling.
        if (outW <= 0 || outH <= 0) return 1
        var s = 1
        // Doubles until both sides fit. Example: 1000x600 with 256x256 tries 2 (500x300) and 4
        // (250x150), so it returns 4.
        while (outW / s > reqW || outH / s > reqH) s *= 2
        return s
    }

    internal suspend fun handleUploadCancel(call: ApplicationCall) {
        if (!authPair(call)) { respondForbidden(call); return }
        registerAndTouch(call)
        val uploadId = call.param("uploadId").orEmpty()
        val peerId = call.param("peerId").orEmpty()
        // ownership check — only the uploading peer can cancel
        val existing = session.findPendingUpload(uploadId)
        if (existing == null) { respondError(call, "not found", HttpStatusCode.NotFound); return }
        // Cancelling needs the same peerId that uploaded and, when one was recorded, the same
        // remote address.
        if (peerId.isBlank() || existing.peerId != peerId) {
            respondForbidden(call, "not your upload"); return
        }
        if (existing.uploaderIp != null && existing.uploaderIp != call.request.local.remoteHost) {
            respondForbidden(call, "not your upload"); return
        }
        // The return value is not used; the cache path comes from the record fetched above.
        session.rejectPendingUpload(uploadId)
        receiveManager.deleteCache(existing.cachePath)
        // Clients are told by id and name so they can drop the pending entry from their lists.
        broadcast("pending_upload_cancelled", JSONObject().apply {
            put("uploadId", uploadId)
            put("fileName", existing.fileName)
        })
        call.respondText(JSONObject().apply { put("ok", true); put("uploadId", uploadId) }.toString(),
            ContentType.Application.Json)
    }

    // ============================================================
    // WebSocket
    // ============================================================

    internal suspend fun handleWebSocket(wsSession: WebSocketServerSession) {
        val call = wsSession.call
        // Auth comes from the query string of the upgrade request; unlike the HTTP APIs, a socket
        // without a peerId is accepted when the pair code is valid.
        val pair = call.param("pair")
        val peerId = call.param("peerId")
        if (!checkPair(pair) || session.isPeerKicked(peerId)) {
            // A failed pair check here also counts toward the lockout, like any other pair check.
            wsSession.close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "auth failed"))
            return
        }

        val peerName = call.param("peerName") ?: "Peer"
        val ip = call.request.local.remoteHost
        if (peerId != null) {
            session.registerPeer(peerId, peerName, ip)
            session.touch(peerId)
        }

        // Added before the greeting and the join broadcast, so the new client also receives its
        // own peer_joined event.
        wsSessions.add(wsSession)
        // The greeting uses the same {"type", "payload"} shape as broadcast.
        wsSession.send(JSONObject().apply {
            put("type", "connected")
            put("payload", JSONObject().apply {
                put("peerId", peerId ?: "")
                put("deviceName", session.getDeviceName())
            })
        }.toString())
        broadcast("peer_joined", JSONObject().apply { put("peerId", peerId ?: ""); put("displayName", peerName) })

        try {
            // Keeps the handler alive; incoming frames are read and ignored until a Close frame
            // arrives or the channel ends, so messages sent by clients have no effect.
            for (frame in wsSession.incoming) {
                if (frame is Frame.Close) break
            }
        } finally {
            // finally runs on normal close, error or cancellation, so the session never stays in
            // the broadcast list.
            wsSessions.remove(wsSession)
            if (peerId != null) {
                // Errors from this broadcast are swallowed so they do not replace whatever ended
                // the loop.
                runCatching {
                    broadcast("peer_left", JSONObject().apply { put("peerId", peerId) })
                }
            }
        }
    }

    private suspend fun broadcast(type: String, payload: JSONObject) {
        // Every event is sent as {"type":type,"payload":payload}.
        val text = JSONObject().apply { put("type", type); put("payload", payload) }.toString()
        // The loop walks a snapshot; a session whose send fails is removed so later broadcasts
        // skip it.
        wsSessions.toList().forEach { s ->
            try { s.send(text) } catch (_: Throwable) { wsSessions.remove(s) }
        }
    }

    // ============================================================
    // Utility
    // ============================================================

    private fun cleanupOrphanUploads() {
        try {
            // listFiles returns null when the folder does not exist yet, which skips the loop; any
            // error during cleanup is ignored.
            File(context.cacheDir, "uploads").listFiles()?.forEach { f ->
                // only files are deleted, directories are skipped
                if (f.isFile) f.delete()
            }
        } catch (_: Throwable) {}
    }

    internal fun copyBoundedTo(input: InputStream, out: OutputStream, maxSize: Long): Long {
        // 1 MB buffer
        val buf = ByteArray(1024 * 1024)
        var total = 0L
        while (true) {
            val n = input.read(buf)
            if (n < 0) break
            total += n
            // The limit is checked before writing, so bytes past it never reach the file. Example:
            // a 3 MB limit and a file one byte longer reach 3,145,729 and throw before that chunk
            // is written.
            if (total > maxSize) throw UploadTooLargeException()
            out.write(buf, 0, n)
        }
        // The byte count returned here becomes the recorded fileSize of the upload.
        return total
    }

    private fun contentDisposition(fileName: String, inline: Boolean): String {
        // Inline responses carry no filename.
        if (inline) return "inline"
        // RFC 5987 encoded filename
        val encoded = java.net.URLEncoder.encode(fileName, "UTF-8").replace("+", "%20")
        return "attachment; filename*=UTF-8''$encoded"
    }
}
