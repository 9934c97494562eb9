package app.async

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import kotlinx.serialization.internal.ObjectSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.TripleSerializer
import kotlinx.serialization.modules.SerializersModuleCollector

/**
 * One-argument function that runs one of several cases, chosen by [kind], on the captured [target].
 */
class DelegatingLambda(
    /** Selects which case [invoke] runs. */
    private val kind: Int,
    /** Captured object the selected case works on. */
    private val target: Any,
) : (Any?) -> Any? {

    /**
     * Each case casts obj to the type it needs. A wrong type for the chosen kind throws
     * ClassCastException. For kind 0 only the Set itself is checked, not its element type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(obj: Any?): Any? =
        when (kind) {
            // Stores obj as the "update_sources" string set and returns Unit. apply() writes to
            // disk asynchronously.
            0 ->
                (target as LegalDocumentsHelper)
                    .preferences
                    .edit()
                    .putStringSet("update_sources", obj as Set<String>)
                    .apply()
            1 -> SerialDescriptorImpl.b(target as SerialDescriptorImpl, obj as Int)
            2 -> ObjectSerializer.a(target as ObjectSerializer<*>, obj as ClassSerialDescriptorBuilder)
            3 -> PluginGeneratedSerialDescriptor.a(target as PluginGeneratedSerialDescriptor, obj as Int)
            4 -> TripleSerializer.a(target as TripleSerializer<*, *, *>, obj as ClassSerialDescriptorBuilder)
            else -> SerializersModuleCollector.DefaultImpls.a(target as KSerializer<*>, obj as List<*>)
        }
}
