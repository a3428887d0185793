/*
 * Toggles the follow-up flag of one number when its row is tapped. It reads the shared DialerState
 * and replaces the item at the stored position with a copy whose flag is flipped. It then
 * publishes a new state with that list and persists it through AutoDialer.saveState.
 */
package app.dialer;

import android.view.View;

import java.util.ArrayList;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class ToggleItemListener implements View.OnClickListener {
    public final NumberItem item;
    public final int position;

    public ToggleItemListener(int position, NumberItem item) {
        this.position = position;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        final NumberItem item = this.item;
        // The flipped value is taken again from the list read at tap time, so a second tap before
        // the row is rebound turns the flag back.
        boolean newFollowUp = !item.followUp;
        MutableStateFlow<DialerState> stateHolder = AutoDialer.stateHolder;
        final DialerState state = stateHolder.getValue();
        int position = this.position;
        // Flip the follow-up flag of the tapped number and persist the new state
        if (position >= 0 && position < state.items.size()) {
            ArrayList<NumberItem> list = new ArrayList<>(state.items);
            newFollowUp = !list.get(position).followUp;
            list.set(position, NumberItem.copy(list.get(position), null, newFollowUp, 2));
            stateHolder.setValue(DialerState.copy(state, list, false, null, 56));
            AutoDialer.saveState();
        }
    }
}
