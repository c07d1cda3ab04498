/*
 * Exercises the login screen, MainActivity, from entry through to the stored session. The success
 * tests go through the login helper and then read back what was persisted: the preferences file
 * and the stored student rows. The other tests build the activity directly, fill its fields and
 * submit through the button, the keyboard's done action or a hardware Enter key. They then check
 * the toast, the dialogs shown, the permission request and whether the activity finished.
 * grantPhoneState is called first wherever a login is expected to go through, since without that
 * permission the screen asks for it instead of sending.
 */
package com.mivenix.emissio;

import static com.mivenix.emissio.TestSupport.grantPhoneState;
import static com.mivenix.emissio.TestSupport.login;
import static com.mivenix.emissio.TestSupport.tap;
import static com.mivenix.emissio.TestSupport.type;
import static com.mivenix.emissio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mivenix.emissio.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.emissio.AfterLoginModules.UserSupportActivity;
import com.mivenix.emissio.Registration.ForgotPasswordActivity;
import com.mivenix.emissio.Registration.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Same preferences file the app keeps its session in. An absent accessToken is how these tests
     * tell that no login was stored.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN_PREFS_DEMO_2", 0);
    }

    @Test
    public void loginStoresTheProfileAndStudentsAndOpensHome() {
        login("parent@school.example", "parent123");

        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
        // Only checks that a non-trivial token was stored, not what its value is.
        assertTrue(prefs().getString("accessToken", "").length() > 10);
        assertEquals("anna", prefs().getString("first_name", null));
        assertEquals("4", prefs().getString("role_id", null));
        assertEquals("101", prefs().getString("user_id", null));
        assertEquals("c101", prefs().getString("cms_user_id", null));
        List<String> students = new ArrayList<>();
        // Students are stored in the order the server listed them, and each is read back as its
        // user id plus first name.
        for (StudentLoginResponsePojo student : StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class)) {
            students.add(student.getUser_id() + " " + student.getFirst_name());
        }
        assertEquals(List.of("201 maya", "202 leo"), students);
    }

    @Test
    public void aMobileNumberLogsInLikeAnEmail() {
        // A mobile number in the login field signs in to the same account, and the account's email
        // is still stored from the reply.
        login("5550101", "parent123");
        assertEquals("parent@school.example", prefs().getString("email_id", null));
    }

    @Test
    public void validationStopsAtTheFirstFaultInOrder() {
        // Each tap fills in one more field: first an empty identifier, then an empty password,
        // then an identifier that is not an email. Three toasts in total show that each tap
        // reported just one fault.
        grantPhoneState();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.btn_login);
        assertEquals("Please enter your email or mobile number", ShadowToast.getTextOfLatestToast());
        type(main, R.id.et_login_email_or_number, "parent");
        tap(main, R.id.btn_login);
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        type(main, R.id.et_login_password, "parent123");
        tap(main, R.id.btn_login);
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStoresNothing() {
        grantPhoneState();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.et_login_email_or_number, "parent@school.example");
        type(main, R.id.et_login_password, "wrong");
        ((EditText) main.findViewById(R.id.et_login_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);

        // Here the password is submitted through the keyboard's done action rather than the
        // button. The server's error text is shown, nothing is stored and the screen stays open.
        waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(prefs().getString("accessToken", null));
        assertFalse(main.isFinishing());
    }

    @Test
    public void aHardwareEnterKeySendsOneLogin() {
        grantPhoneState();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.et_login_email_or_number, "parent@school.example");
        type(main, R.id.et_login_password, "parent123");
        EditText password = main.findViewById(R.id.et_login_password);
        // Both the down and the up event are dispatched. A single shown dialog across the pair
        // shows the key started one login, not one per event.
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        assertEquals(1, ShadowDialog.getShownDialogs().size());
        waitFor(main::isFinishing);
    }

    @Test
    public void theDeviceTokenComesFromPrefsElseFromThePushService() {
        login("parent@school.example", "parent123");
        // With no token stored yet, the push service's token is the one written to the
        // preferences.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs().getString("tokenToServer", null));

        // A token already stored before the next login is kept rather than replaced.
        prefs().edit().putString("tokenToServer", "kept-token").commit();
        login("parent@school.example", "parent123");
        assertEquals("kept-token", prefs().getString("tokenToServer", null));
    }

    @Test
    public void withoutPhoneStateThePermissionIsAskedAndNothingIsSent() {
        // No phone-state grant is given here, so submitting asks for READ_PHONE_STATE. The null
        // checks below show that neither a token nor a toast follows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.et_login_email_or_number, "parent@school.example");
        type(main, R.id.et_login_password, "parent123");
        tap(main, R.id.btn_login);

        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        waitFor(() -> true);
        assertNull(prefs().getString("accessToken", null));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void linksOpenForgotPasswordAndSupport() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.tv_forgot_password);
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main, R.id.tv_support);
        Intent support = shadowOf(main).getNextStartedActivity();
        assertEquals(UserSupportActivity.class.getName(), support.getComponent().getClassName());
        // Support opened from the login screen carries login=true, which makes the support form
        // start with blank, editable fields.
        assertTrue(support.getBooleanExtra("login", false));
    }
}
