/*
 * Stores a coroutine context as a left-leaning chain of nodes, each holding one element and the
 * context to its left, with a plain element at the far end. Lookup and size walk the chain in a
 * loop from the newest node leftward. Fold recurses so the leftmost element is visited first.
 * Equality treats contexts as sets of elements, ignoring their order.
 */
package context

import java.io.Serializable

/**
 * Represents a context consisting of a [left] context and an [element].
 */
public class CombinedContext public constructor(
    private val element: Element,
    private val left: CoroutineContext
) : CoroutineContext, Serializable {

    /**
     * Walks leftward and stops at the first node whose element matches the key; once the left side
     * is no longer a combined node, the lookup is handed to it, whether that is a single element
     * or an empty context.
     */
    override operator fun get(key: Key): Element? {
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next !is CombinedContext) return next[key]
            cur = next
        }
    }

    /**
     * Folds the left side first, so a chain built as A then B gives the operation A before B.
     */
    override fun fold(initial: Any?, operation: Function2<Any?, Any?, Any?>): Any? =
        operation(left.fold(initial, operation), element)

    override fun minusKey(key: Key): CoroutineContext {
        // If this node's element has the key, dropping it leaves only the left side.
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // Returning the same instance when nothing was removed keeps identity for callers;
            // when the left side empties out, the lone element serves as a one-element context.
            newLeft === left -> this
            newLeft === EmptyCoroutineContext.INSTANCE -> element
            else -> CombinedContext(element, newLeft)
        }
    }

    override fun plus(context: CoroutineContext): CoroutineContext =
        if (context === EmptyCoroutineContext.INSTANCE) this else context.fold(this, ContextOperations.MINUS_KEY_FOLD) as CoroutineContext

    private fun size(): Int {
        // Starts at 2 because the innermost node holds two elements; a chain of three nodes counts
        // 2, 3, 4.
        var count = 2
        var cur = this
        while (true) {
            val next = cur.left
            if (next !is CombinedContext) return count
            count++
            cur = next
        }
    }

    private fun contains(element: Element): Boolean = get(element.key) == element

    /**
     * Summing hashes down the chain gives a result that does not depend on order, matching equals.
     */
    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CombinedContext) return false
        // With equal sizes, finding every element of this chain in the other one is enough to
        // decide equality.
        if (other.size() != size()) return false
        // ordering-insensitive comparison
        var cur = this
        while (true) {
            if (!other.contains(cur.element)) return false
            val next = cur.left
            if (next !is CombinedContext) {
                // The far-left part of a chain is the chain's last element.
                return other.contains(next as Element)
            }
            cur = next
        }
    }

    /**
     * Lists the keys in fold order, comma-separated, inside brackets.
     */
    override fun toString(): String =
        "[" + fold("") { acc, e ->
            if ((acc as String).isEmpty()) acc + (e as Element).key else "$acc, ${(e as Element).key}"
        } + "]"
}
