/*
 * Holds the in-memory state of one local sharing session: the pair code and host token used to
 * authorize requests, registered peers with last-seen times, the kick and selection sets, the list
 * of offered files, uploads awaiting a decision, and rejection events queued per peer. Stale peers
 * are pruned lazily whenever the peer list or count is read. Most mutations run under the instance
 * monitor, while pending uploads and rejection events sit in concurrent collections that some
 * methods read without the lock. The notify methods call whichever listener is currently set, on
 * the caller's thread. The device name is persisted in shared preferences.
 */
package com.renmevia.nearshare.service

import android.content.Context
import android.os.Build

import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

class SessionManager(private val context: Context) {

    data class PeerInfo(
        val peerId: String,
        val displayName: String,
        val ip: String,
        var lastSeenMs: Long
    )

    /**
     * Rejected entries stay in the list, and addSharedFiles replaces only those when the same id
     * is offered again.
     */
    data class SharedFile(
        val id: String,
        val name: String,
        val size: Long,
        val mime: String,
        val path: String,
        val lastModified: Long,
        val isCustom: Boolean = false,
        val customId: String? = null,
        val rejected: Boolean = false        // 是否已被对方拒收（保留在列表中标注）
    )

    /**
     * Kept in pendingUploads under uploadId until confirmPendingUpload or rejectPendingUpload
     * removes it.
     */
    data class PendingUpload(
        val uploadId: String,
        val peerId: String,
        val peerName: String,
        val fileName: String,
        val fileSize: Long,
        val mime: String,
        val cachePath: String,
        val uploadedAt: Long,
        val uploaderIp: String? = null
    )

    private var timeoutMs: Long = 0
    /**
     * Volatile so that pairCode, read without the lock, sees the value written by
     * regeneratePairCode.
     */
    @Volatile private var _pairCode: String = generatePairCode()
    val pairCode: String get() = _pairCode
    val hostToken: String = UUID.randomUUID().toString()
    private val peerTimeoutMs = 180_000L

    /**
     * Loopback addresses pass without a token; any other host needs a non-null token exactly equal
     * to hostToken.
     */
    fun isHostRequest(remoteHost: String?, token: String?): Boolean {
        if (remoteHost != null &&
            (remoteHost == "127.0.0.1" || remoteHost == "::1" || remoteHost == "localhost")
        ) return true
        return token != null && token == hostToken
    }

    /**
     * Compares against the current code only, so after regeneratePairCode the previous code stops
     * matching.
     */
    fun isPairValid(pair: String?): Boolean = pair != null && pair == pairCode

    private val kickedPeerIds = mutableSetOf<String>()

    @Synchronized
    fun isPeerKicked(peerId: String?): Boolean {
        if (peerId == null) return false
        return peerId in kickedPeerIds
    }

    /**
     * The id stays in kickedPeerIds, and no method in this class removes it, so later registerPeer
     * calls for it are ignored.
     */
    @Synchronized
    fun kickPeer(peerId: String) {
        peers.remove(peerId)
        kickedPeerIds.add(peerId)
    }

    private val peers = ConcurrentHashMap<String, PeerInfo>()
    private val pendingUploads = ConcurrentHashMap<String, PendingUpload>()
    private val sharedFiles = mutableListOf<SharedFile>()
    val startedAt = System.currentTimeMillis()

    @Volatile private var receivedListener: (() -> Unit)? = null
    @Volatile private var rejectionListener: ((String) -> Unit)? = null
    @Volatile private var reminderListener: (() -> Unit)? = null
    /**
     * Capped at 100 entries by addRejectedEvent, which drops the oldest first.
     */
    private val rejectedEvents = ConcurrentLinkedQueue<RejectedEvent>()

    fun setReceivedListener(listener: (() -> Unit)?) {
        receivedListener = listener
    }

    fun setRejectionListener(listener: ((String) -> Unit)?) {
        rejectionListener = listener
    }

    fun setReminderListener(listener: (() -> Unit)?) {
        reminderListener = listener
    }

    fun notifyFileReceived() {
        receivedListener?.invoke()
    }

    fun notifyRejection(msg: String) {
        rejectionListener?.invoke(msg)
    }

    fun notifyReminder() {
        reminderListener?.invoke()
    }

    data class RejectedEvent(
        val fileId: String,
        val fileName: String,
        val targetPeerId: String?,
        val fileSize: Long = 0L,
        val mime: String = ""
    )

    /**
     * Drains only events for this peer and leaves the rest queued, so each event is handed out
     * once; queue [A→p1, B→p2, C→p1] consumed for p1 returns [A, C] and keeps [B].
     */
    @Synchronized
    fun consumePeerRejectedEvents(peerId: String): List<RejectedEvent> {
        val list = mutableListOf<RejectedEvent>()
        val iter = rejectedEvents.iterator()
        while (iter.hasNext()) {
            val e = iter.next()
            if (e.targetPeerId == peerId) {
                list.add(e)
                iter.remove()
            }
        }
        return list
    }

    fun isExpired(): Boolean = false

    private val selectedPeerIds = mutableSetOf<String>()

    /**
     * Prunes stale peers first, then sorts with the most recently seen peer first.
     */
    fun getPeers(): List<PeerInfo> = synchronized(this) {
        cleanupStalePeers()
        peers.values.sortedByDescending { it.lastSeenMs }
    }

    fun getPeerCount(): Int = synchronized(this) { cleanupStalePeers(); peers.size }

