/*
 * Builds the main screen, types two numbers, prints every visible text in the view tree and checks
 * the count line. NumberParser drops spaces between digits, so "+91 98765 43211" becomes a single
 * 13-digit number with its + kept. That gives two numbers in all.
 */
package com.ralvetix.powerdialer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start command: App and MainActivity under Robolectric; prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class ShowMainScreenTest {
    @Test
    public void showsMainScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_numbers)).setText("9876543210\n+91 98765 43211");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
        assertEquals("2 number(s) found", ((TextView) activity.findViewById(R.id.tv_count)).getText().toString());
    }

    /**
     * Walks the tree depth first; an invisible view is skipped together with its whole subtree,
     * and each level adds two spaces of indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
