/*
 * Drives the app under Robolectric the way a user and the host would. login grants the phone-state
 * permission, submits the login form and pumps the main looper through waitFor until the screen
 * finishes; openHome then builds the home screen from the intent that login captured. choose, pick
 * and runUpload each take the next entry from Robolectric's queues of started activities, results
 * or services, so each must follow the app step that queued it.
 */
package com.mivenix.emissio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.gun0912.tedpicker.ImagePickerActivity;
import com.mivenix.emissio.AfterLoginModules.HomeScreenActivity;
import com.mivenix.emissio.Registration.MainActivity;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import net.gotev.uploadservice.UploadService;

/** What the host and the user do in the tests: wait for the network, type, tap, log in. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Runs the main looper until the condition holds; Volley and uploads answer from real threads,
     * and the clock moves on so that delayed work (Picasso's batches) comes due.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 20 s of real time; with about 20 ms per round, that allows roughly a
        // thousand rounds before the assertion fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // idleFor moves the shadow clock 20 ms and runs tasks due by then, and the sleep gives
            // background threads real time to post their answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs tasks already queued when the condition turned true, so work posted along with the
        // answer is done before the caller checks views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if the view is not an EditText, and NullPointerException if the id
     * is not in the current layout.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void tap(Activity activity, int id) {
        // performClick runs the click listener synchronously; anything it posts waits for the next
        // looper run.
        activity.findViewById(id).performClick();
    }

    public static Application grantPhoneState() {
        Application app = RuntimeEnvironment.getApplication();
        // From here on, permission checks for READ_PHONE_STATE report it as granted.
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
        // The login screen finishing is taken as the sign that the server has answered.
        waitFor(() -> main.isFinishing());
        // Takes the oldest started intent off the queue; if none was started, it is null and the
        // next line throws.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.getComponent().getClassName().equals(HomeScreenActivity.class.getName()));
        return home;
    }

    /** Logs in and opens the home screen as the app does (the host starts Picasso's provider). */
    public static ActivityController<HomeScreenActivity> openHome(String email, String password) {
        Intent home = login(email, password);
        // Must come before building the home screen, because setup() runs its onCreate at once.
        Robolectric.setupContentProvider(PicassoProvider.class);
        return Robolectric.buildActivity(HomeScreenActivity.class, home).setup();
    }

    /** Picks a drawer entry by its title as a user does, once the menu is there: open the drawer, tap, let it close. */
    public static void choose(HomeScreenActivity home, String title) {
        DrawerLayout drawer = home.findViewById(R.id.drawer);
        Menu menu = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
        // The menu can be filled later than the layout, so this waits for at least one item or
        // fails after 20 s.
        waitFor(() -> menu.size() > 0);
        // false skips the animation, so the drawer opens without looper time.
        drawer.openDrawer(GravityCompat.START, false);
        for (int i = 0; i < menu.size(); i++) {
            // Only top-level items are searched and titles must match exactly; every match is
            // triggered, and no match does nothing.
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the image picker that the activity opened, as a user picking count images. */
    public static void pick(Activity activity, int count) throws Exception {
        // The activity must already have started the picker for a result; otherwise request is
        // null and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, request.intent).setup().get();
        ClipData clip = null;
        for (int i = 0; i < count; i++) {
            // With count 3 this writes photo0.png, photo1.png and photo2.png, overwriting files
            // from earlier calls.
            File file = new File(activity.getFilesDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The first file creates the clip and the rest are added to it; with count 0 the clip
            // stays null and the result carries no uris.
            if (clip == null) {
                clip = ClipData.newRawUri("", Uri.fromFile(file));
            } else {
                clip.addItem(new ClipData.Item(Uri.fromFile(file)));
            }
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        // The picker started its own request when set up; this answers that request with RESULT_OK
        // and the files.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // Forwards whatever the picker returned, cancel included, to the activity under its
        // original request.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Runs the upload that the app started, as the host runs its service. */
    public static void runUpload() {
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric does not run started services by itself, so this creates the service and
        // delivers the intent with start id 1.
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
    }

    public static boolean shown(View view) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false, and parents' visibility is not
        // checked.
        return view.getVisibility() == View.VISIBLE;
    }
}
