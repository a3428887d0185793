/*
 * A context entry that is also a context of one element: fold applies the operation once to the
 * initial value and this element, while lookup and removal compare keys with this element's key
 * and merging folds the other context into this one.
 */
package context;

import kotlin.jvm.functions.Function2;

public abstract class ContextElement implements Element {
    /**
     * Identifies this element; getKey returns it, and the merging fold removes an existing entry
     * by this key.
     */
    public final Key key;

    public ContextElement(Key key) {
        this.key = key;
    }

    @Override // context.Element
    public final Object fold(Object initial, Function2<Object, Object, Object> operation) {
        return operation.invoke(initial, this);
    }

    @Override // context.CoroutineContext
    public Element get(Key key) {
        return getKey().equals(key) ? this : null;
    }

    @Override // context.CoroutineContext
    public CoroutineContext minusKey(Key key) {
        return getKey().equals(key) ? EmptyCoroutineContext.INSTANCE : this;
    }

    @Override // context.Element
    public final Key getKey() {
        return this.key;
    }

    @Override // context.CoroutineContext
    public final CoroutineContext plus(CoroutineContext context) {
        return context == EmptyCoroutineContext.INSTANCE ? this : (CoroutineContext) context.fold(this, ContextOperations.MINUS_KEY_FOLD);
    }
}
