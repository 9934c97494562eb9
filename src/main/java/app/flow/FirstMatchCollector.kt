package app.flow

import app.flow.internal.AbortFlowException
import kotlin.jvm.internal.Ref

internal class FirstMatchCollector<T>(
    private val predicate: suspend (T) -> Boolean,
    private val result: Ref.ObjectRef<Any?>,
) : Emitter<T> {
    override suspend fun emit(value: T) {
        if (predicate(value)) {
            result.element = value
            // Throwing stops the upstream collect at the first match. The owner tag tells the
            // catcher this abort is its own.
            throw AbortFlowException(this@FirstMatchCollector)
        }
    }
}
