package com.renmevia.nearshare.license

import android.content.Context

/**
 * The session store: one slot per SessionType, each holding the session JSON and its signature.
 * Kept in SharedPreferences, or only in memory when built without a context.
 */
class SessionStore(context: Context?) {
    private val prefs = context?.getSharedPreferences("license_sessions", Context.MODE_PRIVATE)
    private val memory = HashMap<SessionType, Pair<String, String>>()

    @Synchronized
    fun load(type: SessionType): Pair<String, String>? {
        if (prefs == null) return memory[type]
        val plaintext = prefs.getString(type.name, null) ?: return null
        return plaintext to (prefs.getString(type.name + "_sig", null) ?: "")
    }

    @Synchronized
    fun save(type: SessionType, plaintext: String, signature: String) {
        if (prefs == null) memory[type] = plaintext to signature
        else prefs.edit().putString(type.name, plaintext).putString(type.name + "_sig", signature).apply()
    }

    @Synchronized
    fun remove(type: SessionType) {
        if (prefs == null) memory.remove(type)
        else prefs.edit().remove(type.name).remove(type.name + "_sig").apply()
    }
}
