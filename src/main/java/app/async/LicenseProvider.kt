/*
 * Lazily builds one LicenseManager and returns that same instance on every later call. getLicense
 * checks the volatile cache without locking, then rechecks inside the lock, so concurrent first
 * calls create only one manager. createLicense supplies its HTTP data source, session store, IO
 * scope and two switch suppliers.
 */
package app.async

import android.content.Context
import com.renmevia.nearshare.license.HttpLicenseClient
import com.renmevia.nearshare.license.HttpV2DataSource
import com.renmevia.nearshare.license.SessionStore
import com.renmevia.nearshare.license.LicenseManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal object LicenseProvider {

    @Volatile
    private var cachedLicense: LicenseManager? = null

    @Volatile
    private var initialized = false

    fun getLicense(context: Context): LicenseManager {
        return cachedLicense ?: run {
            synchronized(this) {
                var instance = cachedLicense
                if (instance == null) {
                    // The application context is cached rather than the caller's, so the stored
                    // manager holds no Activity.
                    val appContext = context.applicationContext
                    instance = createLicense(appContext)
                    cachedLicense = instance
                }
                return instance
            }
        }
    }

    private fun createLicense(context: Context): LicenseManager {
        // Any exception from the context-based store falls back to a store built with null.
        val store: SessionStore = try {
            SessionStore(context)
        } catch (e: Exception) {
            SessionStore(null)
        }
        return LicenseManager(
            HttpV2DataSource(HttpLicenseClient()),
            store,
            CoroutineScope(SupervisorJob() + Dispatchers.IO),
            SwitchSupplier(0, context),
            SwitchSupplier(1, context),
        )
    }
}
