/*
 * A single keyed entry of a coroutine context, which is itself a context of one element.
 */
package context;

public interface Element extends CoroutineContext {
    Key getKey();
}
