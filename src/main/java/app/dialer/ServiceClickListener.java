/*
 * Handles clicks on dialing controls that need no activity: action 0 pauses the AutoDialer
 * run, and any other action stops it.
 */
package app.dialer;

import android.view.View;

public final class ServiceClickListener implements View.OnClickListener {
    public final int action;

    public ServiceClickListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                AutoDialer.pause();
                return;
            // Every value except 0 lands here, so an unexpected action stops the run rather than
            // pausing it.
            default:
                AutoDialer.stop();
                return;
        }
    }
}
