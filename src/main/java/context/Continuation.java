/*
 * A callback that holds a coroutine context and is resumed with a result object.
 */
package context;

public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
