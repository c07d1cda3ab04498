/*
 * Covers the support request form, UserSupportActivity, opened either from the login screen or
 * after sign-in. The open helper picks between these by adding the login flag to the intent. With
 * the flag the fields start blank and editable; without it they are filled from the stored student
 * and locked. Submitting hands the form to the upload service, which runUpload drives, and the
 * result is read from the JSON files under the stub output directory or from the toast. One test
 * swaps the upload service's static HTTP stack and restores it in finally, because that field is
 * shared by every test in the run.
 */
package com.mivenix.emissio;

import static com.mivenix.emissio.TestSupport.grantPhoneState;
import static com.mivenix.emissio.TestSupport.login;
import static com.mivenix.emissio.TestSupport.pick;
import static com.mivenix.emissio.TestSupport.runUpload;
import static com.mivenix.emissio.TestSupport.tap;
import static com.mivenix.emissio.TestSupport.type;
import static com.mivenix.emissio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivenix.emissio.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.emissio.AfterLoginModules.UserSupportActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.http.HttpStack;

// the attachment preview decodes the picked file, which takes the host's native graphics
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * Builds and starts the form. The login extra is added only when fromLogin is true, so a
     * missing extra means the signed-in path.
     */
    private static UserSupportActivity open(boolean fromLogin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSupportActivity.class);
        return Robolectric.buildActivity(UserSupportActivity.class, fromLogin ? intent.putExtra("login", true) : intent).setup().get();
    }

    private static EditText field(UserSupportActivity support, int id) {
        return support.findViewById(id);
    }

    @Test
    public void submittedFormReachesTheServerWithItsAttachment() throws Exception {
        grantPhoneState();
        // Camera and storage are granted before the attachment step along with phone state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserSupportActivity support = open(true);
        type(support, R.id.et_name_support, "Maya Lee");
        type(support, R.id.et_email_support, "anna@home.example");
        type(support, R.id.et_mobile_support, "5550199");
        type(support, R.id.et_issues_support, "Cannot see photos");
        type(support, R.id.et_description_support, "The album stays empty");
        tap(support, R.id.ib_attachment_support);
        pick(support, 1);
        tap(support, R.id.btn_submit_support);
        runUpload();

        waitFor(support::isFinishing);
        assertEquals("Thanks for contacting us! We will get back to you shortly.", ShadowToast.getTextOfLatestToast());
        // Earlier runs leave their JSON files in the same directory, so the newest by modification
        // time is taken as this run's request.
        File[] tickets = new File("target/stub/tickets").listFiles((dir, name) -> name.endsWith(".json"));
        File newest = tickets[0];
        for (File ticket : tickets) {
            if (ticket.lastModified() > newest.lastModified()) {
                newest = ticket;
            }
        }
        JsonObject ticket = JsonParser.parseString(Files.readString(newest.toPath())).getAsJsonObject();
        // All the fields are joined with a bar and compared in one check. The last two are fixed
        // values the form adds itself, not anything typed.
        assertEquals("Maya Lee|anna@home.example|5550199|Cannot see photos|The album stays empty|Emissio|android",
                String.join("|", ticket.get("student_name").getAsString(), ticket.get("email_id").getAsString(),
                        ticket.get("mobile_number").getAsString(), ticket.get("title").getAsString(),
                        ticket.get("desc").getAsString(), ticket.get("instance_name").getAsString(),
                        ticket.get("device_type").getAsString()));
        // The image field names the attachment saved beside the JSON, and a non-empty file shows
        // the picked bytes arrived.
        assertTrue(new File("target/stub/tickets", ticket.get("image").getAsString()).length() > 0);
    }

    @Test
    public void aFailedUploadIsReportedAndTheFormStays() {
        UserSupportActivity support = open(true);
        type(support, R.id.et_name_support, "Maya Lee");
        type(support, R.id.et_email_support, "anna@home.example");
        type(support, R.id.et_mobile_support, "5550199");
        type(support, R.id.et_issues_support, "Cannot see photos");
        // No description is typed, yet the form still submits, so the description is not a
        // required field.
        tap(support, R.id.btn_submit_support);
        HttpStack network = UploadService.HTTP_STACK;
        // The static HTTP stack is replaced with one that throws on every request. The original is
        // put back in finally so later tests are unaffected even if the wait fails.
        UploadService.HTTP_STACK = (method, url) -> {
            throw new IOException("no network");
        };
        try {
            runUpload();
            waitFor(() -> "No network connection, please try again".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            UploadService.HTTP_STACK = network;
        }
        assertFalse(support.isFinishing());
    }

    @Test
    public void validationStopsAtTheFirstMissingFieldInOrder() {
        UserSupportActivity support = open(true);
        // steps and fields are parallel arrays. For each step, the value is typed into the paired
        // field, submit is tapped and the listed message is expected. A field of 0 means nothing
        // is typed, and the email field is used twice: first with an address missing its domain,
        // then with a valid one.
        String[][] steps = {{"", "Please enter the student's name"}, {"Maya", "Please enter your email"},
                {"maya@", "Please enter a valid email"}, {"maya@school.example", "Please enter your mobile number"},
                {"5550201", "Please specify your issue"}};
        int[] fields = {0, R.id.et_name_support, R.id.et_email_support, R.id.et_email_support, R.id.et_mobile_support};
        for (int i = 0; i < steps.length; i++) {
            if (fields[i] != 0) {
                type(support, fields[i], steps[i][0]);
            }
            tap(support, R.id.btn_submit_support);
            assertEquals(steps[i][1], ShadowToast.getTextOfLatestToast());
        }
        // No step got past validation, so the upload service was never started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void afterLoginTheFirstStudentAndTheirDetailsAreFilledAndLocked() {
        login("parent@school.example", "parent123");
        UserSupportActivity support = open(false);
        // After sign-in, the name is the first stored student's and the field cannot take focus.
        assertEquals("maya", field(support, R.id.et_name_support).getText().toString());
        assertFalse(field(support, R.id.et_name_support).isFocusable());
        // Email and mobile arrive later than the name, so the test waits for the mobile number
        // before checking both.
        waitFor(() -> field(support, R.id.et_mobile_support).getText().length() > 0);
        assertEquals("maya@school.example", field(support, R.id.et_email_support).getText().toString());
        assertEquals("5550201", field(support, R.id.et_mobile_support).getText().toString());
        assertFalse(field(support, R.id.et_email_support).isFocusable() || field(support, R.id.et_mobile_support).isFocusable());

        // Opened from login, the same form ignores the stored student and leaves the name blank
        // and editable.
        UserSupportActivity fromLogin = open(true);
        assertEquals("", field(fromLogin, R.id.et_name_support).getText().toString());
        assertTrue(field(fromLogin, R.id.et_name_support).isFocusable());
    }

    @Test
    public void anUnknownStudentShowsTheServersMessageAndLeavesTheFieldsOpen() {
        login("parent@school.example", "parent123");
        StudentLoginResponsePojo.deleteAll(StudentLoginResponsePojo.class);
        // A student id the server does not recognise makes the lookup fail. The server's message
        // is shown, and the email field stays empty and editable.
        new Gson().fromJson("{\"user_id\":\"999\",\"first_name\":\"old\"}", StudentLoginResponsePojo.class).save();
        UserSupportActivity support = open(false);
        waitFor(() -> "No such user".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(field(support, R.id.et_email_support).isFocusable());
        assertEquals("", field(support, R.id.et_email_support).getText().toString());
    }

    @Test
    public void deviceNameCapitalisesWordsAndNamesTheMakerOnce() {
        // When the model begins with the maker, only the model is returned, so 'acme x1 3d'
        // becomes 'Acme X1 3D' with no second maker. When it does not, the capitalised maker is
        // put in front and the model keeps its own text, so 'Z5 pro' stays lower-case in 'pro'.
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("acme x1 3d");
        assertEquals("Acme X1 3D", UserSupportActivity.getDeviceName());
        ShadowBuild.setModel("Z5 pro");
        assertEquals("Acme Z5 pro", UserSupportActivity.getDeviceName());
    }
}
