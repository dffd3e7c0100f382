/*
 * Shows the signed-in user's profile from the session (name, mobile, email, picture) and a list of
 * social verifications fetched from the server, and lets the user change the password, replace the
 * picture and link a Google, Facebook or LinkedIn account. onCreate fills the views from MySession
 * and posts the social-data request, and every JSON reply comes back through one ResponseListener
 * that picks a parser by the tag string sent with the request. A new picture comes either from the
 * camera or from the gallery through the crop screen; onActivityResult routes each result by
 * request code to an upload task, which saves the returned URL in the session and reloads the
 * avatar. The camera's file path and Uri are kept in fields between starting the capture and
 * receiving its result. When offline, a bottom sheet is shown and a retry message on GlobalBus
 * repeats the request.
 */
package com.wellevio.and.ByDegree;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.wellevio.and.Adapters.ProfileAdapter;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Camera.ImageUtility;
import com.wellevio.and.CustomViews.CustomTextView;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Fragments.BottomSheetFragment;
import com.wellevio.and.Internet.CheckInternet;
import com.wellevio.and.Listeners.RecycleListener;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.MarshmallowPermissions.MultiplePermissionCallback;
import com.wellevio.and.MarshmallowPermissions.Permission;
import com.wellevio.and.MarshmallowPermissions.PermissionUtils;
import com.wellevio.and.Models.ProfileModel;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Social.FacebookActivity;
import com.wellevio.and.Social.GoogleActivity;
import com.wellevio.and.Social.LinkedinActivity;
import com.wellevio.and.Utils.BIntents;
import com.wellevio.and.Utils.CameraUtils;
import com.wellevio.and.Utils.FileUtils;
import com.wellevio.and.Utils.ImageUtils;
import com.wellevio.and.Utils.Toaster;
import com.wellevio.and.Utils.Utils;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.UploadJams;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.wellevio.and.cropper.CropImage;
import com.wellevio.and.cropper.CropImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the click listener for the three header image views and the RecycleListener for
 * rows of the verification list, so onClick and itemClicked are where taps on the header images
 * and list rows arrive.
 */
public class ProfileActivity extends BaseActivity implements RecycleListener, View.OnClickListener {

    /**
     * Kept so a later bus retry can check that this sheet is still attached and dismiss it; null
     * until the first offline attempt.
     */
    BottomSheetFragment bottomSheetFragment;

    private TextView txt_users_name, txt_users_mobile, txt_users_email,
            txt_users_address;

    private ImageView img_user;

    private ImageLoader imageLoader;

    private ImageView imgChangePassword, imgChangePicture;

    private DisplayImageOptions imgOptions;

    private MySession session;

    protected LinearLayout layout1, layout2, layout3;

    protected TextView courseCount, frientCount, shotCount;

    /**
     * Request code whose result onActivityResult handles as a captured or picked photo; it must
     * differ from 555–557 and from the cropper's codes because onActivityResult picks its branch
     * by comparing them.
     */
    private int TAG_SHARE_IMAGE = 190;
    /**
     * Sent with both the social-data fetch and the social-verify save, so responseListener hands
     * both replies to verifyResult, which rebuilds the list from either.
     */
    private String TAG_SOCIAL_DATA = "SocialData";
    private String TAG_AVATAR_UPDATE = "AvatarUpdate";
    private String TAG_SOCAIAL_VERIFY = "SocialVerify";
    /**
     * Routes the change-password reply to changePasswordResult.
     */
    private String TAG_CHANGE_PASSWORD = "ChangePassword";

    /**
     * Absolute path of the file the camera writes into; set by captureImage, read by
     * handleCapturedImage, and reset to an empty string once the upload has been started.
     */
    private String mCurrentPhotoPath;
    private Button btnUpdateImage;
    /**
     * Uri returned when the camera intent is dispatched; onActivityResult treats null as no
     * capture pending and takes the Uri from the result Intent instead.
     */
    private Uri imageUri;
    /**
     * Picture URL last read from the session by setProfilePic; it is what the avatar tap opens in
     * the preview screen.
     */
    private String userProfileImg;


