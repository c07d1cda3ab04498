/*
 * Shows the login screen and signs a user in with an email or mobile number and a password. On API
 * 23 and up it first makes sure the phone-state permission is granted, reads the device id, and
 * makes sure a push token exists before it posts the credentials through the shared Volley queue.
 * Pressing Enter or Done in the password field and tapping the login button run the same steps. A
 * successful response is parsed with Gson on Volley's worker thread: user fields go into the
 * preferences editor, student records are replaced in local storage, and the UI thread then closes
 * this activity and opens the home screen. mActivity is set in onAttach and must be set before
 * onCreateView, which reads preferences through it.
 */
package com.mivenix.emissio.Registration.Fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.mivenix.emissio.AfterLoginModules.HomeScreenActivity;
import com.mivenix.emissio.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.emissio.AfterLoginModules.UserSupportActivity;
import com.mivenix.emissio.R;
import com.mivenix.emissio.Registration.ForgotPasswordActivity;
import com.mivenix.emissio.Registration.Pojos.LoginDataResponsePojo;
import com.mivenix.emissio.Registration.Pojos.LoginPojo;
import com.mivenix.emissio.Utils.Constants;
import com.mivenix.emissio.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {

    /**
     * Host activity, set by onAttachToContext; used for preferences, system services, toasts,
     * dialogs and runOnUiThread.
     */
    private Activity mActivity;
    private Button btn_login;

    private Singleton singleton;
    private EditText et_login_email_or_number, et_password;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Replaced by each student parsed from a successful login before that student is saved; the
     * instance created in onCreateView is never saved.
     */
    private StudentLoginResponsePojo studentLoginResponsePojo;

    /**
     * uuid gets the telephony device id before each login attempt; callLoginApi swaps a null value
     * for ANDROID_ID.
     */
    private String user_id = "", password = "", uuid = "";
    /**
     * Reset to false in onCreateView; once a permission check succeeds it stays true for the rest
     * of this view's life.
     */
    private boolean flagpermission_phone;

    private TextView tv_forgot_password, tv_support;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_login_screen, null);
        tv_support =  view.findViewById(R.id.tv_support);

        flagpermission_phone = false;
        singleton = Singleton.getInstance();

        et_login_email_or_number = view.findViewById(R.id.et_login_email_or_number);
        et_password = view.findViewById(R.id.et_login_password);

        studentLoginResponsePojo = new StudentLoginResponsePojo();
        btn_login = view.findViewById(R.id.btn_login);
        // This preferences file holds the theme colour, the stored push token under tokenToServer
        // and the user fields written after a successful login.
        sharedPreferences = mActivity.getSharedPreferences("LOGIN_PREFS_DEMO_2", Context.MODE_PRIVATE);

        tv_forgot_password =  view.findViewById(R.id.tv_forgot_password);
        // The fallback colour is used when no primary_color is stored; Color.parseColor throws
        // IllegalArgumentException if a stored value is not a valid colour string.
        String color_primary = sharedPreferences.getString("primary_color", "#31498F");
        tv_forgot_password.setTextColor(Color.parseColor(color_primary));
        tv_support.setTextColor(Color.parseColor(color_primary));

        tv_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivity, UserSupportActivity.class);
                // The support screen receives a boolean extra named login set to true.
                i.putExtra("login", true);
                startActivity(i);
            }
        });

        tv_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivity, ForgotPasswordActivity.class);
                startActivity(i);
            }
        });

        // One editor is created here and shared with parseNetworkResponse, which fills it and
        // commits it.
        editor = sharedPreferences.edit();
        // On API 23 and up, checkReadPhoneState also asks for the permission when it is missing,
        // so the system dialog can appear as soon as the screen is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isread_phone_granted = checkReadPhoneState();
            if (!isread_phone_granted) {
                ContextCompat.checkSelfPermission(mActivity,
                        Manifest.permission.READ_PHONE_STATE);
            } else {
                flagpermission_phone = true;
            }

        }
        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Fetch token from preferences
                Constants.GCM_REG_ID = sharedPreferences.getString("tokenToServer", null);
                // Becomes false only when reading the device id throws, which stops the login for
                // this key press.
                boolean flagvalidation = true;
                boolean forEnter = false;
                // Checked again on every action because the user may have granted the permission
                // after the earlier request; if it is still denied, this call asks again.
                if (checkReadPhoneState()) {
                    flagpermission_phone = true;
                }

                // Below API 23 the permission is granted at install time, so the flag is only
                // required on 23 and up.
                if ((flagpermission_phone && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {

                        // A hardware Enter key arrives with a KeyEvent, while the soft keyboard
                        // reports IME_ACTION_DONE with no event; either one starts the login.
                        if (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            forEnter = true;
                        }
                        if (forEnter || (actionId == EditorInfo.IME_ACTION_DONE)) {
                            try {
                                TelephonyManager tManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
                                if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                                }
                                // getDeviceId throws SecurityException without the permission; the
                                // catch below turns that into the phone-permission toast and skips
                                // the login.
                                uuid = tManager.getDeviceId();
                            } catch (Exception e) {
                                flagvalidation = false;
                                Toasty.info(mActivity, getString(R.string.phone_permissions), Toast.LENGTH_SHORT).show();
                            }
                            if (flagvalidation) {

                                boolean flag_validate = validate(et_login_email_or_number.getText().toString().trim(), et_password.getText().toString().trim(), mActivity);
                                if (flag_validate) {

                                    // Token order: first the value from preferences, then a fresh
                                    // Firebase token, which is stored under tokenToServer and
                                    // used; if both are null the fields are cleared and no request
                                    // is sent.
                                    if (Constants.GCM_REG_ID != null) {
                                        callLoginApi();
                                    } else {
                                        // Each getFCMToken call queries Firebase again, so this
                                        // branch can ask up to three times.
                                        if (getFCMToken()!=null){
                                            sharedPreferences.edit().putString("tokenToServer", getFCMToken()).apply();
                                            Constants.GCM_REG_ID = getFCMToken();
                                            callLoginApi();
                                        } else {
                                            et_login_email_or_number.setText("");
                                            et_password.setText("");
                                            Toasty.error(mActivity, "Sorry, something went wrong, Please re install the app").show();
                                        }
                                    }
                                }
                            }

                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // of the key still runs.
                return false;
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fetch token from preferences
                Constants.GCM_REG_ID = sharedPreferences.getString("tokenToServer", null);
                boolean flagvalidation = true;

                if (checkReadPhoneState()) {
                    flagpermission_phone = true;
                }
                // Same version gate as the editor path: the flag matters only on API 23 and up.
                if ((flagpermission_phone && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        || (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
                    try {
                        TelephonyManager tManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);

                        // Unlike the editor path, the button returns here without a message;
                        // checkReadPhoneState has already asked for the permission, so the user
                        // taps again after granting it.
                        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        uuid = tManager.getDeviceId();
                    } catch (Exception e) {
                        flagvalidation = false;
                        Toasty.info(mActivity, getString(R.string.phone_permissions), Toast.LENGTH_SHORT).show();
                    }
                    if (flagvalidation) {

                        boolean flag_validate = validate(et_login_email_or_number.getText().toString().trim(), et_password.getText().toString().trim(), mActivity);
                        if (flag_validate) {
                            if (Constants.GCM_REG_ID != null) {
                                callLoginApi();
                            } else {
                                if (getFCMToken()!=null){
                                    sharedPreferences.edit().putString("tokenToServer", getFCMToken()).apply();
                                    Constants.GCM_REG_ID = getFCMToken();
                                    callLoginApi();
                                } else {
                                    et_login_email_or_number.setText("");
                                    et_password.setText("");
                                    Toasty.error(mActivity, "Sorry, something went wrong, Please re install the app").show();
                                }
                            }
                        }
                    }
                }
            }
        });
        return view;
    }

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        // The Context overload always records the host; the Activity overload below records it
        // only under API 23, and assigning it twice stores the same object.
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        // The cast assumes the host context is an Activity; any other context throws
        // ClassCastException.
        mActivity = (Activity) context;
    }

    /**
     * Returns true below API 23. On 23 and up a denied permission triggers a request and returns
     * false straight away; the user's answer comes later, so the caller only sees it on the next
     * check.
     */
    private boolean checkReadPhoneState() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (mActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(VolleyLog.TAG, "Permission is granted");
                granted = true;
            } else {
                Log.v(VolleyLog.TAG, "Permission is revoked");

                ActivityCompat.requestPermissions(mActivity,
                        new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                granted = false;
            }
        } else {
            Log.v(VolleyLog.TAG, "Permission is granted");
            granted = true;
        }
        return granted;
    }

    /**
     * A null target returns false. Only email format passes; validate also lets a phone number
     * through, since the field takes an email or a mobile number.
     */
    private boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Callers run validate first and make sure Constants.GCM_REG_ID is non-null. The progress
     * dialog shown here is dismissed by whichever listener Volley calls.
     */
    private void callLoginApi() {

        System.out.println("Api called");

        String log_in_url = "https://api-new.app.example/user/login";
        final ProgressDialog pDialog = new ProgressDialog(mActivity);
        pDialog.setMessage("Loading...");
        pDialog.show();

        // Falls back to ANDROID_ID when getDeviceId gave no value, so device_uuid is not null.
        if (uuid == null)
            uuid = Settings.Secure.getString(mActivity.getContentResolver(),Settings.Secure.ANDROID_ID);

        Map<String, String> params = new HashMap<String, String>();
        params.put("email_id", et_login_email_or_number.getText().toString().trim());
        params.put("password", et_password.getText().toString());
        params.put("device_type", "android");
        params.put("device_uuid", uuid);
        params.put("device_token", Constants.GCM_REG_ID);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, log_in_url, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Only logs and closes the dialog; storing the user and moving to the home
                        // screen happen earlier, in parseNetworkResponse.
                        Log.d("Response on login", response.toString());
                        pDialog.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
                // Only NetworkError types fill errorMessage, so other failures such as timeouts
                // show no toast here; a 400 body's message is shown from parseNetworkError.
                String errorMessage = "";
                System.out.println("Error is login " + error.getMessage());
                if (error instanceof NetworkError) {
                    errorMessage = mActivity.getString(R.string.network_error_message);
                }
                pDialog.dismiss();
                if (!errorMessage.trim().equals("")) {
                    Toasty.error(mActivity, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Client-Id", "1");
                return headers;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // Volley calls this on its worker thread, so the toast is posted to the UI thread.
                // For a 400 body {"error":"Wrong password"}, the toast reads "Wrong password"; a
                // body with no error key throws JSONException, which is printed and shows nothing.
                if (volleyError != null && volleyError.networkResponse != null) {
                    if (volleyError.networkResponse.statusCode == 400) {
                        try {
                            String errorString = new String(volleyError.networkResponse.data, "UTF-8");
                            System.out.println(errorString);
                            String error = new JSONObject(errorString).getString("error");

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (error!=null){
                                        Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Delegating keeps the normal error flow, so onErrorResponse still runs and
                // dismisses the dialog.
                return super.parseNetworkError(volleyError);
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Runs on Volley's worker thread for a successful status, before onResponse.
                // Preferences and database writes happen here, and UI work is posted with
                // runOnUiThread.
                if (response != null) {
                    String json = null;
                    try {
                        json = new String(response.data, "UTF-8");
                        System.out.println("status code is " + response.statusCode);

                        Gson gson = new Gson();
                        LoginPojo loginPojoObj = gson.fromJson(json, LoginPojo.class);

                        if (loginPojoObj != null) {
                            // Only the first entry of the data list is used. An empty list saves
                            // nothing and does not navigate, and a null list throws inside the try
                            // and is caught below.
                            if (loginPojoObj != null && loginPojoObj.getLoginDataResponsePojo().size() != 0) {
                                // All stored student rows are deleted first, so after this login
                                // the table holds only the students in this response.
                                StudentLoginResponsePojo.deleteAll(StudentLoginResponsePojo.class);
                                LoginDataResponsePojo loginDataResponsePojo = loginPojoObj.getLoginDataResponsePojo().get(0);
                                editor.putString("accessToken", loginDataResponsePojo.getApi_token());
                                editor.putString("first_name", loginDataResponsePojo.getFirst_name());
                                editor.putString("last_name", loginDataResponsePojo.getLast_name());
                                editor.putString("middle_name", loginDataResponsePojo.getMiddle_name());
                                editor.putString("dob", loginDataResponsePojo.getDob());
                                editor.putString("mobile", loginDataResponsePojo.getMobile());
                                editor.putString("email_id", loginDataResponsePojo.getEmail());
                                // Numeric ids are turned into strings by concatenation, so a
                                // role_id of 3 is stored as "3".
                                editor.putString("role_id", "" + loginDataResponsePojo.getRole_id());
                                editor.putString("gender", loginDataResponsePojo.getGender());
                                editor.putString("user_id", "" + loginDataResponsePojo.getUser_id());
                                editor.putString("image_url", loginDataResponsePojo.getProfile_image());
                                editor.putString("group_id", "" + loginDataResponsePojo.getGroup_id());
                                editor.putString("cms_user_id", loginDataResponsePojo.getCms_user_id());

                                for (int i = 0; i < loginDataResponsePojo.getStudentLoginResponsePojoArrayList().size(); i++) {
                                    studentLoginResponsePojo = loginDataResponsePojo.getStudentLoginResponsePojoArrayList().get(i);
                                    studentLoginResponsePojo.save();
                                }
                                // commit writes synchronously on this worker thread, so every
                                // field is saved before the UI runnable that opens the home screen
                                // is posted.
                                editor.commit();
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Finishing the login activity keeps the back button from
                                        // returning to it once the home screen is open.
                                        mActivity.finish();
                                        Toasty.success(mActivity, getString(R.string.login_successfull)).show();
                                        Intent intent = new Intent(mActivity, HomeScreenActivity.class);
                                        startActivity(intent);
                                    }
                                });

                            }

                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Runs even when local parsing failed; the superclass turns the body into the
                // JSONObject passed to onResponse, or into an error if the body is not valid JSON.
                return super.parseNetworkResponse(response);
            }

        };

        // Each attempt waits up to 60000 ms, and Volley's default retry count and backoff
        // multiplier apply, so a timed-out login POST can be sent again.
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        // Caching is off, so every attempt goes to the server.
        jsonObjReq.setShouldCache(false);

        // Adding request to request queue
        singleton.addToRequestQueue(jsonObjReq, "login api calling");
    }

    /**
     * Checks run in a fixed order: empty username, empty password, then email or phone format. The
     * first failure shows its toast, focuses the field and returns false.
     */
    private boolean validate(String username, String password, Context context) {

        boolean isValid = false;

        if (username.trim().equalsIgnoreCase("")) {
            Toasty.error(context, getString(R.string.please_enter_email_or_mobile), Toast.LENGTH_SHORT).show();
            et_login_email_or_number.requestFocus();

        } else if (password.trim().equalsIgnoreCase("")) {
            Toasty.error(context, getString(R.string.please_enter_password), Toast.LENGTH_SHORT).show();
            et_password.requestFocus();
        } else if (!isValidEmail(username) && !Patterns.PHONE.matcher(username).matches()) {
            Toasty.error(context, getString(R.string.email_validation_message), Toast.LENGTH_SHORT).show();
            et_login_email_or_number.requestFocus();
        } else isValid = true;

        return isValid;
    }

    /**
     * Returns null when Firebase throws, for example when it is not initialised, or when no token
     * has been generated yet; callers treat null as "no token".
     */
    private String getFCMToken() {
        String refreshedToken = null;
        try {
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.d("Firbase id login", "Refreshed token: " + refreshedToken);
        } catch (Exception e){
            e.printStackTrace();
        }
        return refreshedToken;
    }
}
