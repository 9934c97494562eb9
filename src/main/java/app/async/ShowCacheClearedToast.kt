/*
 * Shows a short toast reporting whether clearing the cache failed, and must be called on the main
 * thread.
 */
package app.async

import android.widget.Toast
import com.renmevia.nearshare.R

internal fun showCacheClearedToast(owner: LegalDocumentsHelper, failed: Boolean) {
    Toast.makeText(owner.activity, if (failed) R.string.cache_cleared_failed else R.string.cache_cleared, Toast.LENGTH_SHORT).show()
}
