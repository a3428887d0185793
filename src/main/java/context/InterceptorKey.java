/*
 * The single key under which a continuation interceptor is stored in a context.
 */
package context;

public final class InterceptorKey implements Key {
    public static final InterceptorKey INSTANCE = new InterceptorKey();

    private InterceptorKey() {
    }
}
