/*
 * Marker type for the keys that identify context elements.
 */
package context;

public interface Key {
}
