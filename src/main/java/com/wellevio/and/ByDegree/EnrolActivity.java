package com.wellevio.and.ByDegree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.wellevio.and.Adapters.EnrolPagerAdapter;
import com.wellevio.and.Camera.ImageUtility;
import com.wellevio.and.Enrol.Views.EnrolSteps;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Fragments.FormFieldsFragment;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Utils.Toaster;
import com.wellevio.and.cropper.CropImage;
import com.wellevio.and.cropper.CropImageView;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enrolment as three pager pages: 0 form fields, 1 verification, 2 payment. The pages move only
 * forward through the steps themselves: the form's Next (1456) opens page 1 (page 2 when the
 * course's step2 is not "1"), and the verify page's Next sets page 2 through the static
 * viewPager. Each later page fetches its own step with the form data the form saved. Image
 * fields start the camera, picker and cropper on this activity, so their results are handled
 * here and the image path is posted on the bus.
 */
public class EnrolActivity extends AppCompatActivity implements FormFieldsFragment.OnEnrolFieldsFragmentListener {

    /**
     * Static so that FormVerifyFragment can move to the payment page. Set in onCreate.
     */
    public static ViewPager viewPager;

    private EnrolPagerAdapter adapter;
    private EnrolSteps enrol_Steps;
    private ProgressBar progress_enrol;

    /**
     * The "steps" extra, e.g. {"step1":"1","step2":"0","step3":"1"}; null when Enrol was tapped
     * before the course reply arrived. The pager always has all three pages; a step2 other than
     * "1" skips verification, as in EnrolStepsActivity, and leaves it off the steps bar.
     */
    private String steps;
    private boolean skipVerify;

    /**
     * Camera captures come back with this code and go to the cropper the same way picked images
     * do.
     */
    public final int REQUEST_CAPTURE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrol);

        steps = getIntent().getStringExtra("steps");
        MyLog.ShowELog("Enrol steps", "" + steps);

        LinearLayout lin_back_container = findViewById(R.id.lin_back_container);
        lin_back_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progress_enrol = findViewById(R.id.progress_enrol);
        enrol_Steps = findViewById(R.id.enrol_Steps);
        try {
            skipVerify = steps != null && !new JSONObject(steps).optString("step2").equals("1");
        } catch (JSONException e) {
        }
        if (skipVerify) enrol_Steps.setSteps(2);

        viewPager = findViewById(R.id.enrol_viewpager);
        // The default off-screen limit of 1 matters: the payment page fetches its summary when it
        // is created, which then happens only once the verify page is current, after the form
        // data was saved.
        adapter = new EnrolPagerAdapter(getSupportFragmentManager(), 3);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages only move forward one at a time, so one step per move.
                if (position > enrol_Steps.getCurrentPos()) {
                    enrol_Steps.nextStep();
                }
            }
        });
    }

    @Override
    public void OnEnrolFieldsFragmentInteraction(int status) {
        if (status == FormFieldsFragment.Action_Fragment_Json_Loaded) {
            // The form has loaded (or failed to): the loader goes.
            progress_enrol.setVisibility(View.GONE);
        } else if (status == FormFieldsFragment.Action_Fragment_Next_Clicked) {
            // Form data saved: on to the verification page, or to payment without one.
            viewPager.setCurrentItem(skipVerify ? 2 : 1);
        }
    }

    @Override
    protected void onDestroy() {
        if (viewPager != null && viewPager.getContext() == this) {
            viewPager = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of requests the pages started themselves (social sign-in 555-557, payment 9015)
        // are handed on to them here.
        super.onActivityResult(requestCode, resultCode, data);
        // 200: image picked, 100: camera capture, 203: crop result (204: crop error)
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(getApplicationContext(), data);
            startCropImageActivity(imageUri);
        } else if (requestCode == REQUEST_CAPTURE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(getApplicationContext(), data);
            startCropImageActivity(imageUri);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                handleCrop(result.getUri());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toaster.shortToast("Cropping failed: " + result.getError());
            }
        }
    }

    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(EnrolActivity.this);
    }

    private void handleCrop(Uri imageUri) {
        try {
            // The cropped bitmap is saved under "Enrol", and its path is posted on the bus as
            // {"mediaPath": path} for the form page.
            Uri uri = ImageUtility.saveCropPicture(this, MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri), "Enrol");

            File imageFile = new File(uri.getPath());
            String filePath = imageFile.getAbsolutePath();

            MyLog.ShowELog("image path", "" + filePath);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mediaPath", "" + filePath);
                Events.ActivityFragmentMessage myMessage = new Events.ActivityFragmentMessage("" + jsonObject);
                GlobalBus.getBus().post(myMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The steps pager: it ignores swipes, so a page is reached only through the steps, after the
     * form data it sends exists.
     */
    public static class StepsViewPager extends ViewPager {

        public StepsViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return false;
        }
    }
}
