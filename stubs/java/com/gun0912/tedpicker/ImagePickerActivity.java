/*
 * Stand-in for TedPicker's ImagePickerActivity (com.gun0912.tedpicker), which no registry serves.
 * It lets the user pick images through the system's image chooser, copies them into the app's
 * cache (so that each Uri's getPath() is a readable file, as the app uploads by path), and
 * returns them as the ParcelableArrayList extra "image_uris" when their count lies within the
 * Config's min and limit; otherwise it says so and returns nothing.
 */
package com.gun0912.tedpicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImagePickerActivity extends Activity {

    public static final String EXTRA_IMAGE_URIS = "image_uris";
    private static final int REQUEST_CHOOSE = 1;
    private static Config config = new Config();

    public static void setConfig(Config config) {
        ImagePickerActivity.config = config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the choice to the system chooser, whereas TedPicker shows its own image grid and
        // camera; multiple selection is requested only when the limit is above one.
        Intent chooser = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.getSelectionLimit() > 1);
        startActivityForResult(Intent.createChooser(chooser, null), REQUEST_CHOOSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<Uri> picked = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    picked.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                picked.add(data.getData());
            }
        }
        if (picked.size() < config.getSelectionMin() || picked.size() > config.getSelectionLimit()) {
            Toast.makeText(this, "Pick " + config.getSelectionMin() + " to " + config.getSelectionLimit() + " images",
                    Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> copies = new ArrayList<>();
        try {
            File dir = new File(getCacheDir(), "picked");
            dir.mkdirs();
            for (int i = 0; i < picked.size(); i++) {
                File copy = new File(dir, System.currentTimeMillis() + "_" + i + ".jpg");
                try (InputStream in = getContentResolver().openInputStream(picked.get(i));
                     OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                copies.add(Uri.fromFile(copy));
            }
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_IMAGE_URIS, copies));
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
