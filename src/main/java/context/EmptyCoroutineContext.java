/*
 * The shared empty context, which acts as the identity for every operation. Fold returns the
 * initial value untouched, get finds nothing, minusKey returns the same instance and plus returns
 * the other context as is.
 */
package context;

import functions.FoldOperation;
import runtime.Checks;

import java.io.Serializable;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override // context.CoroutineContext
    public final Object fold(Object initial, FoldOperation operation) {
        return initial;
    }

    @Override // context.CoroutineContext
    public final Element get(Key key) {
        Checks.checkParameterNotNull(key, "key");
        return null;
    }

    @Override // context.CoroutineContext
    public final CoroutineContext minusKey(Key key) {
        Checks.checkParameterNotNull(key, "key");
        // Returning this keeps an emptied result identical to INSTANCE, which the merging fold
        // compares with ==.
        return this;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override // context.CoroutineContext
    public final CoroutineContext plus(CoroutineContext context) {
        Checks.checkParameterNotNull(context, "context");
        return context;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
