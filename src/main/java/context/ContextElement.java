/*
 * A context entry that is also a context of one element: fold applies the operation once to the
 * initial value and this element, while lookup, removal and merging go to NumberRepository helpers
 * with this element as the receiver.
 */
package context;

import common.NumberRepository;
import functions.FoldOperation;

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
    public final Object fold(Object initial, FoldOperation operation) {
        return operation.fold(initial, this);
    }

    @Override // context.CoroutineContext
    public Element get(Key key) {
        return NumberRepository.getElement(this, key);
    }

    @Override // context.CoroutineContext
    public CoroutineContext minusKey(Key key) {
        return NumberRepository.minusElementKey(this, key);
    }

    @Override // context.Element
    public final Key getKey() {
        return this.key;
    }

    @Override // context.CoroutineContext
    public final CoroutineContext plus(CoroutineContext context2) {
        return NumberRepository.plusContext(this, context2);
    }
}
