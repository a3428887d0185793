/*
 * Has the same shape as MainStartCoroutine but carries an enabled flag, so k calls B.b_2.M with
 * the activity and that flag instead of a fixed true. a copies both fields into a new instance for
 * the given continuation, and e builds one through a and runs its k with Y.f_2.c.
 */
package app.dialer;

import com.ralvetix.powerdialer.MainActivity;

public final class RefreshCoroutine extends d0.g_2 implements j0.p_2 {
    public final MainActivity activity;
    /**
     * Copied by a, so every instance made for a new continuation passes the same flag to B.b_2.M.
     */
    public final boolean enabled;

    public RefreshCoroutine(MainActivity mainActivity, boolean enabled, b0.d continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.enabled = enabled;
    }

    @Override
    public final b0.d a(b0.d continuation, Object value) {
        return new RefreshCoroutine(this.activity, this.enabled, continuation);
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        r0.r_2 scope = (r0.r_2) obj;
        return ((RefreshCoroutine) a((b0.d) obj2, scope)).k(Y.f_2.c);
    }

    @Override
    public final Object k(Object result) {
        B.b_2.N(result);
        return B.b_2.M(this.activity, this.enabled);
    }
}
