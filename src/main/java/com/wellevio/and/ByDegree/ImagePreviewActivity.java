/*
 * Reads the path once in onCreate; without one, it toasts and finishes before loading anything.
 * Otherwise it shows a spinner and has Glide load the path into the full-screen view. The request
 * listener hides the spinner on success and on failure.
 */
package com.wellevio.and.ByDegree;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.wellevio.and.Utils.Toaster;

/**
 * Shows one picture full screen. The "ImagePath" extra is a web URL, a local file path or a
 * file:// Uri string; Glide loads any of them. The close control and Back end the screen.
 */
public class ImagePreviewActivity extends AppCompatActivity {

    private ImageView imgPreview;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        imgPreview = (ImageView) findViewById(R.id.img_preview);
        progressBar = (ProgressBar) findViewById(R.id.progress_image_preview);
        ImageView imgClose = (ImageView) findViewById(R.id.img_close_preview);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String imagePath = getIntent().getStringExtra("ImagePath");
        // A null or empty extra is rejected here; the return stops the rest of onCreate from
        // running on a finishing screen.
        if (TextUtils.isEmpty(imagePath)) {
            Toaster.shortToast(R.string.image_preview_failed);
            finish();
            return;
        }

        // Stays visible until one of the listener callbacks below hides it.
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(imagePath)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        Toaster.shortToast(R.string.image_preview_failed);
                        // Returning false leaves the failure to Glide's normal handling. With no
                        // error drawable set, the view stays empty beside the toast.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide put the drawable into imgPreview itself; true
                        // would leave the view blank.
                        return false;
                    }
                })
                .into(imgPreview);
    }
}
