/*
 * One TextWatcher serves three kinds of field, chosen by kind. Kind 0 refreshes the activity's
 * number count after each edit. Kind 1 re-reads the custom interval while the custom chip is in
 * use. Any other kind leaves a SearchView's text to the SearchView itself. target is cast by kind, so it must be a MainActivity for 0 and 1 and a
 * SearchView otherwise.
 */
package app.dialer;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;

import androidx.appcompat.widget.SearchView;

import com.ralvetix.powerdialer.MainActivity;

public final class SearchTextWatcher implements TextWatcher {
    public final int kind;
    public final KeyEvent.Callback target;

    public SearchTextWatcher(KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.target = callback;
    }

    private final void onEditable(Editable editable) {
    }

    private final void onBeforeText(int start, int count, int after, CharSequence text) {
    }

    private final void onTextUpdate(int start, int count, int after, CharSequence text) {
    }

    private final void onTextInserted(int start, int count, int after, CharSequence text) {
    }

    private final void onTextRemoved(int start, int count, int after, CharSequence text) {
    }

    private final void onTextReplaced(int start, int count, int after, CharSequence text) {
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        KeyEvent.Callback callback = this.target;
        switch (this.kind) {
            case 0:
                ((MainActivity) callback).updateCount();
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) callback;
                // Edits to the custom field change intervalSeconds only while useCustomInterval is
                // set; otherwise the value chosen by the chip is kept.
                if (mainActivity.useCustomInterval) {
                    mainActivity.intervalSeconds = mainActivity.readCustomValue();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // No kind acts before a change.
        switch (this.kind) {
            case 0:
            case 1:
            default:
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (this.kind) {
            case 0:
            case 1:
                return;
            default:
                // A SearchView keeps its own query and views in step with its text; only the
                // query listener set on it reacts here.
                return;
        }
    }
}
