/*
 * A context element that intercepts continuations; the merging fold keeps it first in a context.
 */
package context;

public interface InterceptorElement extends Element {
}
