package com.renmevia.nearshare.license

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * launch as the Java licence job calls it: the call runs on its licence manager's scope.
 */
internal object RefreshCallLauncher {
    @JvmStatic
    fun launch(call: RefreshEntitlementCall): Job = call.manager.scope.launch { call.run() }
}
