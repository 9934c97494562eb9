package com.renmevia.nearshare.license

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * launch as the Java licence job calls it: the call runs on its licence manager's scope.
 */
internal object CoroutineLauncher {
    @JvmStatic
    fun launch(call: ClearCredentialsCall): Job = call.ctx.scope.launch { call.run() }
}
