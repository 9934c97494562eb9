package app.membership

import com.renmevia.nearshare.license.DeviceDto
import com.renmevia.nearshare.ui.MembershipActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deviceUnbinder(activity: MembershipActivity, device: DeviceDto) {
    val manager = activity.licenseManager
    manager.removeDevice(device.deviceId)
    // The view is refreshed on the main thread, and only after removeDevice returns.
    withContext(Dispatchers.Main) {
        refreshAfterUnbind(activity)
    }
}

/** After an unbind, whatever its answer, the screen is loaded again from the server. */
internal fun refreshAfterUnbind(activity: MembershipActivity) = activity.refreshStatus()
