/*
 * Base activity that inflates a layout with a toolbar, a title view and a content frame, and gates
 * access to shared storage on the read and write external storage permissions. A caller passes a
 * listener to checkhasandrequestpermission, which stores it and calls check. check returns true at
 * once when both permissions are already held, and otherwise starts a system request and returns
 * false. The answer arrives in onRequestPermissionsResult, which calls the stored listener on
 * success, offers a retry dialog while the system may still prompt, and finishes the activity once
 * the user has declined for good.
 */
package com.evvinor.mediastore_module;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreBaseActivity extends AppCompatActivity {

    /*class views*/
    private RelativeLayout cl;
    private Toolbar toolbar;
    private TextView txt_title_toolbar;

    /*class data*/
    String storage_permission_txt = "Go to settings and enable storage permissions";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * carrying any other code are ignored.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;


    /**
     * Set by checkhasandrequestpermission; the granted branch of onRequestPermissionsResult calls
     * it, so it must be set before a request started by check returns.
     */
    MediaStoreUtils.OnPermissionCheckListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three views below are looked up in this layout, so the getters return non-null views
        // to subclasses only after super.onCreate has run.
        setContentView(R.layout.activity_media_store_base);
        toolbar = findViewById(R.id.toolbar);
        cl = findViewById(R.id.content_frame);
        txt_title_toolbar = findViewById(R.id.txt_media_store_title_toolbar);
    }


    public Toolbar getToolbar() {
        return toolbar;
    }

    public TextView gettoolbartitle() {
        return txt_title_toolbar;
    }

    /**
     * Exposed so subclasses can place their own views inside the content frame of the base layout.
     */
    public RelativeLayout getcontentframe() {
        return cl;
    }

    /**
     * Returns true only when both permissions are already granted; otherwise it requests just the
     * missing ones and returns false, leaving the outcome to onRequestPermissionsResult. The
     * listener is not called on the true path, so callers must act on the return value there.
     */
    public boolean check() {
        //checkout for the actual permissions in Android Mainifest
        int result_read_storage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int result_write_storage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (result_read_storage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (result_write_storage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            // The array holds one or two names, e.g. only WRITE_EXTERNAL_STORAGE when read access
            // is already granted.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        } else {
            return true;
        }

        return false;
    }

    /**
     * Stores the listener before calling check so it is in place when an asynchronous result
     * arrives; a later call replaces it.
     */
    public boolean checkhasandrequestpermission(MediaStoreUtils.OnPermissionCheckListener listener) {
        this.listener = listener;
        return check();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d("permissions", "Permission callback called-------");
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                // Both entries start as granted so a permission left out of this request because
                // it was already held still counts as granted; e.g. a request for WRITE alone
                // leaves READ at PERMISSION_GRANTED.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);


                // An empty grantResults array, which the system sends when the request is
                // interrupted, leaves the callback with no action and the listener uncalled.
                if (grantResults.length > 0) {
                    // Indexes grantResults in step with permissions, relying on the two arrays
                    // having the same length.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    // Check for the both permissions
                    if ((perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && ((perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))) {
                        // process the normal flow
                        listener.onPermissionChcked();
                    } else {
                        //else any one or both the permissions are not granted
                        //check if the Storage permissions are already available/denied

                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);

                        // The dialog appears if the system would still show the prompt for either of
                        // these two permissions. Otherwise the user chose not to be asked again,
                        // so the activity finishes.
                        if (showRationale || ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        ) {

                            String message = "Media Storage Permissions are Required for this Application";
                            // Both buttons share one listener, which switches on which button was
                            // pressed.
                            showDialogOK(message,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    // OK requests again whatever is still missing; its
                                                    // answer comes back through this same callback.
                                                    check();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    Toast.makeText(MediaStoreBaseActivity.this, storage_permission_txt, Toast.LENGTH_LONG).show();
                                                    // Cancel shows the settings hint and ends the
                                                    // activity.
                                                    finish();
                                                    break;
                                            }
                                        }
                                    });
                        }

                        //permission is denied (and never ask again is  checked)
                        //shouldShowRequestPermissionRationale will return false
                        else {
                            // The hint points to settings because a new request would not show a
                            // prompt in this case.
                            Toast.makeText(MediaStoreBaseActivity.this, storage_permission_txt, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                }
            }
        }
    }


    /**
     * Dismissing the dialog another way, such as with the back key, calls neither branch of the
     * shared listener.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }


}
