package app.async

import android.app.Dialog
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadLegalText(helper: LegalDocumentsHelper, document: LegalDoc, dialog: Dialog, textView: TextView) {
    // Any failure while reading the asset yields an empty text
    val text = try {
        helper.activity.assets.open("legal/${document.fileName}").bufferedReader().use { it.readText() }
    } catch (e: Throwable) {
        ""
    }
    // The text is set on the main thread, and only if the dialog was not dismissed while loading;
    // DialogTextUpdater shows legal_doc_empty for an empty text.
    @Suppress("UNCHECKED_CAST")
    withContext(Dispatchers.Main, DialogTextUpdater(dialog, text, textView, null) as suspend CoroutineScope.() -> Unit)
}

/** loadLegalText as the launch block that ActionClickListener2 hands to CoroutineLauncher. */
class LegalTextLoader(
    private val helper: LegalDocumentsHelper,
    private val document: LegalDoc,
    private val dialog: Dialog,
    private val textView: TextView,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = loadLegalText(helper, document, dialog, textView)
}
