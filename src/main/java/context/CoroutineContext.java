/*
 * Contract for keyed element sets that can be folded, queried, reduced by key and merged.
 */
package context;

import functions.FoldOperation;

public interface CoroutineContext {
    Object fold(Object obj, FoldOperation foldOperation);

    Element get(Key key);

    CoroutineContext minusKey(Key key);

    CoroutineContext plus(CoroutineContext coroutineContext);
}
