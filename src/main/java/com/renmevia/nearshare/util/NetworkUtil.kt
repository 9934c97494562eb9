/*
 * Finds the device's local IPv4 address by trying three sources in turn and returning the first
 * usable one: the active network's link properties, then a scan of all network interfaces, then,
 * before Android 12 only, the Wi-Fi connection info. Each source skips loopback and blank
 * addresses, and errors in the later two are caught so the next source, or finally null, follows.
 * A second check reports whether the active network's interface name looks like Wi-Fi or Ethernet.
 */
package com.renmevia.nearshare.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build

import java.net.Inet4Address
import java.net.NetworkInterface

object NetworkUtil {

    fun getLocalIpAddress(context: Context): String? {
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.let { cm ->
            cm.activeNetwork
                ?.let { network -> cm.getLinkProperties(network) }
                ?.linkAddresses
                ?.firstNotNullOfOrNull { addr ->
                    val ip = addr.address
                    if (ip is Inet4Address && !ip.isLoopbackAddress) {
                        ip.hostAddress?.takeIf { it.isNotBlank() }
                    } else {
                        null
                    }
                }
                ?.let { return it }
        }

        // Exceptions from interface enumeration are swallowed by runCatching, so a failed scan
        // falls through to the Wi-Fi source instead of throwing.
        runCatching {
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return@runCatching null
            for (intf in interfaces.asSequence()) {
                if (!intf.isLoopback && intf.isUp && !intf.isVirtual) {
                    for (addr in intf.inetAddresses.asSequence()) {
                        if (addr is Inet4Address && !addr.isLoopbackAddress) {
                            addr.hostAddress?.takeIf { it.isNotBlank() }?.let { return@runCatching it }
                        }
                    }
                }
            }
            null
        }.getOrNull()?.let { return it }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            @Suppress("DEPRECATION")
            runCatching {
                val wm = context.applicationContext
                    .getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return@runCatching null
                val ipInt = wm.connectionInfo.ipAddress
                if (ipInt == 0) return@runCatching null
                formatIpAddress(ipInt).takeIf { it != "0.0.0.0" }
            }.getOrNull()?.let { return it }
        }

        return null
    }

    private fun formatIpAddress(ipInt: Int): String {
        return "${ipInt and 0xFF}.${ipInt shr 8 and 0xFF}.${ipInt shr 16 and 0xFF}.${ipInt shr 24 and 0xFF}"
    }

    fun isOnWifi(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // A missing connectivity service, active network or interface name gives false; otherwise
        // only names starting with wlan or eth count, ignoring case.
        return cm.activeNetwork?.let { network ->
            cm.getLinkProperties(network)?.interfaceName?.let {
                it.startsWith("wlan", ignoreCase = true) || it.startsWith("eth", ignoreCase = true)
            }
        } ?: false
    }
}
