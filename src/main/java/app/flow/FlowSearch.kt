package app.flow

import app.flow.internal.AbortFlowException
import kotlin.jvm.internal.Ref
import markers.Marker

internal object FlowSearch {
    val noneMarker = Marker("NONE", 1)
    val pendingMarker = Marker("PENDING", 1)

    // Returns the first value accepted by the predicate, or null when none is.
    suspend fun <T> firstMatching(
        flow: Collector<T>,
        predicate: suspend (T) -> Boolean,
    ): Any? {
        val result = Ref.ObjectRef<Any?>()
        val collector = FirstMatchCollector(predicate, result)
        try {
            flow.collect(collector)
        } catch (exception: AbortFlowException) {
            // An abort from some other nested collector is not ours, so it is rethrown rather than
            // swallowed.
            if (exception.owner !== collector) {
                throw exception
            }
        }
        // This stays null when nothing matched, so a matched null value looks the same as no
        // match.
        return result.element
    }
}
