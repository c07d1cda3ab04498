/*
 * Starts the launcher activity and compares the visible texts of its login form, gathered in
 * view-tree order, against a fixed list. It also checks that the three input controls are shown.
 */
package com.mivenix.emissio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivenix.emissio.Registration.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher shows the login form. Run alone, it prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheLoginForm() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StringBuilder screen = new StringBuilder();
        visibleTexts(main.getWindow().getDecorView(), screen);
        System.out.println("The start screen shows:\n" + screen);

        // The expected string follows the depth-first walk below. The two fields give their hints
        // because they start empty, followed by the button and the two link texts.
        assertEquals("Email or mobile\nPassword\nLogin\nForgot password?\nSupport\n", screen.toString());
        for (int id : new int[]{R.id.et_login_email_or_number, R.id.et_login_password, R.id.btn_login}) {
            assertTrue(main.findViewById(id).isShown());
        }
    }

    // each shown text view's text, or its hint when empty
    private static void visibleTexts(View view, StringBuilder out) {
        // isShown is false when the view or any ancestor is hidden, so a hidden layout drops its
        // whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A Button is a TextView, so it is read here and not descended into. An empty view
            // with no hint appends the word null.
            out.append(text.getText().length() > 0 ? text.getText() : text.getHint()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
