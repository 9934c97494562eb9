package com.renmevia.nearshare.util

object LinkUtils {
    private val LINK = Regex("""https?://[^\s"'<>\\]+""")

    /** The link a product page leads on to: the first http(s) address in its text (with JSON's "\/" undone), or null. */
    @JvmStatic
    fun extractLink(text: String): String? = LINK.find(text.replace("\\/", "/"))?.value
}
