/*
 * Selects one of the interval chips on the main screen and ignores taps while a dialing run is
 * active. The chip's index and label set the new intervalSeconds. Then every child of
 * chipsContainer is re-marked so that only the tapped index is selected, and the custom-value row
 * is shown or hidden to match.
 */
package app.dialer;

import android.view.View;
import android.view.ViewGroup;

import com.ralvetix.powerdialer.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ChipClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int index;
    public final String label;

    public ChipClickListener(MainActivity mainActivity, int index, String label) {
        this.activity = mainActivity;
        this.index = index;
        this.label = label;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        String label = this.label;
        Intrinsics.checkNotNullParameter(label, "$label");
        // The interval cannot change during a run, so the tap is dropped and the selection stays
        // as it was.
        if (AutoDialer.stateFlow.getValue().active) {
            return;
        }
        int index = this.index;
        // The fourth chip switches to the custom value
        mainActivity.useCustomInterval = index == 3;
        if (index == 3) {
            mainActivity.intervalSeconds = mainActivity.readCustomValue();
        } else {
            // length - 1 is clamped at 0, so an empty label passes 0 rather than -1.
            // Integer.parseInt throws NumberFormatException if the resulting text is not an
            // integer.
            int length = label.length() - 1;
            mainActivity.intervalSeconds = Integer.parseInt(StringsKt.take(label, length >= 0 ? length : 0));
        }
        ViewGroup viewGroup = mainActivity.chipsContainer;
        if (viewGroup == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chipsContainer");
            throw null;
        }
        int childCount = viewGroup.getChildCount();
        // Selection follows child position, so the chip at index i of the container must be the
        // chip built with index i.
        for (int i = 0; i < childCount; i++) {
            ViewGroup viewGroup2 = mainActivity.chipsContainer;
            if (viewGroup2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("chipsContainer");
                throw null;
            }
            viewGroup2.getChildAt(i).setSelected(i == index);
        }
        View customRow = mainActivity.customRow;
        if (customRow != null) {
            // The row takes no space unless the custom chip is chosen.
            customRow.setVisibility(mainActivity.useCustomInterval ? View.VISIBLE : View.GONE);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("customRow");
            throw null;
        }
    }
}
