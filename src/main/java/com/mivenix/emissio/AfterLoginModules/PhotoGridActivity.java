/*
 * An Android screen that shows one album's photos in a grid and lets users whose role id is not
 * "4" add up to five pictures to that album. onCreate calls getRef to wire the views, reads the
 * album id and name from the launching intent, then starts the first fetch; a swipe gesture
 * repeats it. The fetch POSTs the album id with Volley, parses the reply on the worker thread,
 * drops photos whose large image repeats, and posts the kept list to the grid adapter on the main
 * thread. A 403 or 406 reply clears the stored token and opens the login screen. Uploading runs
 * from the add button through two permission checks, the picker, onActivityResult and a background
 * multipart upload.
 */
package com.mivenix.emissio.AfterLoginModules;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.etiennelawlor.imagegallery.library.activities.FullScreenImageGalleryActivity;
import com.etiennelawlor.imagegallery.library.adapters.FullScreenImageGalleryAdapter;
import com.etiennelawlor.imagegallery.library.adapters.ImageGalleryAdapter;
import com.google.gson.Gson;
import com.gun0912.tedpicker.Config;
import com.gun0912.tedpicker.ImagePickerActivity;
import com.mivenix.emissio.AfterLoginModules.Adapters.ImageAdapter;
import com.mivenix.emissio.AfterLoginModules.Pojos.PhotoGridDataResponsePojo;
import com.mivenix.emissio.AfterLoginModules.Pojos.PhotoGridPojo;
import com.mivenix.emissio.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.emissio.R;
import com.mivenix.emissio.Registration.MainActivity;
import com.mivenix.emissio.Utils.Constants;
import com.mivenix.emissio.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the gallery's full-screen loader in onCreate and clears that in onDestroy;
 * both loader callbacks do nothing.
 */
