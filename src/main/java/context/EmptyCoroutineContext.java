/*
 * The shared empty context, which acts as the identity for every operation. Fold returns the
 * initial value untouched, get finds nothing, minusKey returns the same instance and plus returns
 * the other context as is.
 */
package context;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override // context.CoroutineContext
    public final Object fold(Object initial, Function2<Object, Object, Object> operation) {
        return initial;
    }

    @Override // context.CoroutineContext
    public final Element get(Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override // context.CoroutineContext
    public final CoroutineContext minusKey(Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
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
        Intrinsics.checkNotNullParameter(context, "context");
        return context;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
