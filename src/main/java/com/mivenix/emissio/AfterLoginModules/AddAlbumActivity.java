/*
 * Collects an album title, a set of group ids and up to five picked images, then sends them to the
 * server as one multipart upload. onCreate wires the views and reads the access token and user id
 * from private preferences. Taps on the groups field open GroupsPopupActivity, and taps on the
 * images field open the image picker once camera and storage permissions are held.
 * onActivityResult stores the returned ids and uris and shows their counts. The add button builds
 * the upload from that stored state, and the delegate's callbacks show the spinner, report the
 * outcome and, when the server returns a message, close the screen.
 */
package com.mivenix.emissio.AfterLoginModules;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gun0912.tedpicker.Config;
import com.gun0912.tedpicker.ImagePickerActivity;
import com.mivenix.emissio.R;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAlbumActivity extends AppCompatActivity {
    private EditText et_groups, et_images, et_title;
    private Button btn_add_album;
    /**
     * Stays null until the groups popup returns a list, and is reset to null after an upload
     * completes; while null, no group_add_id parameter is sent.
     */
    private ArrayList<String> group_id_array;
    /**
     * Replaced, not appended to, by each picker result, so only the latest selection is uploaded.
     */
    private ArrayList<Uri> image_uris = new ArrayList<>();
    /**
     * Lets onActivityResult tell picker results apart from the groups popup, which uses request
     * code 3.
     */
    private static final int INTENT_REQUEST_GET_IMAGES = 13;
    private ProgressDialog pd;
    private SharedPreferences sharedPreferences;
    private String api_token, cms_user_id;
    // The upload service holds its delegate weakly; this keeps it until the upload answers.
    private UploadStatusDelegate uploadStatusDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_album);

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

        // Must run before the listeners below, which dereference these fields; it also creates the
        // dialog that the upload delegate shows and dismisses.
        getRef();
        // The token and user id stay null when the keys are absent.
        sharedPreferences=getSharedPreferences("LOGIN_PREFS_DEMO_2", Context.MODE_PRIVATE);

        api_token=sharedPreferences.getString("accessToken", null);
        cms_user_id=sharedPreferences.getString("cms_user_id", null);

        et_groups.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean isClear=false;
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Index 2 is the trailing compound drawable, so a release within its width
                    // from the right edge clears the field. With a right edge of 1000 and a
                    // 60-pixel icon, a release at x of 940 or more clears it. Returning true
                    // consumes that release, so the click listener does not also open the groups
                    // popup.
                    if (event.getRawX() >= (et_groups.getRight() - et_groups.getCompoundDrawables()[2].getBounds().width()))
                    {
                        et_groups.setText("");
                        et_groups.requestFocus();
                        isClear=true;
                    }
                }
                return isClear;
            }
        });

        et_images.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean isClear=false;
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Same clear-on-icon rule as the groups field; a release elsewhere returns
                    // false and lets the click open the picker.
                    if (event.getRawX() >= (et_images.getRight() - et_images.getCompoundDrawables()[2].getBounds().width()))
                    {
                        et_images.setText("");
                        et_images.requestFocus();
                        isClear=true;
                    }
                }
                return isClear;
            }
        });

        et_title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean isClear=false;
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Same clear-on-icon rule; the title field has no click action, so only
                    // clearing applies.
                    if (event.getRawX() >= (et_title.getRight() - et_title.getCompoundDrawables()[2].getBounds().width()))
                    {
                        et_title.setText("");
                        et_title.requestFocus();
                        isClear=true;
                    }
                }
                return isClear;
            }
        });

        et_groups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(AddAlbumActivity.this, GroupsPopupActivity.class);
                // Request code 3 must match the first branch of onActivityResult.
                startActivityForResult(i, 3);
            }
        });

        et_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks short-circuit, so storage is not checked while camera is missing, and
                // the picker is not opened on the tap that triggers a permission request.
                if(checkCamera() && checkStorage())
                {
                    getImages();
                }
            }
        });

        btn_add_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callMultipartImageupload();
            }
        });
    }

    private void getRef() {
        et_title = findViewById(R.id.et_title_add_album);
        et_groups = findViewById(R.id.et_groups_add_album);
        et_images = findViewById(R.id.et_images_add_album);
        btn_add_album = findViewById(R.id.btn_add_album);
        pd = new ProgressDialog(this, R.style.MyTheme);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // The label counts ids: three gives "3 groups selected", one gives "1 group
                // selected", an empty list gives "0 groups selected"; a null list leaves the text
                // unchanged.
                group_id_array = data.getExtras().getStringArrayList("group_ids");
                String groups = "";
                if (group_id_array != null) {
                    if (group_id_array.size() != 1) {
                        groups += group_id_array.size() + " groups selected";
                    } else {
                        groups += group_id_array.size() + " group selected";
                    }
                    et_groups.setText(groups);
                }
            }
        } else if(requestCode == INTENT_REQUEST_GET_IMAGES && resultCode==RESULT_OK)
        {
            image_uris.clear();
            // The picker's list replaces the field entirely; the label below follows the same
            // singular and plural rule as the groups label.
            image_uris = data.getParcelableArrayListExtra("image_uris");

            if(image_uris!=null)
            {
                String images;
                if (image_uris.size() != 1) {
                    images=image_uris.size() + " images selected";
                } else {
                    images=image_uris.size() + " image selected";
                }
                et_images.setText(images);
            }
        }
    }

    private void callMultipartImageupload()
    {
        // A fresh random id names this upload to the upload service, so each tap starts a separate
        // upload.
        final String uploadId=UUID.randomUUID().toString();
        MultipartUploadRequest multipartRequest = null;
        try {
            multipartRequest = new MultipartUploadRequest(this,uploadId, "https://api.service.example/api/album/add");
            for(int i=0;i<image_uris.size(); i++)
            {
                try {
                    // The File is built only to take the last path segment, lowercased, as the
                    // part's file name; the uri's path is what gets uploaded. An image that fails
                    // is logged and skipped, and the others are still added.
                    File f = new File(image_uris.get(i).toString());
                    multipartRequest.addFileToUpload(image_uris.get(i).getPath(), "image", f.getName().toLowerCase());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception exc)
                {
                    exc.printStackTrace();
                }
            }

            // When no user id was stored at login, the parameter is omitted rather than sent
            // empty.
            if(cms_user_id!=null)
            {
                multipartRequest.addParameter("cms_user_id", cms_user_id);
            }

            // The title is trimmed and sent even when empty; no input is validated before upload.
            multipartRequest.addParameter("album_name", et_title.getText().toString().trim());
            multipartRequest.setUtf8Charset();
            UploadNotificationConfig config = new UploadNotificationConfig();
            // Notifications for cancelled, failed and completed uploads are dismissed
            // automatically.
            config.getCancelled().autoClear = true;
            config.getError().autoClear = true;
            config.getCompleted().autoClear = true;
            multipartRequest.setNotificationConfig(config);

            if(group_id_array!=null)
            {
                // Sends every selected group id under the same group_add_id parameter name.
                multipartRequest.addArrayParameter("group_add_id", group_id_array);
            }

            multipartRequest.addHeader("Client-id", "1");
            multipartRequest.addHeader("Content-Type", "application/json");
            multipartRequest.addHeader("Authorization", api_token);

            // Callbacks run after startUpload returns, while the request continues in the upload
            // service.
            multipartRequest.setDelegate(uploadStatusDelegate = new UploadStatusDelegate() {
                @Override
                public void onProgress(Context context, UploadInfo uploadInfo) {
                    // Called on each progress report; the dialog is not cancelable, so it stays up
                    // until onError or onCompleted dismisses it.
                    pd.show();
                }

                @Override
                public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                    if(exception!=null)
                    {
                        exception.printStackTrace();
                    }
                    pd.dismiss();
                    // A null response means no reply reached the app, so the network message is
                    // shown; otherwise the server's failure gets the server message.
                    Toasty.error(AddAlbumActivity.this, getString(serverResponse == null ? R.string.network_error_message : R.string.server_error_message), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                    // Inputs, and the images and groups behind them, are cleared as soon as the
                    // server replies, before its body is checked.
                    et_images.setText("");
                    et_groups.setText("");
                    et_title.setText("");
                    image_uris.clear();
                    group_id_array = null;
                    pd.dismiss();

                    // On a reply, a "message" key gives a success toast and closes the screen. If
                    // parsing or that key fails, the body is parsed again for an "error" key to
                    // show; if that also fails, the exception is only logged and the screen stays
                    // open with its inputs already cleared.
                    if(serverResponse!=null)
                    {
                        System.out.println("Server response is " + serverResponse.getBodyAsString());
                        try {
                            JSONObject jsonObject = new JSONObject(serverResponse.getBodyAsString());
                            String message = jsonObject.getString("message");
                            Toasty.success(AddAlbumActivity.this, message, Toast.LENGTH_SHORT).show();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                JSONObject jsonObject = new JSONObject(serverResponse.getBodyAsString());
                                String message = jsonObject.getString("error");
                                Toasty.error(AddAlbumActivity.this, message, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }

                // Cancellation changes no state here.
                @Override
                public void onCancelled(Context context, UploadInfo uploadInfo) {

                }
            });
            multipartRequest.startUpload();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void getImages()
    {
        // The picker's selection rules are set statically before launch, allowing between one and
        // five images.
        Config config = new Config();
        config.setSelectionMin(1);
        config.setSelectionLimit(5);
        ImagePickerActivity.setConfig(config);

        Intent intent=new Intent(this, ImagePickerActivity.class);
        startActivityForResult(intent, INTENT_REQUEST_GET_IMAGES);
    }

    /**
     * Returns true when the camera permission is held or the SDK is below 23. Otherwise it starts
     * a permission request with request code 1, the same one the storage check uses, and returns
     * false.
     */
    private boolean checkCamera()
    {
        boolean flag=true;

        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("ContentValues","Permission is granted");
            } else {

                Log.v("ContentValues","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                flag=false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("ContentValues","Permission is granted");
        }
        return flag;
    }

    /**
     * Same rule as checkCamera but for external storage writes: true when held or below SDK 23,
     * otherwise a request with code 1 and false.
     */
    private boolean checkStorage()
    {
        boolean flag=true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("ContentValues","Permission is granted");
            } else {
                Log.v("ContentValues","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                flag=false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("ContentValues","Permission is granted");
        }
        return flag;
    }
}
