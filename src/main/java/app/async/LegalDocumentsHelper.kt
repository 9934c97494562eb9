/*
 * Gives an activity lazily loaded preferences, an update prompt and a fixed list of five legal
 * documents, each paired with a resource id. lazyValue and settingsDelegate are the same Lazy, and
 * cachedState, preferences and prefs all read through it. The SettingsProvider therefore runs
 * once, on first access.
 */
package app.async

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import app.update.UpdatePrompt

class LegalDocumentsHelper(@JvmField val activity: AppCompatActivity) {
    /** The h2share_main preferences (SettingsProvider kind 0). */
    @Suppress("UNCHECKED_CAST")
    @JvmField val lazyValue: Lazy<SharedPreferences> = lazy(SettingsProvider(this, 0) as () -> SharedPreferences)
    val cachedState by lazyValue
    @JvmField val settingsDelegate = lazyValue
    val preferences get() = cachedState
    val prefs get() = cachedState
    @JvmField val context: Context = activity

    val helper = UpdatePrompt(activity)

    val documents: List<LegalDocument> = listOf(
        LegalDocument("PRIVACY-POLICY.md", 2131755184),
        LegalDocument("USER-AGREEMENT.md", 2131755180),
        LegalDocument("PERMISSION-STATEMENT.md", 2131755183),
        LegalDocument("DISCLAIMER.md", 2131755181),
        LegalDocument("MINOR-PROTECTION.md", 2131755182),
    )

    /** The update check's setter: stores the sources that a reply names as update_sources. */
    fun fetchLatestRelease(sources: Set<String>): Any? = DelegatingLambda(0, this).invoke(sources)

    companion object {
        @JvmStatic
        fun formatSize(mb: Int): String {
            // Whole multiples of 1024 are shown in GB, e.g. 2048 gives "2GB", while 1536 gives
            // "1536MB" and 0 gives "0MB".
            return if (mb >= 1024 && mb % 1024 == 0) "${mb / 1024}GB" else "${mb}MB"
        }
    }
}