public class PhotoGridActivity extends AppCompatActivity implements ImageGalleryAdapter.ImageThumbnailLoader, FullScreenImageGalleryAdapter.FullScreenImageLoader {
    private GridView gridview;
    private ArrayList<PhotoGridDataResponsePojo> photoGridDataResponsePojoArrayList;
    private ArrayList<StudentLoginResponsePojo> studentLoginResponsePojoArrayList;
    private Singleton singleton;
    private Toolbar toolbar;
    private SharedPreferences prefs;
    private String api_token;
    private SharedPreferences.Editor editor;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Replaced in onCreate from the intent extras, so "1" remains only when no intent is present.
     */
    private String id = "1";
    private String album_name = "";
    /**
     * Replaced by the list the picker returns in onActivityResult, then read by
     * callMultipartImageupload.
     */
    private ArrayList<Uri> image_uris = new ArrayList<>();
    /**
     * Request code matched in onActivityResult to tell the picker's result from any other.
     */
    private static final int INTENT_REQUEST_GET_IMAGES = 14;
    private ImageAdapter imageAdapter;
    private ImageView iv_add;
    /**
     * "4" hides the add button and "1" or "2" select the admin endpoint; null leaves the button as
     * the layout sets it.
     */
    private String role_id = "";
    /**
     * Set when the screen is opened with the "push" extra, so that leaving it with back also opens
     * the home screen.
     */
    private boolean push = false;
    // The upload service holds its delegate weakly; this keeps it until the upload answers.
    private UploadStatusDelegate uploadStatusDelegate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_grid);
        // Must run first, because prefs, iv_add, toolbar and the adapter used below are all
        // assigned there.
        getRef();
        // The stored student records are read once here and matched by user id in the parse loop.
        studentLoginResponsePojoArrayList = (ArrayList<StudentLoginResponsePojo>) StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class);
        role_id = prefs.getString("role_id", null);
        if (role_id != null) {
            if (!role_id.trim().equals("4")) {
                iv_add.setVisibility(View.VISIBLE);
            } else {
                iv_add.setVisibility(View.GONE);

            }
        }

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getBooleanExtra("push", false)) {
                push = true;
            }
            // A missing "id" extra yields 0, so "album_id" is tried next. Example: an intent
            // carrying only album_id 12 gives "0" and then "12"; with neither extra the id stays
            // "0".
            id = intent.getIntExtra("id", 0) + "";
            if (id.equals("0")) {
                id = intent.getIntExtra("album_id", 0) + "";
            }
            // May be null when the extra is absent; the title check and the upload parameter both
            // see that value.
            album_name = intent.getStringExtra("album_name");

        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        // The gallery holds this loader statically, which is why onDestroy sets it back to null.
        FullScreenImageGalleryActivity.setFullScreenImageLoader(this);
        TextView tv_title = toolbar.findViewById(R.id.tv_toolbar_title);
        // Capitalises only the first letter, so "summer trip" shows as "Summer trip"; the
        // non-blank check keeps substring from failing on an empty name.
        if (album_name != null && !album_name.trim().equals("")) {
            String str = album_name;
            str = str.substring(0, 1).toUpperCase() + str.substring(1);
            tv_title.setText(str);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callAlbumPhotosApi();
            }
        });

        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check asks for its permission when it is missing and returns false, so the
                // picker opens only when both are already granted and the user taps again after
                // granting. Because of the short circuit, a missing storage permission means the
                // camera is not asked for on that tap.
                if (checkStorage() && checkCamera()) {
                    getImages();
                }
            }
        });

        // First load; the spinner is shown by callAlbumPhotosApi itself.
        callAlbumPhotosApi();

    }

    /**
     * The adapter is built on the same list object that the refresh later clears and refills in
     * place, so the grid keeps seeing it. The token is read once here and may be null.
     */
    private void getRef() {
        swipeRefreshLayout = findViewById(R.id.swiperefresh_photo_grid);
        gridview = findViewById(R.id.gridview);
        photoGridDataResponsePojoArrayList = new ArrayList<>();
        toolbar = findViewById(R.id.toolbar);
        singleton = Singleton.getInstance();
        imageAdapter = new ImageAdapter(this, photoGridDataResponsePojoArrayList);
        gridview.setAdapter(imageAdapter);
        prefs = getSharedPreferences("LOGIN_PREFS_DEMO_2", Context.MODE_PRIVATE);
        api_token = prefs.getString("accessToken", null);
        iv_add = toolbar.findViewById(R.id.iv_add);
    }

    @Override
    public void loadImageThumbnail(ImageView iv, String imageUrl, int dimension) {

    }

    @Override
    public void loadFullScreenImage(ImageView iv, String imageUrl, int width, LinearLayout bglinearLayout) {

    }

    /**
     * Shows the refresh spinner, picks the endpoint by role and POSTs the album id as a JSON body.
     * The grid is filled in parseNetworkResponse, not in the success listener.
     */
    private void callAlbumPhotosApi() {
        swipeRefreshLayout.setRefreshing(true);
        Map<String, String> params = new HashMap<String, String>();
        String url = "";
        if (role_id != null) {
            // Roles "1" and "2" use the admin path; any other role, or none stored, uses the
            // regular one.
            if (role_id.equals("1") || role_id.equals("2")) {
                url = "api/album_images/admin";
            } else {
                url = "api/album_images";
            }
        } else {
            url = "api/album_images";
        }
        System.out.println("Album Id is " + id);
        params.put("album_id", id);

        // The success listener only logs and stops the spinner; the list update is already posted
        // from parseNetworkResponse.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://api.photo-albums.example/" + url, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            Log.d("Response", response.toString());
                        }
                        swipeRefreshLayout.setRefreshing(false);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure stops the spinner. A reply with a status code is toasted in
                // parseNetworkError, which runs first; this listener adds the logout for 403 and
                // 406.
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 403 || error.networkResponse.statusCode == 406) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                editor = getSharedPreferences("LOGIN_PREFS_DEMO_2", Context.MODE_PRIVATE).edit();
                                // Putting null removes the key, so the next getString for
                                // "accessToken" returns its default.
                                editor.putString("accessToken", null);
                                // commit writes synchronously, so the token is gone before the
                                // login screen starts and reads the preferences.
                                editor.commit();
                                Intent intent = new Intent(PhotoGridActivity.this, MainActivity.class);
                                startActivity(intent);
                                Toasty.error(PhotoGridActivity.this, getString(R.string.please_login_again), Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                } else {
                    String errorMsg = "";
                    if (error instanceof NoConnectionError) {
                        errorMsg = getString(R.string.network_error_message);
                    } else if (error instanceof TimeoutError) {
                        errorMsg = getString(R.string.network_error_message);
                    }

                    // Errors with no reply that are neither a lost connection nor a timeout leave
                    // errorMsg empty and show no toast.
                    if (!errorMsg.equalsIgnoreCase(""))
                        Toasty.error(PhotoGridActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                if (response != null) {
                    System.out.println("Response code from parse Network response is " + response.statusCode + " and data is " + response.toString() + " and data is " + response.data.toString());


                    try {
                        // Parsing json object response
                        // response will be a json object
                        String json = new String(
                                response.data, "UTF-8");
                        System.out.println("Response from parse Network response is " + json);
                        Gson gson = new Gson();
                        PhotoGridPojo photoGridPojo = gson.fromJson(json, PhotoGridPojo.class);
                        // Only 200 updates the grid; any other success code leaves the current
                        // photos in place.
                        if (response.statusCode == 200) {
                            final ArrayList<PhotoGridDataResponsePojo> keptPhotos = new ArrayList<>();
                            // Cleared before the loop, so the index passed to add below always
                            // equals its size and each add appends.
                            Constants.photoGridDataResponsePojos.clear();
                            int count = 0;
                            SparseIntArray sparseIntArray = new SparseIntArray();
                            ArrayList<String> link_id_ArrayList = new ArrayList<String>();
                            for (int i = 0; i < photoGridPojo.getPhotoGridDataResponsePojoArrayList().size(); i++) {
                                boolean flag_link_id_present = false;
                                for (int k = 0; k < studentLoginResponsePojoArrayList.size(); k++) {

                                    // The photo's user id is turned into a string by concatenation
                                    // so it can be compared with the stored record's string id.
                                    if ((photoGridPojo.getPhotoGridDataResponsePojoArrayList().get(i).getUser_id() + "").equals(studentLoginResponsePojoArrayList.get(k).getUser_id())) {
                                        String first_name = studentLoginResponsePojoArrayList.get(k).getFirst_name();
                                    }

                                }
                                // Linear search of the large images kept so far. Example: for A,
                                // B, A the third photo matches A at j = 0, so the flag is set and
                                // it is skipped.
                                for (int j = 0; j < link_id_ArrayList.size(); j++) {
                                    if (photoGridPojo.getPhotoGridDataResponsePojoArrayList().get(i).getLarge_image().equals(link_id_ArrayList.get(j))) {
                                        flag_link_id_present = true;
                                        int group_pos = sparseIntArray.get(j);
                                    }
                                }
                                if (!flag_link_id_present) {
                                    // The key is the running count of kept photos and the value is
                                    // that photo's index in the list. Both lists start empty
                                    // above, so the two numbers are equal. Example: large images
                                    // A, B, A, C keep A, B and C, count ends at 3, and the array
                                    // holds 0→0, 1→1, 2→2.
                                    sparseIntArray.append(count, keptPhotos.size());
                                    keptPhotos.add(photoGridPojo.getPhotoGridDataResponsePojoArrayList().get(i));
                                    // Index count equals the list's size here, so this appends in
                                    // the same order as keptPhotos.
                                    Constants.photoGridDataResponsePojos.add(count, photoGridPojo.getPhotoGridDataResponsePojoArrayList().get(i));
                                    link_id_ArrayList.add(photoGridPojo.getPhotoGridDataResponsePojoArrayList().get(i).getLarge_image());
                                    count++;
                                }
                            }
                            // parseNetworkResponse runs on a Volley worker thread, and the
                            // adapter's list and views may only be changed on the main thread,
                            // so the swap and the refresh are posted.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    photoGridDataResponsePojoArrayList.clear();
                                    photoGridDataResponsePojoArrayList.addAll(keptPhotos);
                                    imageAdapter.notifyDataSetChanged();
                                    if (swipeRefreshLayout.isRefreshing())
                                        swipeRefreshLayout.setRefreshing(false);
                                }
                            });

                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // The base class parses the body as JSON again and passes it to onResponse; a body
                // that is not a JSON object goes to the error listener instead.
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {

                // Runs before onErrorResponse. A body of the form {"error": [...]} has its first
                // entry toasted; any other shape throws JSONException, which is only logged.
                final NetworkResponse networkResponse = volleyError.networkResponse;
                if (networkResponse != null) {

                    String json = "";
                    try {
                        // Parsing json object response
                        // response will be a json object
                        json = new String(
                                networkResponse.data, "UTF-8");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    System.out.println("Network response is " + networkResponse.statusCode + json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONArray jsonArray = jsonObject.getJSONArray("error");
                        final String errorString = jsonArray.getString(0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(PhotoGridActivity.this, errorString, Toast.LENGTH_SHORT).show();
                            }
                        });


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The error is handed on unchanged, so onErrorResponse still sees the status code.
                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // The stored token is sent as the whole header value, with no scheme prefix.
                headers.put("Authorization", api_token);
                headers.put("Client-Id", "1");
                return headers;
            }


        };
        // Sixty-second timeout with Volley's default retry count and backoff; a retry sends the
        // same POST again.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        singleton.addToRequestQueue(jsonObjReq, "Photos Grid images api calling");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_REQUEST_GET_IMAGES) {
            if (resultCode == Activity.RESULT_OK) {
                image_uris.clear();
                image_uris = data
                        .getParcelableArrayListExtra("image_uris");
                if (image_uris.size() != 0) {
                    callMultipartImageupload();
                }
            }
        }
    }


    /**
     * The picker reads its config statically, so it is set before the activity starts: at least
     * one and at most five images.
     */
    private void getImages() {
        Config config = new Config();
        config.setSelectionMin(1);
        config.setSelectionLimit(5);
        ImagePickerActivity.setConfig(config);
        Intent intent = new Intent(this, ImagePickerActivity.class);
        startActivityForResult(intent, INTENT_REQUEST_GET_IMAGES);
    }

    /**
     * Sends every picked image in one multipart POST under the field "image", with the album name
     * and id as parameters. A new random UUID identifies each upload to the upload service.
     */
    private void callMultipartImageupload() {
        final String uploadId = UUID.randomUUID().toString();
        try {
            final MultipartUploadRequest multipartRequest = new MultipartUploadRequest(this, uploadId, "https://api.photo-albums.example/api/album/images/add");

            for (int i = 0; i < image_uris.size(); i++) {
                // Seconds since the epoch, used to build the file name.
                Long tsLong = System.currentTimeMillis() / 1000;
                Random random = new Random();
                long randomId = random.nextInt(20000) + i;
                try {
                    // The three values are added as numbers before becoming a string. Example:
                    // seconds 1000, i = 1 and a random 50 give randomId 51 and the name "1052". A
                    // path that cannot be found is logged and skipped while the other files are
                    // still added.
                    multipartRequest.addFileToUpload(image_uris.get(i).getPath(), "image", tsLong + randomId + i + "");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // The notification for an upload is removed by itself when the upload is cancelled,
            // fails or completes.
            UploadNotificationConfig config = new UploadNotificationConfig();
            config.getCancelled().autoClear = true;
            config.getError().autoClear = true;
            config.getCompleted().autoClear = true;

            multipartRequest.setNotificationConfig(config);
            multipartRequest.addParameter("album_name", album_name);
            // The album id goes as an array parameter holding one value.
            multipartRequest.addArrayParameter("album_id", id);
            multipartRequest.addHeader("Client-id", "1");
            multipartRequest.addHeader("Content-Type", "application/json");
            multipartRequest.addHeader("Authorization", api_token);
            // The upload service tries again up to two times before reporting an error.
            multipartRequest.setMaxRetries(2);

            multipartRequest.setDelegate(uploadStatusDelegate = new UploadStatusDelegate() {
                @Override
                public void onProgress(Context context, UploadInfo uploadInfo) {

                }

                @Override
                public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                    // Failures are only logged; the user sees nothing beyond the notification.
                    if (exception != null) {
                        exception.printStackTrace();

                    }
                }

                @Override
                public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                    // A "message" in the body is shown as a success toast; without one the body is
                    // parsed again for "error"; when neither is present the failure is only
                    // logged.
                    if (serverResponse != null) {
                        System.out.println("Server response is " + serverResponse.getBodyAsString());

                        try {
                            JSONObject jsonObject = new JSONObject(serverResponse.getBodyAsString());
                            String message = jsonObject.getString("message");
                            Toasty.success(PhotoGridActivity.this, message, Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                JSONObject jsonObject = new JSONObject(serverResponse.getBodyAsString());
                                String error_msg = jsonObject.getString("error");
                                Toasty.error(PhotoGridActivity.this, error_msg, Toast.LENGTH_SHORT).show();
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

            // Hands the request to the background service. Neither this method nor the delegate
            // reloads the grid, so new photos appear after a swipe refresh.
            multipartRequest.startUpload();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (push) {
            Intent intent = new Intent(PhotoGridActivity.this, HomeScreenActivity.class);
            startActivity(intent);

        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The gallery keeps its loader in a static field, so it is released with this screen.
        FullScreenImageGalleryActivity.setFullScreenImageLoader(null);
        super.onDestroy();
    }

    /**
     * Below API 23 the permission was granted at install time. From 23 on, a missing camera
     * permission starts the system request with code 1 and returns false for this tap.
     */
    private boolean checkCamera() {
        boolean isGranted = false;
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("ContentValues", "Permission is granted");
                isGranted = true;
            } else {

                Log.v("ContentValues", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            Log.v("ContentValues", "Permission is granted");
            isGranted = true;
        }
        return isGranted;
    }

    /**
     * Same flow as checkCamera for external storage, using the same request code 1.
     */
    private boolean checkStorage() {
        boolean isGranted = false;
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("ContentValues", "Permission is granted");
                isGranted = true;
            } else {

                Log.v("ContentValues", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            Log.v("ContentValues", "Permission is granted");
            isGranted = true;
        }
        return isGranted;
    }


}
