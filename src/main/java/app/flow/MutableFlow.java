package app.flow;

/**
 * A source that can be collected and also accept pushed values.
 */
public interface MutableFlow extends Collector, Emitter {
}