    @Synchronized
    fun registerPeer(peerId: String, displayName: String, ip: String) {
        if (peerId in kickedPeerIds) return
        if (ip != "127.0.0.1" && ip != "::1" && ip != "localhost") {
            val duplicates = peers.values.filter { it.ip == ip && it.peerId != peerId }.map { it.peerId }
            duplicates.forEach { peers.remove(it) }
            duplicates.forEach { selectedPeerIds.remove(it) }
        }
        peers[peerId] = PeerInfo(
            peerId = peerId,
            displayName = displayName,
            ip = ip,
            lastSeenMs = System.currentTimeMillis()
        )
    }

    /**
     * Only refreshes peers that are already registered; null or unknown ids do nothing.
     */
    @Synchronized
    fun touch(peerId: String?) {
        val id = peerId ?: return
        peers[id]?.lastSeenMs = System.currentTimeMillis()
    }

    @Synchronized
    fun isPeerSelected(peerId: String): Boolean = peerId in selectedPeerIds
    @Synchronized
    fun setPeerSelected(peerId: String, selected: Boolean) {
        if (selected) selectedPeerIds.add(peerId) else selectedPeerIds.remove(peerId)
    }
    @Synchronized
    fun clearSelectedPeers() { selectedPeerIds.clear() }
    /**
     * Returns a copy so callers can iterate it outside the lock.
     */
    @Synchronized
    fun getSelectedPeerIds(): Set<String> = selectedPeerIds.toSet()

    @Synchronized
    fun getSharedFiles(): List<SharedFile> = sharedFiles.toList()

    @Synchronized
    fun setSharedFiles(files: List<SharedFile>) {
        sharedFiles.clear()
        sharedFiles.addAll(files)
    }

    /**
     * Merges by id: unknown ids are appended, existing unrejected entries keep their current value
     * and the incoming one is dropped, and rejected entries are overwritten by the incoming file.
     */
    @Synchronized
    fun addSharedFiles(files: List<SharedFile>) {
        for (f in files) {
            val idx = sharedFiles.indexOfFirst { it.id == f.id }
            if (idx < 0) {
                sharedFiles.add(f)
            } else if (sharedFiles[idx].rejected) {
                sharedFiles[idx] = f
            }
        }
    }

    /**
     * Missing ids and entries that are already rejected are left untouched.
     */
    @Synchronized
    fun markSharedRejected(fileId: String) {
        val idx = sharedFiles.indexOfFirst { it.id == fileId }
        if (idx >= 0 && !sharedFiles[idx].rejected) {
            sharedFiles[idx] = sharedFiles[idx].copy(rejected = true)
        }
    }

    @Synchronized
    fun removeSharedFile(fileId: String) {
        sharedFiles.removeAll { it.id == fileId }
    }

    @Synchronized
    fun findSharedFile(fileId: String): SharedFile? = sharedFiles.find { it.id == fileId }

    /**
     * The first digit is 1–9 and the next five are 0–9, so the code is always six digits in
     * 100000–999999.
     */
    private fun generatePairCode(): String {
        val rnd = SecureRandom()
        val sb = StringBuilder(6)
        sb.append(1 + rnd.nextInt(9))
        repeat(5) { sb.append(rnd.nextInt(10)) }
        return sb.toString()
    }

    /**
     * Also drops every registered peer, so clients must register again.
     */
    @Synchronized
    fun regeneratePairCode(): String {
        _pairCode = generatePairCode()
        peers.clear()
        return _pairCode
    }

    /**
     * The comparison is strict: with a 180,000 ms timeout, a peer last seen 180,000 ms ago stays
     * and one seen 180,001 ms ago is removed along with its selection.
     */
    @Synchronized
    private fun cleanupStalePeers() {
        if (peerTimeoutMs <= 0) return
        val now = System.currentTimeMillis()
        val stale = peers.values.filter { now - it.lastSeenMs > peerTimeoutMs }.map { it.peerId }
        if (stale.isNotEmpty()) {
            stale.forEach { peers.remove(it) }
            stale.forEach { selectedPeerIds.remove(it) }
        }
    }

    /**
     * Falls back to Build.MODEL until a name has been saved.
     */
    fun getDeviceName(): String {
        val prefs = prefs()
        return prefs.getString("device_name", null) ?: Build.MODEL
    }

    fun saveDeviceName(name: String) {
        prefs().edit().putString("device_name", name).apply()
    }

    private fun prefs() = context.getSharedPreferences("h2share_device", Context.MODE_PRIVATE)

    @Synchronized
    fun addPendingUpload(upload: PendingUpload) {
        pendingUploads[upload.uploadId] = upload
    }

    /**
     * A null target is not queued and instead fires the rejection listener at once. Otherwise the
     * event waits for that peer, and adding the 101st entry polls off the oldest.
     */
    fun addRejectedEvent(
        fileId: String,
        fileName: String,
        targetPeerId: String?,
        fileSize: Long = 0L,
        mime: String = ""
    ) {
        if (targetPeerId == null) {
            notifyRejection("「$fileName」已被对方拒收")
            return
        }
        rejectedEvents.add(RejectedEvent(fileId, fileName, targetPeerId, fileSize, mime))
        if (rejectedEvents.size > 100) rejectedEvents.poll()
    }

    /**
     * Not synchronized; returns a copy of the concurrent map's values.
     */
    fun getPendingUploads(): List<PendingUpload> = pendingUploads.values.toList()

    fun findPendingUpload(uploadId: String): PendingUpload? = pendingUploads[uploadId]

    /**
     * Confirm and reject both just remove the entry; a null return means the id was unknown or
     * already handled.
     */
    @Synchronized
    fun confirmPendingUpload(uploadId: String): PendingUpload? {
        return pendingUploads.remove(uploadId)
    }

    @Synchronized
    fun rejectPendingUpload(uploadId: String): PendingUpload? {
        return pendingUploads.remove(uploadId)
    }

    fun getPendingUploadCount(): Int = pendingUploads.size

}
