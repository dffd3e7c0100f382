/*
 * Shows an image question's answer text, lets the user capture an answer photo, and hands the
 * chosen image path to the host activity over the shared event bus. The upload button tells the
 * host a camera flow is starting and launches CameraActivity through the activity, so the capture
 * result goes to the host. getMessage then receives an ActivityFragmentMessage whose JSON carries
 * the path, stores it and shows a preview. Tapping the preview opens it full screen. On destroy
 * the fragment posts the answer JSON with status 346 and leaves the bus it joined in
 * onActivityCreated.
 */
package com.wellevio.and.Shots.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.wellevio.and.ByDegree.ImagePreviewActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Camera.CameraActivity;
import com.wellevio.and.CustomViews.CustomTextView;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.MarshmallowPermissions.Permission;
import com.wellevio.and.MarshmallowPermissions.PermissionUtils;
import com.wellevio.and.Models.ShotQuestionModel;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Utils.Utils;
import com.wellevio.and.cropper.CropImage;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnsImageFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * This is the request code passed to the activity's startActivityForResult, so the host sees
     * 120 for camera captures.
     */
    public final int REQUEST_CAPTURE = 120;

    private OnAnsImageFragmentInteractionListener mListener;

    private ShotQuestionModel model;
    private ImageView imgAnsPreview;
    private Button btnUploadMedia;
    private String mediaPath;
    private String shotId = "";

    private String mParam1;
    private String mParam2;

    public AnsImageFragment() {
    }

    public static AnsImageFragment newInstance(ShotQuestionModel param1, String param2) {
        AnsImageFragment fragment = new AnsImageFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            model = getArguments().getParcelable(ARG_PARAM1);
            shotId = getArguments().getString(ARG_PARAM2);
            // model must be non-null, because the log line here and every later step call it
            // directly.
            MyLog.ShowELog("model", model.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ans_image, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextView txtAnswer = (TextView) getView().findViewById(R.id.txtAnswerText);

        // The label shows the "text" field of the JSON in answerText; on a parse error it keeps
        // its layout text.
        String answerText = model.getAnswerText();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(answerText);
            txtAnswer.setText(jsonObject.optString("text"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        imgAnsPreview = (ImageView) getView().findViewById(R.id.imgAnsPreview);
        btnUploadMedia = (Button) getView().findViewById(R.id.btnUploadMedia);

        imgAnsPreview.setOnClickListener(this);
        btnUploadMedia.setOnClickListener(this);


        // Registration pairs with the unregister in onDestroy, so getMessage receives paths only
        // in between.
        GlobalBus.getBus().register(this);


    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnUploadMedia:

                // The host is told true before CameraOpen runs, even when CameraOpen then launches
                // nothing because a permission is missing.
                sendInfoToActivityAboutCamera();

                CameraOpen();


                break;

            case R.id.imgAnsPreview:

                // The preview opens only once a path has been received, and that path may also be
                // a URL stored by getMessage.
                if (!TextUtils.isEmpty(mediaPath)) {
                    Intent i = new Intent(getActivity(), ImagePreviewActivity.class);
                    i.putExtra("ImagePath", mediaPath);
                    getActivity().startActivity(i);
                }
                break;
        }
    }

    /**
     * Offers camera or gallery in a dialog that cannot be cancelled, so only its own three buttons
     * close it. The click handler above goes straight to the camera instead of opening this
     * dialog.
     */
    public void showDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.camera_gallery_dialog);

        CustomTextView tv = (CustomTextView) dialog.findViewById(R.id.chhoseimage_title);
        tv.setText("Image");

        CustomTextView cancel = (CustomTextView) dialog.findViewById(R.id.cancel);

        ImageView cameraView = (ImageView) dialog.findViewById(R.id.cameraView);
        ImageView galleryView = (ImageView) dialog.findViewById(R.id.galleryView);


        cameraView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                sendInfoToActivityAboutCamera();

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
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * When PermissionUtils.isMarshmallowOrHigher is true, the camera starts only if the camera,
     * write-storage and read-storage permissions are all granted. Otherwise nothing happens, since
     * no permission request is made here.
     */
    private void CameraOpen() {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(getActivity(), Permission.CAMERA) && PermissionUtils.isGranted(getActivity(), Permission.WRITE_EXTERNAL_STORAGE) && PermissionUtils.isGranted(getActivity(), Permission.READ_EXTERNAL_STORAGE)) {
                captureImage();
            }
        } else {
            captureImage();
        }
    }

    private void sendInfoToActivityAboutCamera() {
        if (mListener != null) {
            mListener.onAnsImageFragmentInteraction(true);
        }
    }

    private void captureImage() {
        Intent i = new Intent(getActivity(), CameraActivity.class);
        i.putExtra("Folder", "Shots");
        // The capture is started on the activity rather than the fragment, so the result goes to
        // the host's handler with REQUEST_CAPTURE. The fragment learns the path only through
        // getMessage.
        getActivity().startActivityForResult(i, REQUEST_CAPTURE);
    }

    /**
     * Uses the same permission gate as CameraOpen, camera permission included, and the picked
     * image also returns to the host activity.
     */
    private void GalleryOpen() {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(getActivity(), Permission.CAMERA) && PermissionUtils.isGranted(getActivity(), Permission.WRITE_EXTERNAL_STORAGE) && PermissionUtils.isGranted(getActivity(), Permission.READ_EXTERNAL_STORAGE)) {
                CropImage.startPickImageActivity(getActivity());
            }
        } else {
            CropImage.startPickImageActivity(getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        makeJsonAnswerPostToActivity();

        GlobalBus.getBus().unregister(this);
    }

    /**
     * Builds and posts the answer with status 346. shotAnswer is the file name after the last
     * slash, or "" when no image was received. A null mediaPath leaves that key out, since
     * JSONObject.put drops null values. Unlike the audio screen, nothing is written back to the
     * model.
     */
    private void makeJsonAnswerPostToActivity() {

        try {
            String shotAnswer = "";
            if (mediaPath != null)
                shotAnswer = mediaPath.substring(mediaPath.lastIndexOf("/") + 1);

            JSONArray answerDataArray = new JSONArray();

            JSONObject mainJson = new JSONObject();
            mainJson.put("answer-code", model.getAnswerCode());
            mainJson.put("question-id", model.getQuesId());
            mainJson.put("question-type-code", model.getQuestion_type_code());
            mainJson.put("mediaPath", mediaPath);
            mainJson.put("shotAnswer", shotAnswer);

            JSONObject dataJson = new JSONObject();
            try {
                dataJson.put("question_data_id", model.getQuesId());
                JSONArray answerDataId = new JSONArray();
                answerDataId.put(shotAnswer);
                dataJson.put("answer_data_id", answerDataId);

                answerDataArray.put(dataJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mainJson.put("answer-data", answerDataArray);


            Events.FragmentActivityMessage msg = new Events.FragmentActivityMessage();
            msg.setMsgObj(mainJson);
            msg.setStatus(346);
            GlobalBus.getBus().post(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void getMessage(Events.ActivityFragmentMessage msg) {

        try {
            // The message text must be JSON with a "mediaPath" string. If it is not JSON or the
            // key is missing, the constructor or getString throws and mediaPath keeps its old
            // value.
            JSONObject json = new JSONObject(msg.getMessage());

            mediaPath = json.getString("mediaPath");
            if (!Utils.isUrlValid(mediaPath)) {
                ByDegreeApplication.getImageLoader().displayImage("file://" + mediaPath, imgAnsPreview, ByDegreeApplication.getImgOptions(), null, null);
                imgAnsPreview.setVisibility(View.VISIBLE);
                btnUploadMedia.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, and attaching to any other context fails at once
        // with a RuntimeException.
        if (context instanceof OnAnsImageFragmentInteractionListener) {
            mListener = (OnAnsImageFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    public interface OnAnsImageFragmentInteractionListener {
        void onAnsImageFragmentInteraction(boolean isFromImage);
    }
}
