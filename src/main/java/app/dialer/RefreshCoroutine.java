/*
 * Has the same shape as MainStartCoroutine but carries an enabled flag, so invokeSuspend calls SyncUpdateKt.startSync with
 * the activity and that flag instead of a fixed true. create copies both fields into a new instance for
 * the given continuation, and invoke builds one through create and runs its invokeSuspend with Unit.
 */
package app.dialer;

import com.ralvetix.powerdialer.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class RefreshCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    /**
     * Copied by create, so every instance made for a new continuation passes the same flag to SyncUpdateKt.startSync.
     */
    public final boolean enabled;

    public RefreshCoroutine(MainActivity mainActivity, boolean enabled, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.enabled = enabled;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new RefreshCoroutine(this.activity, this.enabled, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        return ((RefreshCoroutine) create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return SyncUpdateKt.startSync(this.activity, this.enabled);
    }
}
