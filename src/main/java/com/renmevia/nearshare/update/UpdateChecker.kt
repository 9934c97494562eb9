package com.renmevia.nearshare.update

import com.renmevia.nearshare.license.AppFailure
import app.update.LatestUpdate
import app.update.UpdateCallbacks
import app.update.UpdateStatus

/**
 * Asks each stored update source in turn until one answers with UpdateInfo JSON. The sources that
 * answer names replace the stored set. With no source, or no source that answers, the check fails.
 */
class UpdateChecker(
    private val callbacks: UpdateCallbacks,
    private val httpGet: (String) -> String?,
) {
    @Suppress("UNCHECKED_CAST")
    fun check(): AppFailure {
        for (source in callbacks.loadSources() as Set<String>) {
            val info = httpGet(source)?.let { UpdateInfo.parse(it) } ?: continue
            if (info.sources.isNotEmpty()) callbacks.saveSources(info.sources.toSet())
            return if (info.versionCode > APP_VERSION_CODE) LatestUpdate(info) else UpdateStatus.NoUpdate
        }
        return UpdateStatus.Failed
    }

    companion object {
        /** android:versionCode in AndroidManifest.xml. */
        const val APP_VERSION_CODE = 112
    }
}
