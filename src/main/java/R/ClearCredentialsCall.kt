package R

import com.renmevia.nearshare.license.LicenseManager
import kotlinx.coroutines.sync.withLock

internal class ClearCredentialsCall(
    private val ctx: LicenseManager,
) {
    /**
     * Serialised with the other license calls through ctx.ioMutex.
     */
    suspend fun run(): Unit = ctx.ioMutex.withLock {
        ctx.refreshEntitlement()
    }
}
