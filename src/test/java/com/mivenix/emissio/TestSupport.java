package com.mivenix.emissio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.mivenix.emissio.AfterLoginModules.HomeScreenActivity;
import com.mivenix.emissio.Registration.MainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the host and the user do in the tests: wait for the network, type, tap, log in. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; Volley and uploads answer from real threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static Application grantPhoneState() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return app;
    }

    /** Logs in through the login screen and returns the intent it starts (the home screen). */
    public static Intent login(String email, String password) {
        Application app = grantPhoneState();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.et_login_email_or_number, email);
        type(main, R.id.et_login_password, password);
        tap(main, R.id.btn_login);
        waitFor(() -> main.isFinishing());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.getComponent().getClassName().equals(HomeScreenActivity.class.getName()));
        return home;
    }

    /** Logs in and opens the home screen as the app does. */
    public static ActivityController<HomeScreenActivity> openHome(String email, String password) {
        return Robolectric.buildActivity(HomeScreenActivity.class, login(email, password)).setup();
    }

    public static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
