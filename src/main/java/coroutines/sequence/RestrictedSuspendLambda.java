package coroutines.sequence;

public abstract class RestrictedSuspendLambda extends BaseElement {
    /**
     * Only forwards the value to BaseElement, adding no state or checks.
     */
    public RestrictedSuspendLambda(Object value) {
        super(value);
    }
}
