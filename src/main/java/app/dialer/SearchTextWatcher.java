/*
 * One TextWatcher serves three kinds of field, chosen by kind. Kind 0 refreshes the activity's
 * number count after each edit. Kind 1 re-reads the custom interval while the custom chip is in
 * use. Any other kind keeps a SearchView's stored query and its views' visibility in step with its
 * text as it changes. target is cast by kind, so it must be a MainActivity for 0 and 1 and a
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
                int i = MainActivity.defaultInt;
                ((MainActivity) callback).updateCount();
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) callback;
                // Edits to the custom field change intervalSeconds only while useCustomLimit is
                // set; otherwise the value chosen by the chip is kept.
                if (mainActivity.useCustomLimit) {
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
                SearchView searchView = (SearchView) this.target;
                // The text is read from field p and stored in V, and its emptiness decides the
                // argument passed to w.
                CharSequence charSequence2 = searchView.p.getText();
                searchView.V = charSequence2;
                boolean isEmpty = TextUtils.isEmpty(charSequence2);
                searchView.w(!isEmpty);
                // visibility starts at 8 (View.GONE). Only when U is set, N is not, and the text
                // is empty does u become GONE and field w become VISIBLE (0).
                int visibility = 8;
                if (searchView.U && !searchView.N && isEmpty) {
                    searchView.u.setVisibility(8);
                    visibility = 0;
                }
                searchView.w.setVisibility(visibility);
                searchView.s();
                searchView.v();
                charSequence.toString();
                return;
        }
    }
}