    private RecyclerView recycle_verify;
    private ProfileAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;


    /**
     * Rows for the verification list, handed to ProfileAdapter and refilled in place by
     * verifyResult; itemClicked indexes it by the tapped position.
     */
    private List<ProfileModel> verifyList = new ArrayList<>();

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
    /**
     * Request codes for the three social sign-in screens; onActivityResult matches them to know
     * which network returned.
     */
    private int TAG_GOOGLE_REQUEST = 555;
    private int TAG_FACEBOOK_REQUEST = 556;
    private int TAG_LINKEDIN_REQUEST = 557;

    /**
     * Compared case-insensitively with row names in itemClicked and sent as social_type by
     * makeVerifyRequest.
     */
    private String TAG_GPLUS = "gplus";
    private String TAG_FACEBOOK = "facebook";
    private String TAG_LINKEDIN = "linkedin";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the base activity's frame, and the shared toolbar is set up for a
        // sub-screen: search and nav icon hidden, drawer locked closed, back button shown.
        getLayoutInflater().inflate(R.layout.activity_profile, getFrameContainer());
        getCardToolSearch().setVisibility(View.GONE);
        getToolbarTitle().setVisibility(View.VISIBLE);
        getToolbarTitle().setText("My Profile");
        getToolNavIcon().setVisibility(View.GONE);
        getdrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        LinBaseMenu.setVisibility(View.GONE);
        getToolBackContainer().setVisibility(View.VISIBLE);

        // Must be set before initView, which reads name, mobile, email and picture URL from it.
        session = ByDegreeApplication.getSession();

        //initialize global bus : For API Hit if no network & Onclick of retry Button
        GlobalBus.getBus().register(this);

        initView();

