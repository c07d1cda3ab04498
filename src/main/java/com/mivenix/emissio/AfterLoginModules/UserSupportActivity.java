/*
 * Shows a support form that collects a name, email, mobile number, issue title, an optional
 * description and at most one image, then sends them with device details as a multipart upload
 * through a background upload service. onCreate wires the views that getRef loads. When a stored
 * login record exists, it fills and locks the name field and posts a details request whose answer
 * fills and locks email and phone. Submit validates the fields in a fixed order before
 * callMultipartSupport runs, and the picked image reaches that upload through image_uris, which
 * onActivityResult sets.
 */
package com.mivenix.emissio.AfterLoginModules;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.gun0912.tedpicker.Config;
import com.gun0912.tedpicker.ImagePickerActivity;
import com.mivenix.emissio.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.emissio.AfterLoginModules.Pojos.UserDetailsDataResponsePojo;
import com.mivenix.emissio.AfterLoginModules.Pojos.UserDetailsPojo;
import com.mivenix.emissio.R;
import com.mivenix.emissio.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSupportActivity extends AppCompatActivity {

    private ImageButton ib_attachment;
    private EditText et_mobile;
    private EditText et_issues;
    private EditText et_student_name;
    private EditText et_email;
    private EditText et_description;
    private Button btn_submit;
    /**
     * Request code for the picker launched in getImages; onActivityResult accepts a result only
     * when this code comes back with RESULT_OK.
     */
    private static final int INTENT_REQUEST_GET_IMAGES = 7;
    /**
     * URIs from the picker; callMultipartSupport reads it at submit time. Each successful pick
     * replaces the whole list with the picker's list.
     */
    private ArrayList<Uri> image_uris = new ArrayList<Uri>();
    private String api_token;
    private ProgressDialog pd;
    /**
     * Stored login records loaded in getRef; only the first entry is used, for the name and the
     * user id sent to the details request.
     */
    private ArrayList<StudentLoginResponsePojo> studentLoginResponsePojoArrayList;
    /**
     * Error text shared by the details request's error path. It is only assigned for no-connection
     * and timeout errors, so a value from an earlier failure stays set.
     */
    private String message;
    private Singleton singleton;
    /**
     * Filled from the telephony service in getRef only when phone-state permission is already
     * granted; callMultipartSupport falls back to the secure Android id when it is still null.
     */
    private String device_uid;
    private SharedPreferences sharedPreferences;
    /**
     * The upload service holds its delegate weakly; this keeps it until the upload answers.
     */
    private UploadStatusDelegate uploadStatusDelegate;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        // Runs first because the listeners and the prefill check below read the views, the login
        // list and the token that getRef assigns.
        getRef();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On API 23 and up, checkReadPhoneState shows the permission prompt when the permission is
        // missing. getRef has already run by then, so a grant made here does not fill device_uid
        // during this activity instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkReadPhoneState()) {
                // TODO: Consider calling
                //    ActivityCompat#requestPermissions
                // here to request the missing permissions, and then overriding
                //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
                //                                          int[] grantResults)
                // to handle the case where the user grants the permission.
                ActivityCompat.checkSelfPermission(UserSupportActivity.this, Manifest.permission.READ_PHONE_STATE);
            }
        }
        ib_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The && short-circuits: if storage is denied, only the storage prompt appears
                    // on this tap and the camera check waits for a later tap. The picker opens
                    // only once both are granted.
                    if (checkStorage() && checkCamera()) {
                        getImages();
                    }
                } else {
                    getImages();
                }


            }
        });
        // Prefill happens only when the intent does not carry login=true and a stored record with
        // a first name exists. The name is then shown read-only, and the details request is sent
        // with that record's user id.
        if (getIntent() != null && !getIntent().getBooleanExtra("login", false) && studentLoginResponsePojoArrayList != null && studentLoginResponsePojoArrayList.size() != 0 && studentLoginResponsePojoArrayList.get(0).getFirst_name() != null) {
            et_student_name.setText(studentLoginResponsePojoArrayList.get(0).getFirst_name());
            et_student_name.setFocusable(false);
            callSelectedChildDetailsApi(UserSupportActivity.this, studentLoginResponsePojoArrayList.get(0).getUser_id());
        }
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (name, empty email, email format, mobile, issue). Only the
                // first failure is shown and focused, and the description is never required.
                if (et_student_name.getText().toString().trim().equals("")) {
                    Toasty.error(UserSupportActivity.this, getString(R.string.please_enter_first_name), Toast.LENGTH_SHORT).show();
                    et_student_name.requestFocus();
                } else if (et_email.getText().toString().trim().equals("")) {
                    Toasty.error(UserSupportActivity.this, getString(R.string.no_email_validation_message), Toast.LENGTH_SHORT).show();
                    et_email.requestFocus();
                } else if (!isValidEmail(et_email.getText().toString().trim())) {
                    Toasty.error(UserSupportActivity.this, getString(R.string.email_validation_message), Toast.LENGTH_SHORT).show();
                    et_email.requestFocus();
                } else if (et_mobile.getText().toString().trim().equals("")) {
                    Toasty.error(UserSupportActivity.this, getString(R.string.no_mobile_validation_message), Toast.LENGTH_SHORT).show();
                    et_mobile.requestFocus();
                } else if (et_issues.getText().toString().trim().equals("")) {
                    Toasty.error(UserSupportActivity.this, getString(R.string.please_specify_your_issue), Toast.LENGTH_SHORT).show();
                    et_issues.requestFocus();
                } else {
                    callMultipartSupport();
                }

            }
        });
    }

    private void getRef() {
        // One non-cancelable spinner dialog is reused by every upload callback; it is shown on
        // progress and dismissed on error or completion.
        pd = new ProgressDialog(UserSupportActivity.this, R.style.MyTheme);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        studentLoginResponsePojoArrayList = (ArrayList<StudentLoginResponsePojo>) StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class);
        sharedPreferences = getSharedPreferences("LOGIN_PREFS_DEMO_2", MODE_PRIVATE);
        // The token is null when no access token was stored; the upload skips the Authorization
        // header in that case.
        api_token = sharedPreferences.getString("accessToken", null);
        singleton = Singleton.getInstance();
        et_student_name = findViewById(R.id.et_name_support);
        et_email = findViewById(R.id.et_email_support);
        et_mobile = findViewById(R.id.et_mobile_support);
        et_issues = findViewById(R.id.et_issues_support);
        et_description = findViewById(R.id.et_description_support);
        ib_attachment = findViewById(R.id.ib_attachment_support);
        btn_submit = findViewById(R.id.btn_submit_support);
        // Any exception while reading the device id is caught and shown as a phone-permissions
        // info toast. device_uid then stays null, and the upload falls back to the secure id.
        try {
            TelephonyManager tManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(UserSupportActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                device_uid = tManager.getDeviceId();
            }
        } catch (Exception e) {
            Toasty.info(UserSupportActivity.this, getString(R.string.phone_permissions), Toast.LENGTH_SHORT).show();
        }
    }

    private void callMultipartSupport() {
        // A fresh random id names this upload to the upload service, so repeated submits never
        // share an id.
        final String uploadId = UUID.randomUUID().toString();
        try {
            MultipartUploadRequest multipartRequest = new MultipartUploadRequest(UserSupportActivity.this, uploadId, "https://api.support-app.example/user/support/mail");
            // Adds each picked image under the field name "image". The File built from the URI
            // string only supplies the lower-cased file name, while the URI path is the file that
            // is sent. A file that throws is logged and skipped, and the rest of the form is still
            // sent.
            for (int i = 0; i < image_uris.size(); i++) {
                try {
                    File f = new File(image_uris.get(i).toString());
                    multipartRequest.addFileToUpload(image_uris.get(i).getPath(), "image", f.getName().toLowerCase());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            multipartRequest.addParameter("instance_name", getApplicationName(UserSupportActivity.this));
            multipartRequest.addParameter("model_number", getDeviceName());
            multipartRequest.addParameter("device_type", "android");
            // If the telephony id was not available, the secure Android id is used instead. The
            // device_uuid field is sent only when one of the two is non-null.
            if (device_uid == null) {
                device_uid = Settings.Secure.getString(UserSupportActivity.this.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            if (device_uid != null) {
                multipartRequest.addParameter("device_uuid", device_uid);
            }

            // Clears the system notification automatically once the upload is cancelled, fails or
            // finishes.
            UploadNotificationConfig config = new UploadNotificationConfig();
            config.getCancelled().autoClear = true;
            config.getError().autoClear = true;
            config.getCompleted().autoClear = true;
            multipartRequest.setNotificationConfig(config);
            multipartRequest.setUtf8Charset();
            multipartRequest.addParameter("student_name", et_student_name.getText().toString());
            multipartRequest.addParameter("email_id", et_email.getText().toString());
            multipartRequest.addParameter("mobile_number", et_mobile.getText().toString());
            multipartRequest.addParameter("title", et_issues.getText().toString());
            multipartRequest.addParameter("desc", et_description.getText().toString());
            multipartRequest.addHeader("Client-id", "1");
            multipartRequest.addHeader("Content-Type", "application/json");
            if (api_token != null) {
                multipartRequest.addHeader("Authorization", api_token);
            }
            // The delegate is stored in a field while it is registered, so it stays referenced
            // until the service reports back.
            multipartRequest.setDelegate(uploadStatusDelegate = new UploadStatusDelegate() {

                @Override
                public void onProgress(Context context, UploadInfo uploadInfo) {
                    // Called for each progress update, so the spinner is shown while bytes are
                    // being sent.
                    pd.show();
                }

                @Override
                public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                    if (exception != null) {
                        exception.printStackTrace();
                    }
                    pd.dismiss();
                    // A null server response means the request never got an answer, so the network
                    // message is shown. Otherwise the server answered with a failure and the
                    // server message is shown.
                    Toasty.error(UserSupportActivity.this, getString(serverResponse == null ? R.string.network_error_message : R.string.server_error_message), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                    // Clears the form before dismissing the spinner, whatever the server body
                    // says.
                    et_mobile.setText("");
                    et_student_name.setText("");
                    et_description.setText("");
                    et_issues.setText("");
                    et_email.setText("");
                    pd.dismiss();
                    if (serverResponse != null) {
                        System.out.println("Server response is " + serverResponse.getBodyAsString());
                        try {
                            // On a response, a thank-you toast is shown and the screen closes.
                            // Only if that throws does the catch read an "error" string from the
                            // JSON body and show it instead.
                            Toasty.success(UserSupportActivity.this, "Thanks for contacting us! We will get back to you shortly.", Toast.LENGTH_LONG).show();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                JSONObject jsonObject = new JSONObject(serverResponse.getBodyAsString());
                                String error = jsonObject.getString("error");
                                Toasty.error(UserSupportActivity.this, error, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(Context context, UploadInfo uploadInfo) {

                }
            });
            // Hands the request to the upload service, which then reports through the delegate
            // above. A malformed URL is only logged, so nothing is sent and the user gets no
            // message.
            multipartRequest.startUpload();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void getImages() {
        Config config = new Config();
        // Minimum and limit are both 1, so the picker returns one image at most. The config is set
        // statically on the picker class, so it must be in place before the intent starts.
        config.setSelectionMin(1);
        config.setSelectionLimit(1);
        ImagePickerActivity.setConfig(config);
        Intent intent = new Intent(UserSupportActivity.this, ImagePickerActivity.class);
        startActivityForResult(intent, INTENT_REQUEST_GET_IMAGES);
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label is not a string resource, so the inline label text is
        // used. Otherwise the localized resource string is returned.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive. With manufacturer "abc" and model "Z5", the model
        // does not start with "abc", so the result is "Abc Z5"; with model "abc Z5", only the
        // model is used and the result is again "Abc Z5".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private static String capitalize(String str) {
        // Returns null or empty input unchanged so toCharArray is never called on null.
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            // Only letters consume the pending capital, so leading digits keep it: "4g phone"
            // becomes "4G Phone". A whitespace character arms the next letter again.
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    private boolean checkReadPhoneState() {
        // On API 23 and up, a missing permission fires the system prompt with request code 1 and
        // returns false at once. The user's answer is not awaited, so the action must be triggered
        // again after granting.
        if (Build.VERSION.SDK_INT >= 23) {
            if (UserSupportActivity.this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(VolleyLog.TAG, "Permission is granted");
                return true;
            } else {
                Log.v(VolleyLog.TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(UserSupportActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(VolleyLog.TAG, "Permission is granted");
            return true;
        }
    }

    private boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            // Requires the whole text to match the platform email pattern, not just a part of it.
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_REQUEST_GET_IMAGES && resultCode == Activity.RESULT_OK) {
            // Clears the old selection, then replaces it with the picker's list. A result whose
            // list is missing or empty leaves the attachment button's image unchanged.
            image_uris.clear();
            image_uris = data.getParcelableArrayListExtra("image_uris");
            if (image_uris != null && image_uris.size() != 0) {
                // Shows the first picked image inside the attachment button, cropped to fill, on a
                // white background.
                ib_attachment.setImageURI(image_uris.get(0));
                ib_attachment.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ib_attachment.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        }
    }

    /**
     * selectedUserId is posted as selected_user_id. The returned email and phone of the first
     * record fill and lock their fields.
     */
    private void callSelectedChildDetailsApi(Context context, String selectedUserId) {
        // The dialog is non-cancelable, so the user stays blocked until a response, parse or error
        // path dismisses it.
        final ProgressDialog pDialog = new ProgressDialog(context, R.style.MyTheme);
        pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pDialog.setCancelable(false);
        pDialog.show();
        Map<String, String> params = new HashMap<>();
        // The body is a JSON object with one key; a null id is put into the map as is.
        params.put("selected_user_id", selectedUserId);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://api.support-app.example/api/user/details/selected", new JSONObject(params),

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The success listener only logs and dismisses. The fields are filled in
                        // parseNetworkResponse below.
                        if (response != null) {
                            Log.d("user details", response.toString());
                        }
                        pDialog.dismiss();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Only no-connection and timeout errors set a message here; other errors rely on
                // the server message toasted in parseNetworkError.
                if (error instanceof NoConnectionError) {
                    message = getString(R.string.network_error_message);
                } else if (error instanceof TimeoutError) {
                    message = getString(R.string.network_error_message);
                }
                pDialog.dismiss();
                // The toast is posted to the UI thread and shown only for non-blank text, so a
                // blank message produces no toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        if (message != null && !message.trim().equals("")) {
                            Toasty.error(UserSupportActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(final NetworkResponse response) {
                if (response != null) {
                    // parseNetworkResponse runs on a Volley worker thread, not on the UI thread.
                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response.toString() + " and data is " + response.data.toString());
                    pDialog.dismiss();
                    String jsonString = "";
                    try {
                        jsonString = new String(response.data, "UTF-8");
                        System.out.println("Response from parse Network response is " + jsonString);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only status 200 fills the form. The body is parsed again inside the runnable
                    // because the views may only be changed on the UI thread.
                    if (response.statusCode == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final String json = new String(response.data, "UTF-8");
                                    Gson gson = new Gson();
                                    UserDetailsPojo userDetailsPojo = gson.fromJson(json, UserDetailsPojo.class);
                                    // Takes the first record of the returned list. Email and phone
                                    // are filled and locked independently, so a null email still
                                    // lets the phone be filled.
                                    if (userDetailsPojo != null && userDetailsPojo.getUserDetailsDataResponsePojoArrayList().size() != 0) {
                                        UserDetailsDataResponsePojo userDetailsDataResponsePojo = userDetailsPojo.getUserDetailsDataResponsePojoArrayList().get(0);
                                        if (userDetailsDataResponsePojo.getEmail() != null) {
                                            et_email.setText(userDetailsPojo.getUserDetailsDataResponsePojoArrayList().get(0).getEmail());
                                            et_email.setFocusable(false);
                                        }
                                        if (userDetailsDataResponsePojo.getPhone_number() != null) {
                                            et_mobile.setText(userDetailsPojo.getUserDetailsDataResponsePojoArrayList().get(0).getPhone_number());
                                            et_mobile.setFocusable(false);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                // Returning the base result still lets Volley deliver the parsed JSON to
                // onResponse, which dismisses the dialog once more.
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                pDialog.dismiss();
                // Only failures that carry a response body are read. The body must be JSON with a
                // "message" string for the toast to appear; otherwise the JSON error is logged and
                // nothing is shown.
                if (volleyError.networkResponse != null) {
                    NetworkResponse networkResponse = volleyError.networkResponse;
                    String jsonString = "";
                    try {
                        jsonString = new String(networkResponse.data, "UTF-8");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Network response is " + networkResponse.statusCode + jsonString);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(jsonString);
                        final String errorString = jsonObject.getString("message");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(UserSupportActivity.this, errorString,Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                // Returning the base error passes it on to onErrorResponse above, so a failure can
                // produce two toasts.
                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headersSys = new HashMap<String, String>();
                headersSys.put("Content-Type", "application/json; charset=utf-8");
                // The stored token is sent as the Authorization value as it is, and may be null
                // when none was saved.
                headersSys.put("Authorization", api_token);
                headersSys.put("Client-Id", "1");
                return headersSys;
            }
        };

        // Adding request to volley request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag given with the request is passed to the shared queue held by the singleton.
        singleton.addToRequestQueue(jsonObjReq, "User details api calling inside support");
    }

    // checks for permission to access phone’s camera.
    private boolean checkCamera() {
        // Same flow as the phone-state check: it prompts with request code 1 and returns false
        // until the user has granted the permission.
        if (Build.VERSION.SDK_INT >= 23) {
            if (UserSupportActivity.this.checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("ContentValues", "Permission is granted");
                return true;
            } else {
                Log.v("ContentValues", "Permission is revoked");
                ActivityCompat.requestPermissions(UserSupportActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("ContentValues", "Permission is granted");
            return true;
        }
    }

    // checks for permission to write on phone’s external storage.
    private boolean checkStorage() {
        // Same flow for external storage. It runs before the camera check on each attachment tap,
        // so storage is always requested first.
        if (Build.VERSION.SDK_INT >= 23) {
            if (UserSupportActivity.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("ContentValues", "Permission is granted");
                return true;
            } else {
                Log.v("ContentValues", "Permission is revoked");
                ActivityCompat.requestPermissions(UserSupportActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("ContentValues", "Permission is granted");
            return true;
        }
    }

}
