/*
 * Runs the local share server inside a foreground service and exposes its state through companion
 * fields. Every start command first posts the ongoing notification. An ACTION_START intent then
 * builds a SessionManager and an HttpServer bound to the device's local address on port 8081, and
 * ACTION_STOP tears them down and ends the service. The server, the session and the isSharing flag
 * live in the companion, so other code reads them through isSharing and getCurrentSession.
 * onDestroy also stops the server, so the fields are reset however the service ends.
 */
package com.renmevia.nearshare.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.renmevia.nearshare.R
import com.renmevia.nearshare.server.HttpServer
import com.renmevia.nearshare.util.NetworkUtil

/**
 * Foreground service that runs the local share server. START creates the session and starts
 * HttpServer on 8081; STOP stops it. The state is static so MainActivity can reattach to it.
 */
class ShareService : Service() {

    companion object {
        const val ACTION_START = "com.example.h2share.START"
        const val ACTION_STOP = "com.example.h2share.STOP"
        private const val TAG = "ShareService"
        private const val CHANNEL_ID = "share"
        private const val NOTIFICATION_ID = 1
        private const val PORT = 8081

        /** True only after the server started; a failed start leaves it false. */
        @JvmStatic
        @Volatile
        var isSharing = false
            /**
             * Only this class writes the flag; code outside it can read it but not change it.
             */
            private set

        @Volatile
        private var currentSession: SessionManager? = null

        @Volatile
        private var server: HttpServer? = null

        @JvmStatic
        fun getCurrentSession(): SessionManager? = currentSession
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Both actions arrive through startForegroundService, so each must post the notification.
        startForeground(NOTIFICATION_ID, buildNotification())
        when (intent?.action) {
            // A failed start ends the service at once, so it does not stay in the foreground
            // without a server.
            ACTION_START -> if (!startSharing()) stopSelf()
            ACTION_STOP -> {
                stopSharing()
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        // Not sticky: if the process dies, the system does not restart the service, so sharing
        // resumes only on a new START.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stopSharing()
        super.onDestroy()
    }

    private fun startSharing(): Boolean {
        // A repeated START while sharing changes nothing and reports success, so the running
        // server and session are kept.
        if (isSharing) return true
        return try {
            val session = SessionManager(applicationContext)
            val ip = NetworkUtil.getLocalIpAddress(applicationContext)
            val httpServer = HttpServer(applicationContext, session, ip)
            httpServer.start(PORT)
            server = httpServer
            currentSession = session
            // The volatile flag is written last, so a thread that reads isSharing as true also
            // sees the server and session written before it.
            isSharing = true
            true
        } catch (t: Throwable) {
            Log.e(TAG, "start failed", t)
            // Clears any earlier state; this attempt published nothing, since the fields are
            // assigned only after start returns.
            stopSharing()
            false
        }
    }

    private fun stopSharing() {
        // A throwing stop is swallowed so the fields below are still cleared.
        runCatching { server?.stop() }
        server = null
        currentSession = null
        isSharing = false
    }

    private fun buildNotification() = NotificationCompat.Builder(this, CHANNEL_ID)
        .also {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, "文件分享", NotificationManager.IMPORTANCE_LOW)
                )
            }
        }
        .setSmallIcon(R.drawable.ic_share_notification)
        .setContentTitle(getString(R.string.app_name))
        .setContentText("正在分享文件")
        .setOngoing(true)
        .build()
}
