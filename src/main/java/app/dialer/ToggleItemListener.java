/*
 * Toggles the follow-up flag of one number when its row is tapped. It reads the shared DialerState
 * and replaces the item at the stored position with a copy whose flag is flipped. It then
 * publishes a new state with that list and persists it through CallController.saveState.
 */
package app.dialer;

import android.view.View;

import com.ralvetix.powerdialer.MainActivity;

import java.util.ArrayList;

public final class ToggleItemListener implements View.OnClickListener {
    public final NumberItem item;
    public final int position;

    public ToggleItemListener(int position, NumberItem item) {
        this.position = position;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        int i = MainActivity.defaultInt;
        final NumberItem item = this.item;
        CallController controller = CallController.INSTANCE;
        // The flipped value comes from the item captured when the listener was built, not from the
        // list read at tap time.
        boolean newFollowUp = !item.followUp;
        t0.c_2 stateHolder = CallController.stateHolder;
        final DialerState state = (DialerState) stateHolder.b();
        int i2 = this.position;
        // Flip the follow-up flag of the tapped number and persist the new state
        if (i2 >= 0 && i2 < state.items.size()) {
            ArrayList list = Z.e_2.W(state.items);
            list.set(i2, NumberItem.copy((NumberItem) list.get(i2), null, newFollowUp, 3));
            stateHolder.d(DialerState.copy(state, list, false, null, 62));
            CallController.saveState();
        }
    }
}
