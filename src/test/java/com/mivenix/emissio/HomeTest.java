/*
 * Drives the signed-in home screen under Robolectric and checks what the user sees and where each
 * action leads. Each test reaches HomeScreenActivity in one of two ways: through the openHome
 * helper, or by building it from the intent that login returns. It then reads state back through
 * the small helpers below: the drawer menu's titles, the fragment in the container, the toolbar
 * title and the next activity the shadow recorded. Several tests change the shared login
 * preferences or the stored student rows before the screen starts, because the activity reads them
 * while it is created. Results that arrive later, such as the filled menu and server messages, are
 * polled with waitFor rather than asserted at once.
 */
package com.mivenix.emissio;

import static com.mivenix.emissio.TestSupport.choose;
import static com.mivenix.emissio.TestSupport.login;
import static com.mivenix.emissio.TestSupport.openHome;
import static com.mivenix.emissio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivenix.emissio.AfterLoginModules.AttendanceActivity;
import com.mivenix.emissio.AfterLoginModules.AttendanceParentViewActivity;
import com.mivenix.emissio.AfterLoginModules.Fragments.CalendarFragment;
import com.mivenix.emissio.AfterLoginModules.Fragments.DocumentsFragment;
import com.mivenix.emissio.AfterLoginModules.Fragments.HomeFragment;
import com.mivenix.emissio.AfterLoginModules.Fragments.InstituteInfoFragment;
import com.mivenix.emissio.AfterLoginModules.Fragments.LinksFragment;
import com.mivenix.emissio.AfterLoginModules.Fragments.NotificationFragment;
import com.mivenix.emissio.AfterLoginModules.Fragments.PhotosFragment;
import com.mivenix.emissio.AfterLoginModules.Fragments.SettingsFragment;
import com.mivenix.emissio.AfterLoginModules.Fragments.VideosFragment;
import com.mivenix.emissio.AfterLoginModules.HomeScreenActivity;
import com.mivenix.emissio.AfterLoginModules.Pojos.MobileSideBarDataResponsePojo;
import com.mivenix.emissio.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.emissio.AfterLoginModules.UserSupportActivity;
import com.mivenix.emissio.AfterLoginModules.VersionControl.VersionResponsePojo;
import com.mivenix.emissio.Registration.MainActivity;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Expected drawer titles in order. The same list is compared against both the live menu and
     * the stored sidebar rows, so order and count must match in both places.
     */
    private static final List<String> SIDEBAR = List.of("Home", "Messages", "Links", "Albums", "Documents", "Videos",
            "Calendar", "Attendance", "Institute", "Settings", "Support", "Sign out");

    /**
     * Opens the same preferences file the app keeps its login data in, and mode 0 is MODE_PRIVATE.
     * Values written here before an activity is built are what that activity reads during setup.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN_PREFS_DEMO_2", 0);
    }

    /**
     * Collects the navigation menu's titles in menu order. An empty list means the menu has not
     * been filled yet, which the polling in the drawer test relies on.
     */
    private static List<String> menuTitles(HomeScreenActivity home) {
        Menu menu = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    /**
     * Returns the class of the fragment now in the container, or null when none has been added, so
     * a missing screen fails the equality check instead of throwing.
     */
    private static Class<?> shownFragment(HomeScreenActivity home) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.container);
        return fragment == null ? null : fragment.getClass();
    }

    private static String title(HomeScreenActivity home) {
        return ((TextView) home.findViewById(R.id.tv_toolbar_title)).getText().toString();
    }

    /**
     * Takes the next intent the shadow recorded and returns its target class name, or null when
     * none is pending. Robolectric removes the intent as it is read, so a later call only sees
     * activities started after this one.
     */
    private static String nextStarted(HomeScreenActivity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void headerShowsNameAvatarAndSecondaryColor() {
        // Written before the activity is created so the header picks it up during setup.
        prefs().edit().putString("secondary_color", "#0A7E3C").commit();
        HomeScreenActivity home = openHome("teacher@school.example", "teacher123").get();

        assertEquals("Omar k Said", ((TextView) home.findViewById(R.id.tv_student_name)).getText().toString());
        // The stored colour has no alpha digits, so the expected value is that same colour with a
        // fully opaque FF alpha byte in front.
        assertEquals(0xFF0A7E3C, ((ColorDrawable) home.findViewById(R.id.ll_header).getBackground()).getColor());
        ImageView avatar = home.findViewById(R.id.img_avtar);
        // Picasso wraps a loaded bitmap in its own drawable; the error placeholder is set as it is
        waitFor(() -> avatar.getDrawable() != null && avatar.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }

    @Test
    public void drawerMenuComesFromTheServerAndIsStoredForTheNextStart() {
        HomeScreenActivity home = openHome("parent@school.example", "parent123").get();
        // The menu fills in after the activity starts, so the test polls until all twelve entries
        // are present before comparing them.
        waitFor(() -> menuTitles(home).size() == SIDEBAR.size());
        assertEquals(SIDEBAR, menuTitles(home));
        List<String> stored = new ArrayList<>();
        // Reads every stored sidebar row back from the database to show the menu was persisted in
        // the same order it is displayed.
        for (MobileSideBarDataResponsePojo row : MobileSideBarDataResponsePojo.listAll(MobileSideBarDataResponsePojo.class)) {
            stored.add(row.getDisplay_name());
        }
        assertEquals(SIDEBAR, stored);

        // A second activity built with no login intent is checked at once, with no polling, so the
        // menu must already be there on the next start.
        HomeScreenActivity next = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        assertEquals(SIDEBAR, menuTitles(next));
    }

    @Test
    public void eachDrawerActionShowsItsScreenAfterTheDrawerCloses() {
        HomeScreenActivity home = openHome("parent@school.example", "parent123").get();
        // Each pair maps a drawer title to the fragment class expected in the container. Home
        // comes last so the title check after the loop sees the Home screen.
        Object[][] screens = {{"Messages", NotificationFragment.class}, {"Links", LinksFragment.class},
                {"Albums", PhotosFragment.class}, {"Documents", DocumentsFragment.class}, {"Videos", VideosFragment.class},
                {"Calendar", CalendarFragment.class}, {"Institute", InstituteInfoFragment.class},
                {"Settings", SettingsFragment.class}, {"Home", HomeFragment.class}};
        for (Object[] screen : screens) {
            choose(home, (String) screen[0]);
            assertEquals(screen[1], shownFragment(home));
        }
        assertEquals("Home", title(home));
        choose(home, "Videos");
        assertEquals("Videos", title(home));

        // Support, and Attendance for a parent, open separate activities rather than swapping
        // fragments, so they are checked through the started-activity queue.
        choose(home, "Support");
        assertEquals(UserSupportActivity.class.getName(), nextStarted(home));
        // Reading the queue again after an empty choice must give null, which shows the previous
        // pick started exactly one activity.
        choose(home, "");
        assertNull(nextStarted(home));
        choose(home, "Attendance");
        assertEquals(AttendanceParentViewActivity.class.getName(), nextStarted(home));
        choose(home, "");
        assertNull(nextStarted(home));
    }

    @Test
    public void attendanceAndTheHeaderFollowTheRole() {
        HomeScreenActivity home = openHome("teacher@school.example", "teacher123").get();
        choose(home, "Attendance");
        // The teacher account gets AttendanceActivity, where the parent account in the previous
        // test got AttendanceParentViewActivity.
        assertEquals(AttendanceActivity.class.getName(), nextStarted(home));
        // For a teacher, a header tap leaves the Home fragment in place. For a parent, the same
        // tap opens Settings and retitles the toolbar.
        home.findViewById(R.id.ll_header).performClick();
        choose(home, "");
        assertEquals(HomeFragment.class, shownFragment(home));

        HomeScreenActivity parentHome = openHome("parent@school.example", "parent123").get();
        parentHome.findViewById(R.id.ll_header).performClick();
        choose(parentHome, "");
        assertEquals(SettingsFragment.class, shownFragment(parentHome));
        assertEquals("Settings", title(parentHome));
    }

    @Test
    public void backReturnsHomeThenCloses() {
        HomeScreenActivity home = openHome("parent@school.example", "parent123").get();
        choose(home, "Links");
        home.onBackPressed();
        // Runs the main looper's queued work so the fragment change started by the back press has
        // taken effect before the container is inspected.
        shadowOf(home.getMainLooper()).idle();
        assertEquals(HomeFragment.class, shownFragment(home));
        assertEquals("Home", title(home));
        assertFalse(home.isFinishing());
        // From Home, back no longer swaps screens and the activity finishes instead.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void versionRuleShowsNoneOptionalOrForcedDialog() throws Exception {
        HomeScreenActivity home = openHome("parent@school.example", "parent123").get();
        // checkForcedUpdate is private, so it is reached by reflection. It takes a version reply
        // and a version number to compare that reply against.
        Method check = HomeScreenActivity.class.getDeclaredMethod("checkForcedUpdate", VersionResponsePojo.class, int.class);
        check.setAccessible(true);
        // Clears the dialogs recorded so far, including any from the screen's own start, so the
        // first null check reflects only the call below.
        ShadowAlertDialog.reset();

        // Worked cases: server 21 against 21 shows nothing even with the force flag set. Server 22
        // against 21 with flag 0 shows a dialog that can be cancelled, and with flag 1 it shows
        // one that cannot.
        check.invoke(home, version(21, 1), 21);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        check.invoke(home, version(22, 0), 21);
        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(optional.isShowing() && shadowOf(optional).isCancelable());
        check.invoke(home, version(22, 1), 21);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(forced.isShowing() && !shadowOf(forced).isCancelable());
    }

    /**
     * Builds the reply through Gson from JSON with the fields nested under data, so the pojo is
     * filled by the same mapping the app uses.
     */
    private static VersionResponsePojo version(int version, int force) {
        return new Gson().fromJson("{\"data\":{\"android_version\":" + version + ",\"android_force_update\":" + force + "}}",
                VersionResponsePojo.class);
    }

    @Test
    public void userCheckReplacesTheStoredStudents() {
        Intent intent = login("parent@school.example", "parent123");
        // Replaces the students stored at login with one stale row. A count of two afterwards
        // therefore means the stale row was removed and two fresh students were written.
        StudentLoginResponsePojo.deleteAll(StudentLoginResponsePojo.class);
        new Gson().fromJson("{\"user_id\":\"999\",\"first_name\":\"old\"}", StudentLoginResponsePojo.class).save();
        // Picasso's content provider is set up because the activity is built directly here and
        // loads images while it starts.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.buildActivity(HomeScreenActivity.class, intent).setup();

        waitFor(() -> StudentLoginResponsePojo.count(StudentLoginResponsePojo.class) == 2);
        // After the refresh, the first stored student is the first one from the reply.
        assertEquals("maya", StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class).get(0).getFirst_name());
    }

    @Test
    public void userCheckErrorsShowTheServersTextOrSendToLogin() {
        Intent intent = login("parent@school.example", "parent123");
        // An email the server does not know makes the user check fail, and its error text is shown
        // as the toast.
        prefs().edit().putString("email_id", "nobody@school.example").commit();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.buildActivity(HomeScreenActivity.class, intent).setup();
        waitFor(() -> "No account has this email".equals(ShadowToast.getTextOfLatestToast()));

        // With this token the check fails the other way: the stored token is cleared and the login
        // screen is opened.
        prefs().edit().putString("accessToken", "ended").commit();
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, intent).setup().get();
        waitFor(() -> "Your session has ended, please login again".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(prefs().getString("accessToken", null));
        assertEquals(MainActivity.class.getName(), nextStarted(home));
    }

    @Test
    public void signOutEndsTheSessionAndOpensLogin() {
        HomeScreenActivity home = openHome("parent@school.example", "parent123").get();
        choose(home, "Sign out");
        // Sign-out finishes the activity only once it completes, so the test waits for finishing
        // before checking the cleared token and the login screen.
        waitFor(home::isFinishing);
        assertNull(prefs().getString("accessToken", null));
        assertEquals(MainActivity.class.getName(), nextStarted(home));
    }

    @Test
    public void notificationTypeOpensItsScreenFirst() {
        Intent intent = login("parent@school.example", "parent123");
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Each type string is tried in a fresh activity. The cases show that matching ignores
        // surrounding spaces and letter case, and that an unknown type falls back to Home.
        Object[][] types = {{" Message ", NotificationFragment.class, "Messages"}, {"LINK", LinksFragment.class, "Links"},
                {"document", DocumentsFragment.class, "Documents"}, {"Video", VideosFragment.class, "Videos"},
                {"party", HomeFragment.class, "Home"}};
        for (Object[] type : types) {
            // Copying the login intent keeps the base intent free of the type extra between
            // iterations.
            HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class,
                    new Intent(intent).putExtra("type", (String) type[0])).setup().get();
            assertEquals(type[1], shownFragment(home));
            assertEquals(type[2], title(home));
        }
    }
}
