package app.flow

internal class IterableFlow<T>(
    private val values: Iterable<T>,
) : Collector<T> {

    override suspend fun collect(emitter: Emitter<T>) {
        // Values are emitted in iteration order, and each emit finishes before the next value is
        // taken.
        for (value in values) {
            emitter.emit(value)
        }
    }
}
