package app.async

import androidx.appcompat.app.AppCompatActivity
import app.helpers.ListBuilder

class LegalDocumentsHelper(val activity: AppCompatActivity) {
    val cachedState by lazy(LazyLoader(this, 0))

    val helper = ListBuilder(activity)

    val documents: List<LegalDocument> = listOf(
        LegalDocument("PRIVACY-POLICY.md", 2131755184),
        LegalDocument("USER-AGREEMENT.md", 2131755180),
        LegalDocument("PERMISSION-STATEMENT.md", 2131755183),
        LegalDocument("DISCLAIMER.md", 2131755181),
        LegalDocument("MINOR-PROTECTION.md", 2131755182),
    )

    companion object {
        // Shows GB only for exact multiples of 1024: 2048 gives "2GB", while 1536 gives "1536MB"
        // and 0 gives "0MB".
        fun formatSize(mb: Int): String {
            return if (mb >= 1024 && mb % 1024 == 0) "${mb / 1024}GB" else "${mb}MB"
        }
    }
}