        // Runs after initView so mAdapter exists when the reply is parsed; with no network it
        // shows the retry sheet instead.
        makeSocialDataRequest();

    }


    /**
     * Looks up the views and fills the text fields from the session; setProfilePic runs only after
     * img_user is found, and the adapter is attached before any server reply can try to refresh
     * it.
     */
    private void initView() {


        txt_users_name = (TextView) findViewById(R.id.txt_users_name);
        txt_users_name.setText(session.get(SessionKeys.name));

        txt_users_mobile = (TextView) findViewById(R.id.txt_users_mobile);
        txt_users_mobile.setText(session.get(SessionKeys.mobile));

        txt_users_email = (TextView) findViewById(R.id.txt_users_email);
        txt_users_email.setText(session.get(SessionKeys.email));

        imgChangePicture = (ImageView) findViewById(R.id.imgChangePicture);
        imgChangePicture.setOnClickListener(this);

        imgChangePassword = (ImageView) findViewById(R.id.imgChangePassword);
        imgChangePassword.setOnClickListener(this);

        img_user = (ImageView) findViewById(R.id.img_user);
        img_user.setOnClickListener(this);

        setProfilePic();

        courseCount = (TextView) findViewById(R.id.courseCount);
        layout1 = (LinearLayout) findViewById(R.id.layout1);

        frientCount = (TextView) findViewById(R.id.frientCount);
        layout2 = (LinearLayout) findViewById(R.id.layout2);

        shotCount = (TextView) findViewById(R.id.shotCount);
        layout3 = (LinearLayout) findViewById(R.id.layout3);


        recycle_verify = (RecyclerView) findViewById(R.id.recycle_verify);
        // Lets RecyclerView skip re-measuring itself when the adapter's contents change.
        recycle_verify.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recycle_verify.setLayoutManager(mLayoutManager);
        mAdapter = new ProfileAdapter(verifyList, this);
        recycle_verify.setAdapter(mAdapter);
        mAdapter.setClickListener(this);
    }

    @Override
    public void itemClicked(View v, int position) {

        String name = verifyList.get(position).getVerificationname();

        // names are stored capitalized for display, so compare without case
        if (name.equalsIgnoreCase(TAG_GPLUS)) {
            startActivityForResult(new Intent(this, GoogleActivity.class), TAG_GOOGLE_REQUEST);
        } else if (name.equalsIgnoreCase(TAG_FACEBOOK)) {
            startActivityForResult(new Intent(this, FacebookActivity.class), TAG_FACEBOOK_REQUEST);
        } else if (name.equalsIgnoreCase(TAG_LINKEDIN)) {
            startActivityForResult(new Intent(this, LinkedinActivity.class), TAG_LINKEDIN_REQUEST);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.img_user:

                // userProfileImg is passed as it stands, empty when the session holds no picture
                // URL.
                startActivity(BIntents.captureImgPreviewIntent(this, userProfileImg));

                break;

            case R.id.imgChangePicture:

                showPhotoDialog();

                break;
            case R.id.imgChangePassword:

                changePasswordDialog();

                break;
        }
    }


    /**
     * Builds a cancelable dialog whose button checks the two fields and dismisses only when they
     * pass, so the user can correct an error without reopening it.
     */
    private void changePasswordDialog() {

        int width, height;
        /** Getting the screen dimensions */
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_change_password);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Six sevenths of the screen width in integer math: a 1080 px wide screen gives 6480 / 7 =
        // 925 px.
        params.width = 6 * width / 7;


        final EditText edtPass = (EditText) dialog.findViewById(R.id.edtPassword);
        final EditText edtConfirmPass = (EditText) dialog.findViewById(R.id.edtConfirmPassword);

        Button btnChangePass = (Button) dialog.findViewById(R.id.btnChangePassword);
        btnChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both entries are trimmed, so leading or trailing spaces are neither checked nor
                // sent.
                String strPassword = edtPass.getText().toString().trim();
                String strConfirmPassword = edtConfirmPass.getText().toString().trim();

                // Checks run in order and stop at the first failure: empty password, empty
                // confirmation, then an exact, case-sensitive match.
                if (TextUtils.isEmpty(strPassword)) {
                    Toaster.shortToast("Password cannot be empty");
                } else if (TextUtils.isEmpty(strConfirmPassword)) {
                    Toaster.shortToast("Confirm Password cannot be empty");
                } else if (!strPassword.equals(strConfirmPassword)) {
                    Toaster.shortToast("Password mismatch !!");
                } else {
                    // The input dialog closes first and the progress dialog from
                    // makeChangePasswordRequest takes its place.
                    dialog.dismiss();
                    makeChangePasswordRequest(strPassword);
                }

            }
        });


        dialog.show();
    }


    ///////// [ Make Request ] ////////

    private void makeChangePasswordRequest(String strPassword) {
        // The progress dialog shown here is closed by changePasswordResult or, on a failed
        // request, by getResponseError.
        showDialog("Please wait");

        ArrayList<RequestModel> reqModel = new ArrayList<>();

        // Sent as "1" with every request made from this screen, including the upload task's
        // parameter map.
        reqModel.add(new RequestModel(WebKeys.login_type_server, "1"));
        String strId = session.get(SessionKeys.UserId);
        reqModel.add(new RequestModel(WebKeys.user_id, strId));
        reqModel.add(new RequestModel(WebKeys.password, strPassword));

        // The TAG_CHANGE_PASSWORD tag makes responseListener hand the reply to
        // changePasswordResult.
        new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, TAG_CHANGE_PASSWORD, WebUrls.ChangePassword, reqModel, responseListener);

    }

    /////// [ Photo Dialog ] ///////

    public void showPhotoDialog() {


        // Not cancelable by back or an outside touch, so it closes only through one of its three
        // buttons; each choice dismisses it before starting its own flow.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.camera_gallery_dialog);
        CustomTextView chhoseimage_title = (CustomTextView) dialog.findViewById(R.id.chhoseimage_title);
        CustomTextView cancel_button = (CustomTextView) dialog.findViewById(R.id.cancel);

        chhoseimage_title.setText("Image");
        ImageView cameraView = (ImageView) dialog.findViewById(R.id.cameraView);
        ImageView galleryView = (ImageView) dialog.findViewById(R.id.galleryView);

        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CameraOpen();
            }
        });

        galleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GalleryOpen();
            }
        });


        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    private void CameraOpen() {
        // Below Marshmallow permissions are granted at install time, so the camera opens directly.
        if (PermissionUtils.isMarshmallowOrHigher()) {
            // The camera opens when all three permissions are granted; otherwise the missing ones
            // are asked for and the camera opens once they are given.
            if (PermissionUtils.isGranted(this, Permission.CAMERA) && PermissionUtils.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE) && PermissionUtils.isGranted(this, Permission.READ_EXTERNAL_STORAGE)) {
                captureImage();
            } else {
                requestPermissions(new Permission[]{Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE}, new MultiplePermissionCallback() {
                    @Override
                    public void onPermissionGranted(boolean isGranted, List<Permission> grantedPermissionList) {
                        if (isGranted) {
                            captureImage();
                        }
                    }

                    // A refusal leaves the screen as it is; no message is shown.
                    @Override
                    public void onPermissionDenied(List<Permission> deniedPermissionList, List<Permission> foreverDeniedPermissionList) {
                    }
                });
            }
        } else {
            captureImage();
        }
    }


    private void GalleryOpen() {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            // Picking from the gallery needs only the storage permissions (the cropped picture is
            // saved to DCIM); missing ones are asked for and the picker opens once they are given.
            if (PermissionUtils.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE) && PermissionUtils.isGranted(this, Permission.READ_EXTERNAL_STORAGE)) {
                // start picker to get image for cropping and then use the image in cropping activity
                CropImage.startPickImageActivity(this);
            } else {
                requestPermissions(new Permission[]{Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE}, new MultiplePermissionCallback() {
                    @Override
                    public void onPermissionGranted(boolean isGranted, List<Permission> grantedPermissionList) {
                        if (isGranted) {
                            CropImage.startPickImageActivity(ProfileActivity.this);
                        }
                    }

                    // As with the camera, a refusal does nothing.
                    @Override
                    public void onPermissionDenied(List<Permission> deniedPermissionList, List<Permission> foreverDeniedPermissionList) {
                    }
                });
            }
        } else {
            CropImage.startPickImageActivity(this);
        }
    }

    /**
     * Creates a fresh file in the Profile folder and hands it to the camera intent; the path and
     * returned Uri are kept in fields because the photo arrives later in onActivityResult. If file
     * creation throws, the exception is only logged, no camera opens and both fields keep their
     * previous values.
     */
    private void captureImage() {


        try {
            // Makes sure the Profile folder exists before a file is created inside it.
            FileUtils.createFolder(this, "Profile");
            final File f = FileUtils.createImageFileInFolder(this, "Profile");
            mCurrentPhotoPath = f.getAbsolutePath();
            imageUri = CameraUtils.dispatchTakePictureIntent(this, f);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the source Uri and mCurrentPhotoPath to ImageUtils.handleSamplingAndRotationBitmap,
     * then uploads the file at that path; any exception in either step shows a toast and nothing
     * is uploaded.
     */
    void handleCapturedImage(Uri uri) {

        try {
            ImageUtils.handleSamplingAndRotationBitmap(this, uri, mCurrentPhotoPath);
            // Clearing the fields right after this does not affect the upload, because the path
            // has already been passed as the task's argument.
            new uploadMedia().execute(mCurrentPhotoPath);
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.shortToast("Unable to process image");
        }
        // Cleared after every attempt, success or not, so a later photo result with no new capture
        // takes the Intent-data branch in onActivityResult.
        imageUri = null;
        mCurrentPhotoPath = "";
    }


    /**
     * Dispatches on request code: a gallery pick goes to the cropper, a crop to handleCrop, the
     * photo code to handleCapturedImage, and the three social codes to makeVerifyRequest with the
     * matching type. Each branch acts only on RESULT_OK, apart from the crop error, which is shown
     * as a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery picks always pass through the cropper, and only the cropped output is uploaded.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            startCropImageActivity(CropImage.getPickImageResultUri(getApplicationContext(), data));
        } else if (requestCode == TAG_SHARE_IMAGE) {

            if (resultCode == RESULT_OK) {

                try {
                    // imageUri is non-null only while a camera capture is pending; otherwise the
                    // result is treated as a picked image whose file path is resolved from the
                    // returned Uri, and a missing path ends in the load-failure toast.
                    if (imageUri == null) {
                        Uri pickedUri = data.getData();
                        String filePath = Utils.getFilePath(this, pickedUri);
                        if (filePath == null) {
                            throw new IOException("Image path not found");
                        }
                        mCurrentPhotoPath = filePath;
                        handleCapturedImage(pickedUri);
                    } else {
                        handleCapturedImage(imageUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toaster.shortToast("Unable to load image");
                }

            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Read before resultCode is checked because both the success and error branches use
            // it.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                Uri cropimageUri = result.getUri();

               handleCrop(cropimageUri);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toaster.shortToast("Cropping failed: " + result.getError());
            }
        } else if (requestCode == TAG_GOOGLE_REQUEST) {

            if (resultCode == RESULT_OK) {

                // id, email and the serialized data string from the sign-in screen's extras are
                // forwarded with the gplus type.
                Bundle extras = data.getExtras();

                String id = extras.getString("id");
                String name = extras.getString("name");
                String email = extras.getString("email");
                String imgUrl = extras.getString("imgUrl");
                String social_data = extras.getString("data");

                makeVerifyRequest(id, email, TAG_GPLUS, social_data);

            }

        } else if (requestCode == TAG_FACEBOOK_REQUEST) {

            if (resultCode == RESULT_OK) {

                // Same extras as the Google branch, forwarded with the facebook type.
                Bundle extras = data.getExtras();

                String id = extras.getString("id");
                String name = extras.getString("name");
                String email = extras.getString("email");
                String imgUrl = extras.getString("imgUrl");
                String social_data = extras.getString("data");

                makeVerifyRequest(id, email, TAG_FACEBOOK, social_data);

            }

        } else if (requestCode == TAG_LINKEDIN_REQUEST) {

            if (resultCode == RESULT_OK) {

                // Same extras again, forwarded with the linkedin type.
                Bundle extras = data.getExtras();

                String id = extras.getString("id");
                String name = extras.getString("name");
                String email = extras.getString("email");
                String imgUrl = extras.getString("imgUrl");
                String social_data = extras.getString("data");

                makeVerifyRequest(id, email, TAG_LINKEDIN, social_data);

            }

        }
    }

    /**
     * Opens the cropper with guidelines shown; onActivityResult expects its result under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    /**
     * Decodes the cropped Uri into a Bitmap, passes it to ImageUtility.getCropPicDtls with the
     * Images folder, and uploads the file named by the Path field of the returned JSON. An
     * IOException while decoding is only logged, so nothing is uploaded.
     */
    private void handleCrop(Uri cropimageUri) {
        try {
            Bitmap selectedImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), cropimageUri);
            JSONObject imgObj = ImageUtility.getCropPicDtls(this, selectedImage, "Images");
            String imgpath = imgObj.optString("Path");

            String filename = imgObj.optString("imgname");
            String millisecond = imgObj.optString("Milliseconds");
            new uploadMedia().execute(imgpath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /////// [ Get Social Request ] ////////

    private void makeSocialDataRequest() {

        // Offline, no request is made; the retry sheet is shown instead, and getMessage repeats
        // this call when the retry arrives.
        if (CheckInternet.isNetwork(ProfileActivity.this)) {

            showDialog("Please wait");

            ArrayList<RequestModel> reqModel = new ArrayList<>();

            reqModel.add(new RequestModel(WebKeys.login_type_server, "1"));
            String strId = session.get(SessionKeys.UserId);
            reqModel.add(new RequestModel(WebKeys.user_id, strId));

            // The TAG_SOCIAL_DATA tag sends the reply to verifyResult.
            new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, TAG_SOCIAL_DATA, WebUrls.GetSocialData, reqModel, responseListener);

        } else {

            makeApiRetryBottomSheet();
        }

    }

    /// [Make it Visible when Internet not Available ] /////

    private void makeApiRetryBottomSheet() {
        // A new sheet each time, stored in the field so getMessage can dismiss the one currently
        // shown.
        bottomSheetFragment = new BottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it the bus would keep a reference to
        // this activity and go on delivering retry messages after it is destroyed.
        GlobalBus.getBus().unregister(this);
    }

    /////// Bus Callback ////////

    @Subscribe
    public void getMessage(Events.InternetRetryMessage message) {
        // Acts only on status 321, and only when the sheet field is set and still attached, so a
        // sheet that was never created or is already gone is ignored.
        if (message.getStatus() == 321 && bottomSheetFragment != null && bottomSheetFragment.isAdded()) {
            // Only while this screen's own sheet is up: the bus carries the retry to every screen.
            // Retrying can show a new sheet if the network is still down.
            bottomSheetFragment.dismiss();
            makeSocialDataRequest();
        }
    }

    /**
     * Saves a linked social account by posting the network's id and type, the user's college, the
     * raw social data, the user id and the email. No progress dialog or network check is used
     * here, and because the reply carries TAG_SOCIAL_DATA, verifyResult rebuilds the whole list
     * from it.
     */
    private void makeVerifyRequest(String id, String email, String type, String data) {


        ArrayList<RequestModel> reqModel = new ArrayList<>();
        reqModel.add(new RequestModel(WebKeys.login_type_server, "1"));

        String college_id = session.get(SessionKeys.college_id);


        reqModel.add(new RequestModel(WebKeys.social_id, id));
        reqModel.add(new RequestModel(WebKeys.social_type, type));
        // TextUtils.isEmpty is true for both null and an empty string, so either way the college
        // id sent is "1".
        if (TextUtils.isEmpty(college_id)) {
            reqModel.add(new RequestModel(WebKeys.college_id, "1"));
        } else {
            reqModel.add(new RequestModel(WebKeys.college_id, session.get(SessionKeys.college_id)));
        }
        reqModel.add(new RequestModel(WebKeys.social_data, data));
        reqModel.add(new RequestModel(WebKeys.user_id, session.get(SessionKeys.UserId)));
        reqModel.add(new RequestModel(WebKeys.user_email, email));


        new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, TAG_SOCIAL_DATA, WebUrls.SaveSocialData, reqModel, responseListener);

    }

    /**
     * Loads the session's picture URL into the avatar as a circle, with a half-size thumbnail
     * first and a cross-fade; an empty URL shows the default icon, and when offline with a URL set
     * the avatar is left as it is.
     */
    void setProfilePic() {
        userProfileImg = session.get(SessionKeys.UserProfileUrl);
        if (!userProfileImg.equals("")) {
            if (CheckInternet.isNetwork(this)) {
                Glide.with(this).load(userProfileImg).thumbnail(0.5f)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning true tells Glide the failure is handled, so the
                                // default icon set here is not replaced by Glide's own failure
                                // handling.
                                img_user.setImageResource(R.drawable.user_icon);
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // false lets Glide put the loaded drawable into img_user as usual.
                                return false;
                            }
                        })
                        .apply(RequestOptions.circleCropTransform())
                        .into(img_user);
            }
        } else {
            img_user.setImageResource(R.drawable.user_icon);
        }
    }


    /**
     * Shared by all three JSON requests; the tag sent with each request chooses the parser, and a
     * reply with any other tag is ignored.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String result, String methodName) {

            if (methodName.equals(TAG_SOCIAL_DATA)) {
                verifyResult(result);
            } else if (methodName.equals(TAG_CHANGE_PASSWORD)) {
                changePasswordResult(result);
            }

        }

        @Override
        public void getResponseError(String result, String methodName) {
            // Views and dialogs are touched only through runOnUiThread, whatever thread the
            // listener is called on; every failure gets the same generic toast.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelDialog();
                    Toaster.shortToast("Something went wrong, please try again");
                }
            });
        }
    };

    /**
     * Shows the server's message whatever the code, so success and failure differ only in the
     * text; malformed JSON is logged after the progress dialog has been closed.
     */
    private void changePasswordResult(final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    // Closed before parsing so that a JSON error cannot leave the progress dialog
                    // on screen.
                    cancelDialog();

                    JSONObject mainObj = new JSONObject(result);

                    String strResponse = mainObj.optString(WebKeys.code);
                    String strMessage = mainObj.optString(WebKeys.message);

                    Toast.makeText(ProfileActivity.this, strMessage, Toast.LENGTH_SHORT).show();


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    ///// [ On Verify Response ] ////////

    private void verifyResult(final String result) {

        // On the UI thread, rebuilds verifyList from the reply: each item of the result array
        // becomes a ProfileModel, and the adapter is refreshed once after the loop.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    cancelDialog();

                    // Emptied and redrawn before parsing, so a failure code or bad JSON leaves the
                    // list empty.
                    verifyList.clear();

                    mAdapter.notifyDataSetChanged();

                    MyLog.ShowELog("verify", result);

                    JSONObject mainObj = new JSONObject(result);

                    String strResponse = mainObj.optString(WebKeys.code);
                    String strMessage = mainObj.optString(WebKeys.message);



                    if (strResponse.equals(WebUrls.Code_Success)) {

                        String strResult = mainObj.optString(WebKeys.result);

                        // The result field is read as a string and parsed again, so it works
                        // whether the server sends a JSON array or a string holding one.
                        JSONArray mainArray = new JSONArray(strResult);

                        // An empty array leaves the already-cleared list as it is.
                        if (mainArray.length() > 0) {

                            for (int i = 0; i < mainArray.length(); i++) {

                                JSONObject itemObj = mainArray.getJSONObject(i);

                                String strVerifyId = itemObj.optString(WebKeys.verificationID);
                                String strVerifyName = itemObj.optString(WebKeys.verificationName);

                                // Upper-cases only the first letter for display, e.g. "linkedin"
                                // becomes "Linkedin"; itemClicked's case-insensitive match still
                                // finds it.
                                String capitalizedName = strVerifyName.substring(0, 1).toUpperCase() + strVerifyName.substring(1);

                                String strStatus = itemObj.optString(WebKeys.status);
                                String strImage = itemObj.optString(WebKeys.image);

                                ProfileModel model = new ProfileModel();
                                model.setVerificationid(strVerifyId);
                                model.setVerificationname(capitalizedName);
                                model.setStatus(strStatus);
                                model.setImage(strImage);

                                verifyList.add(model);

                            }

                            mAdapter.notifyDataSetChanged();

                        }
                    } else {
                        // On a non-success code the server's message is shown and the list stays
                        // empty.
                        Toast.makeText(ProfileActivity.this, strMessage, Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


    }

    /**
     * Uploads the file at params[0] as the new profile picture off the main thread, then applies
     * the reply on the UI thread.
     */
    private class uploadMedia extends AsyncTask<String, Void, Void> {


        @Override
        protected Void doInBackground(String... params) {

            // User id and login type "1" go into the parameter map that UploadJams sends with the
            // file.
            Map<String, String> headerParam = new HashMap<String, String>();
            headerParam.put(WebKeys.user_id, session.get(SessionKeys.UserId));
            headerParam.put(WebKeys.login_type_server, "1");

            String result = new UploadJams(WebUrls.UpdateProfilePic, headerParam, params[0]).uploadMedia();


            // Posted to the main thread before doInBackground returns, so it is queued ahead of
            // onPostExecute; on success the new image_url is saved in the session and
            // setProfilePic reloads the avatar from it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {

                        JSONObject mainObj = new JSONObject(result);

                        String strResponse = mainObj.optString(WebKeys.code);
                        String strMessage = mainObj.optString(WebKeys.message);
                        String strResult = mainObj.optString(WebKeys.result);

                        // Any other code, or JSON that fails to parse, leaves the session URL and
                        // the avatar unchanged.
                        if (strResponse.equals(WebUrls.Code_Success)) {

                            JSONObject sessionObj = new JSONObject(strResult);

                            session.SaveStringPref(SessionKeys.UserProfileUrl, sessionObj.optString("image_url"));

                            setProfilePic();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Calls updateProfileImage once the task finishes, whether or not the upload
            // succeeded.
            updateProfileImage();
        }
    }

}
