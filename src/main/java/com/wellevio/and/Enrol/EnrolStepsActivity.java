/*
 * Runs an enrolment flow of up to three steps, as form, then optional verification, then payment,
 * by swapping fragments in one container. onCreate reads a JSON map of allowed steps from the
 * intent, sizes the step indicator from it and loads the form fragment. Fragment callbacks drive
 * the rest: a form submit is posted to the server, and parseResult uses the response to choose the
 * verification or payment fragment. It keeps txnId and step3Data for the later fragments. The
 * screen also receives image chooser, camera and crop results and posts the saved crop path on the
 * event bus. It listens on that bus from onCreate until onDestroy.
 */
package com.wellevio.and.Enrol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Camera.ImageUtility;
import com.wellevio.and.Enrol.Fragments.EnrolPayFragment;
import com.wellevio.and.Enrol.Fragments.EnrolVerifyFragment;
import com.wellevio.and.Enrol.Views.EnrolProgress;
import com.wellevio.and.Enrol.Views.EnrolSteps;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Fragments.BottomSheetFragment;
import com.wellevio.and.Fragments.FormFieldsFragment;
import com.wellevio.and.Internet.CheckInternet;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Utils.Toaster;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.wellevio.and.cropper.CropImage;
import com.wellevio.and.cropper.CropImageView;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrolStepsActivity extends AppCompatActivity implements FormFieldsFragment.OnEnrolFieldsFragmentListener, EnrolVerifyFragment.OnEnrolVerifyFragmentListener {
    private MySession session;
    private EnrolProgress enrolProgress;
    private EnrolSteps enrol_Steps;
    private Dialog dialog;
    private LinearLayout enrol_content;
    private Button btnNext;
    private LinearLayout lin_root;
    /**
     * Kept so getMessage can check that this screen's own retry sheet is showing.
     */
    BottomSheetFragment bottomSheetFragment;

    /**
     * Both are set only by a successful parseResult. step3Data is read again when verification is
     * finished or skipped.
     */
    private String txnId, step3Data;
    /**
     * Step names map to the intent's values. Only a value of "1" marks a step as allowed.
     */
    private Map<String, String> stepsAllowedMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrol_steps);
        session = ByDegreeApplication.getSession();

        enrolProgress = findViewById(R.id.enrolProgress);
        lin_root = findViewById(R.id.lin_root);
        btnNext = findViewById(R.id.btnNext);
        btnNext.setVisibility(View.GONE);

        enrol_content = findViewById(R.id.enrol_content);
        LinearLayout lin_back_container = findViewById(R.id.lin_back_container);
        lin_back_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Paired with the unregister in onDestroy. It lets getMessage receive retry events.
        GlobalBus.getBus().register(this);
        String allowedSteps = getIntent().getStringExtra("steps");
        int allowedSize = 0;
        // Example: {"step1":"1","step2":"0","step3":1} fills the map with three entries and gives
        // allowedSize 2. optString turns the number 1 into "1", so it counts too. If the text
        // fails to parse, the map stays empty and the size stays 0.
        try {
            JSONObject jsonObject = new JSONObject(allowedSteps);

            Iterator<String> temp = jsonObject.keys();
            while (temp.hasNext()) {
                String key = temp.next();
                String value = jsonObject.optString(key);
                stepsAllowedMap.put(key, value);
                if (value.equals("1")) {
                    allowedSize++;
                }
            }
        } catch (JSONException e) {
        }

        enrol_Steps = findViewById(R.id.enrol_Steps);
        // The indicator shows only the allowed steps, and nextStep moves it forward later.
        enrol_Steps.setSteps(allowedSize);

        loadStep1();

    }

    private void loadStep1() {
        // When offline, the inline progress is hidden and the retry sheet is shown. A retry event
        // later calls this method again.
        if (CheckInternet.isNetwork(this)) {
            // The form fragment is swapped in after a 1.5 s delay. commitAllowingStateLoss keeps
            // the commit from throwing if the activity's state was saved during that wait, but the
            // change can then be lost on restore.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    FormFieldsFragment formFieldsFragment = new FormFieldsFragment();
                    fragmentTransaction.replace(R.id.enrol_content, formFieldsFragment);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }, 1500);
        } else {
            enrolProgress.setVisibility(View.GONE);
            makeApiRetryBottomSheet();
        }
    }

    private void makeApiRetryBottomSheet() {
        // A new sheet is created on each offline attempt and replaces the earlier reference.
        bottomSheetFragment = new BottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

    @Subscribe
    public void getMessage(Events.InternetRetryMessage myMessage) {
        // Only status 321 is handled, and only while this screen's own sheet is up: the bus
        // carries the retry to every screen.
        if (myMessage.getStatus() == 321 && bottomSheetFragment != null && bottomSheetFragment.isAdded()) {
            bottomSheetFragment.dismiss();
            enrolProgress.setVisibility(View.VISIBLE);
            loadStep1();
        }
    }

    private void showLoader() {
        try {
            // Each call makes a new dialog, and cancelDialog dismisses only the latest one. The
            // loader's content is an EnrolProgress view built in code.
            dialog = new Dialog(this);
            dialog.setCancelable(false);
            dialog.setContentView(new EnrolProgress(this));
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    private void cancelDialog() {
        try {
            // If showLoader never ran, the field is null, and the resulting exception is
            // swallowed.
            dialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void OnEnrolFieldsFragmentInteraction(int status) {
        // JSON loaded only hides the inline progress. Next clicked shows the modal loader and
        // submits the form.
        if (status == FormFieldsFragment.Action_Fragment_Json_Loaded) {
            enrolProgress.setVisibility(View.GONE);
        } else if (status == FormFieldsFragment.Action_Fragment_Next_Clicked) {
            showLoader();//Form Fields Submitted
            submitFormRequest();
        }
    }

    @Override
    protected void onDestroy() {
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }

    private void submitFormRequest() {
        ArrayList<RequestModel> data = new ArrayList<>();
        data.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.clickedCourseId)));
        data.add(new RequestModel(WebKeys.login_type_server, "1"));
        data.add(new RequestModel(WebKeys.data, ByDegreeApplication.getSession().get(SessionKeys.FormData)));
        String userId = session.get(SessionKeys.UserId);
        // An empty stored user id falls back to the registration id stored in the session.
        if (userId.equals(""))
            data.add(new RequestModel(WebKeys.user_id, session.get(SessionKeys._messageRegistrationId)));
        else
            data.add(new RequestModel(WebKeys.user_id, userId));
        HttpRqst httpRqst = new HttpRqst();
        // The server's reply arrives on responseListener, which must close the loader opened
        // before this call.
        httpRqst.MakeStrRequest(WebUrls.Request_Method_Post, "", WebUrls.Enrol_Fields_Data_Submit, data, responseListener);
    }

    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String Result, String RequestName) {
            // The result is parsed before the loader closes. A network error only closes the
            // loader, and no message is shown.
            parseResult(Result);
            cancelDialog();
        }

        @Override
        public void getResponseError(String error, String requestName) {
            cancelDialog();
        }
    };

    private void parseResult(String Result) {

        try {
            JSONObject jsonObject = new JSONObject(Result);
            String code = jsonObject.optString(WebKeys.code);
            String message = jsonObject.optString(WebKeys.message);
            // The expected shape is {code, message, result:{step2, step3, txnId}}. optString
            // returns a nested object as JSON text, so it can be parsed again. If step2 is
            // missing, new JSONObject("") throws and the catch ends the method with no fragment
            // change and no toast.
            if (code.equals(WebUrls.Code_Success)) {
                String step2 = "{}";
                String resultString = jsonObject.optString(WebKeys.result);
                JSONObject resultObject = new JSONObject(resultString);

                step2 = resultObject.optString("step2");//verification
                step3Data = resultObject.optString("step3");//Pay/Feepayment
                txnId = resultObject.optString("txnId");//txnId

                String verifyResult = new JSONObject(step2).optString(WebKeys.result);

                // The indicator moves forward once here, whichever fragment comes next.
                enrol_Steps.nextStep();//User came to next step
                //step2 Verification
                if ("1".equals(stepsAllowedMap.get("step2"))) {
                    //Has to verify
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.enrol_content, EnrolVerifyFragment.newInstance(verifyResult, txnId));
                    fragmentTransaction.commitAllowingStateLoss();

                } else {
                    //step 3 Pay/Pending Fees
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // When step2 is absent or not "1", verification is skipped and the payment
                    // fragment gets the step3 data straight away.
                    fragmentTransaction.replace(R.id.enrol_content, EnrolPayFragment.newInstance(step3Data));
                    fragmentTransaction.commitAllowingStateLoss();
                }
            } else {
                // A non-success code shows the server's message, and the form fragment stays in
                // place.
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void OnEnrolVerifyFragmentInteraction(int status) {
        // Next and Skip take the same path: a 1 s loader, then one indicator step and the payment
        // fragment built from the stored step3Data.
        if (status == EnrolVerifyFragment.Action_Fragment_Next_Clicked) {
            showLoader();//Verification done
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    enrol_Steps.nextStep();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.enrol_content, EnrolPayFragment.newInstance(step3Data));
                    fragmentTransaction.commitAllowingStateLoss();
                    cancelDialog();
                }
            }, 1000);
        } else if (status == EnrolVerifyFragment.Action_Fragment_Skip_Clicked) {
            showLoader();//User doesn't want to verify now
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    enrol_Steps.nextStep();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.enrol_content, EnrolPayFragment.newInstance(step3Data));
                    fragmentTransaction.commitAllowingStateLoss();
                    cancelDialog();
                }
            }, 1000);
        }
    }

    /**
     * The request code for camera capture. Its result is sent to cropping the same way as a
     * chooser result.
     */
    public final int REQUEST_CAPTURE = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200: image picked, 203: crop result, 204: crop error
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(getApplicationContext(), data);

            startCropImageActivity(imageUri);
        }else if (requestCode == REQUEST_CAPTURE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(getApplicationContext(), data);

            startCropImageActivity(imageUri);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                // Only a successful crop is handled. A cancel falls through silently, and the
                // error code shows a toast.
                handleCrop(result.getUri());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toaster.shortToast("Cropping failed: " + result.getError());
            }
        }

    }

    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(EnrolStepsActivity.this);
    }

    private void handleCrop(Uri imageUri) {


        try {
            // Loads the cropped image as a full bitmap and saves it through ImageUtility under
            // "Enrol". The file path of the returned Uri is then used.
            Uri uri = ImageUtility.saveCropPicture(this, MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri), "Enrol");

            File imageFile = new File(uri.getPath());
            String filePath = imageFile.getAbsolutePath();//return file path;

            MyLog.ShowELog("image path", "" + filePath);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mediaPath", "" + filePath);
                // Posts JSON text such as {"mediaPath":"/path/to/file"} on the bus for any
                // registered subscriber. An IOException while loading or saving is printed, and no
                // event is posted.
                Events.ActivityFragmentMessage myMessage = new Events.ActivityFragmentMessage("" + jsonObject);
                GlobalBus.getBus().post(myMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


    }
}
