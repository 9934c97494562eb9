package coroutines.restricted;

import x0.Context;
import x0.Continuation;
import x0.EmptyContext;

public abstract class RestrictedContinuation extends BaseContinuation {
    public RestrictedContinuation(Continuation continuation) {
        super(continuation);
        // A null continuation is allowed; any other must carry the empty context, or construction
        // throws IllegalArgumentException.
        if (continuation != null && continuation.getContext() != EmptyContext.INSTANCE) {
            throw new IllegalArgumentException(
                    "Coroutines with restricted suspension must have EmptyCoroutineContext"
                            .toString());
        }
    }

    @Override
    public Context getContext() {
        return EmptyContext.INSTANCE;
    }
}
