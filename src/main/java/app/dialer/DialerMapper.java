/*
 * Transformer whose behaviour depends on `kind`. Kind 0 splits a regex match into chunks of at
 * most ten characters. Any other kind formats a Byte as two hex digits.
 */
package app.dialer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DialerMapper implements Function1 {

    /**
     * 0 selects chunking; every other value selects hex formatting.
     */
    public final int kind;

    public DialerMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0: {
                MatchResult match = (MatchResult) value;
                Intrinsics.checkNotNullParameter(match, "m");
                // Example: a 27-character match gives chunks of 10 and 10 with 7 left over, so
                // [10, 10, 7]. A 16-character match gives [10, 6]. A match of 15 characters or
                // fewer stays whole, and an empty match gives no parts.
                List parts = new ArrayList();
                String group = match.getValue();
                Intrinsics.checkNotNullExpressionValue(group, "group(...)");
                // Cut off 10-character chunks while more than 15 characters remain.
                while (group.length() > 15) {
                    parts.add(StringsKt.take(group, 10));
                    String substring = group.substring(Math.min(10, group.length()));
                    Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                    group = substring;
                }
                if (group.length() > 0) {
                    parts.add(group);
                }
                return parts;
            }
            case 1:
                // Example: 10 becomes "0a", and a negative byte such as -1 becomes "ff".
                return String.format("%02x", Arrays.copyOf(new Object[]{(Byte) value}, 1));
            default:
                return String.format("%02x", Arrays.copyOf(new Object[]{(Byte) value}, 1));
        }
    }

}
