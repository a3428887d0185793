/*
 * Wraps a call of B.b_2.M with the given activity and true. a builds a fresh instance bound to a
 * new continuation, and e makes one that way and runs its k with Y.f_2.c. k passes its incoming
 * result to B.b_2.N before making the call.
 */
package app.dialer;

import com.ralvetix.powerdialer.MainActivity;

public final class MainStartCoroutine extends d0.g_2 implements j0.p_2 {
    public final MainActivity activity;

    public MainStartCoroutine(MainActivity mainActivity, b0.d continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override
    public final b0.d a(b0.d continuation, Object value) {
        return new MainStartCoroutine(this.activity, continuation);
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        r0.r_2 scope = (r0.r_2) obj;
        return ((MainStartCoroutine) a((b0.d) obj2, scope)).k(Y.f_2.c);
    }

    @Override
    public final Object k(Object result) {
        B.b_2.N(result);
        return B.b_2.M(this.activity, true);
    }
}
