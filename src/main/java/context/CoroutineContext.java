/*
 * Contract for keyed element sets that can be folded, queried, reduced by key and merged.
 */
package context;

import kotlin.jvm.functions.Function2;

public interface CoroutineContext {
    Object fold(Object initial, Function2<Object, Object, Object> operation);

    Element get(Key key);

    CoroutineContext minusKey(Key key);

    CoroutineContext plus(CoroutineContext coroutineContext);
}
