/*
 * Pairs a document's file name with the string resource of its title, under two type names.
 */
package app.async

data class LegalDoc(
    val fileName: String,
    val titleRes: Int,
)

typealias LegalDocument = LegalDoc
