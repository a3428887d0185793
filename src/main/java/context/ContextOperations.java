/*
 * Fold callbacks over coroutine contexts, chosen by kind: kind 0 joins element descriptions into
 * one string, and any other kind merges an element into an accumulated context. Both shared
 * instances pass 2 to the base constructor. STRING_FOLD uses kind 0, and MINUS_KEY_FOLD takes the
 * merging branch.
 */
package context;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ContextOperations extends Lambda<Object> implements Function2<Object, Object, Object> {
    public final int kind;

    public static final ContextOperations STRING_FOLD = new ContextOperations(2, 0);
    public static final ContextOperations MINUS_KEY_FOLD = new ContextOperations(2, 1);

    public ContextOperations(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int kind = this.kind;
        if (kind == 0) {
            String acc = (String) obj;
            Element element = (Element) obj2;
            Intrinsics.checkNotNullParameter(acc, "acc");
            // The first element gets no separator, so folding A and then B from "" gives "A" and
            // then "A, B".
            return acc.length() == 0 ? element.toString() : acc + ", " + element;
        }
        CoroutineContext acc2 = (CoroutineContext) obj;
        Element element2 = (Element) obj2;
        Intrinsics.checkNotNullParameter(acc2, "acc");
        // Removing the element's key first means a later element replaces an earlier one with the
        // same key instead of appearing twice.
        CoroutineContext removed = acc2.minusKey(element2.getKey());
        EmptyCoroutineContext emptyCoroutineContext = EmptyCoroutineContext.INSTANCE;
        // The == comparison works because the empty context is one shared instance.
        if (removed == emptyCoroutineContext) {
            return element2;
        }
        InterceptorKey interceptorKey = InterceptorKey.INSTANCE;
        InterceptorElement interceptor = (InterceptorElement) removed.get(interceptorKey);
        if (interceptor == null) {
            return new CombinedContext(element2, removed);
        }
        // When an interceptor is present it is pulled out and put back in the first slot of the
        // outer CombinedContext, ahead of the new element and the rest.
        CoroutineContext left = removed.minusKey(interceptorKey);
        return left == emptyCoroutineContext ? new CombinedContext(interceptor, element2) : new CombinedContext(interceptor, new CombinedContext(element2, left));
    }
}
