/*
 * Runs the crop step between CropImage's builder and the caller's onActivityResult. onCreate reads
 * the guidelines name and the source Uri from the intent extras, decodes the picture through
 * loadBitmap and hands it to the CropImageView. The Done click makes saveCrop ask that view for
 * the framed bitmap and write it to a JPEG. loadBitmap opens the source three times through open:
 * once for bounds, once to decode at a power-of-two sample size, and once for EXIF, because each
 * pass uses up its stream. Both failure paths go through finishWithError, so the caller finds the
 * exception under the same extra that CropImage.getActivityResult looks up.
 */
package com.wellevio.and.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Logs.MyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The crop screen that CropImage.activity(uri)...start(activity) opens. It shows the picture in a
 * CropImageView; Done writes the framed part to a JPEG in the cache folder and returns it as the
 * result's data (RESULT_OK). A picture that can't be read or a crop that can't be written ends
 * the screen with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the exception; Cancel and Back end it
 * with RESULT_CANCELED.
 */
public class CropImageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Longest side the picture is decoded at; larger pictures are sampled down.
     */
    private static final int MAX_SIDE = 2048;

    /**
     * The view from the layout that holds the decoded picture and the user's rectangle; saveCrop
     * reads the result back from it.
     */
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_activity);

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        findViewById(R.id.txt_crop_cancel).setOnClickListener(this);
        findViewById(R.id.txt_crop_done).setOnClickListener(this);

        // ON_TOUCH, the builder's default, is kept when the extra is missing or names no constant
        // of Guidelines.
        CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
        String guidelinesName = getIntent().getStringExtra(CropImage.CROP_IMAGE_EXTRA_GUIDELINES);
        if (guidelinesName != null) {
            // valueOf throws IllegalArgumentException for an unknown name; the screen then keeps
            // ON_TOUCH instead of failing.
            try {
                guidelines = CropImageView.Guidelines.valueOf(guidelinesName);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        cropImageView.setGuidelines(guidelines);

        // A missing extra gives null, which loadBitmap turns into a FileNotFoundException, so the
        // screen ends like it would for any unreadable picture.
        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        // Any failure while reading or decoding, runtime ones included, ends the screen with the
        // error result; because finish runs inside onCreate, the screen closes right away.
        try {
            cropImageView.setImageBitmap(loadBitmap(source));
        } catch (Exception e) {
            e.printStackTrace();
            finishWithError(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_crop_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.txt_crop_done:
                saveCrop();
                break;
        }
    }

    private void saveCrop() {
        try {
            // getCroppedImage returns null only when no bitmap was set; raising an IOException
            // sends that case through the same error result.
            Bitmap cropped = cropImageView.getCroppedImage();
            if (cropped == null) {
                throw new IOException("No picture to crop");
            }
            // The millisecond timestamp gives each crop its own file name in the internal cache
            // folder.
            File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream stream = new FileOutputStream(out);
            try {
                // Quality 90 of 100; compress returning false means the JPEG was not fully
                // written, and that becomes an error instead of a result.
                if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream)) {
                    throw new IOException("Could not write " + out.getAbsolutePath());
                }
            } finally {
                // The stream is closed even when compress fails; an IOException from close is also
                // caught below and reported.
                stream.close();
            }
            MyLog.ShowELog("CropImageActivity", "cropped to " + out.getAbsolutePath());
            Intent result = new Intent();
            // A file Uri of the new JPEG, which CropImage.getActivityResult reads back through
            // getData.
            result.setData(Uri.fromFile(out));
            setResult(RESULT_OK, result);
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            finishWithError(e);
        }
    }

    private void finishWithError(Exception error) {
        Intent result = new Intent();
        // The exception travels as a Serializable extra under the key that
        // CropImage.getActivityResult reads.
        result.putExtra(CropImage.CROP_IMAGE_EXTRA_ERROR, error);
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        finish();
    }

    /**
     * Decodes the picture at uri at most MAX_SIDE pixels on its longer side and turns it upright
     * as its EXIF orientation says (cameras often store the turn only there).
     */
    private Bitmap loadBitmap(Uri uri) throws IOException {
        if (uri == null) {
            throw new FileNotFoundException("No picture given");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In this first pass only outWidth and outHeight are filled and no pixels are allocated.
        options.inJustDecodeBounds = true;
        InputStream in = open(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        options.inSampleSize = 1;
        // Doubles the sample size until both sides, divided by it, fit MAX_SIDE: 4000 by 3000
        // stops at 2 (2000 by 1500), 5000 by 3000 needs 4 (1250 by 750). If the bounds pass could
        // not read the data, the sizes stay at -1, the loop ends at once, and the null decode
        // below is reported.
        while (options.outWidth / options.inSampleSize > MAX_SIDE || options.outHeight / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        in = open(uri);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        // decodeStream gives null for data it can't decode as an image.
        if (bitmap == null) {
            throw new IOException("Not a picture: " + uri);
        }

        // degrees stays 0 for ORIENTATION_NORMAL, for a missing tag, and for any other orientation
        // value the switch does not list.
        int degrees = 0;
        in = open(uri);
        try {
            ExifInterface exif = new ExifInterface(in);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            // no readable EXIF: keep the picture as decoded
            e.printStackTrace();
        } finally {
            in.close();
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // filter true smooths the resampling; createBitmap can return the source itself, so
            // the old bitmap is recycled only when a new one came back.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        return bitmap;
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        // openInputStream can return null for a provider; turning that into FileNotFoundException
        // means every caller of open gets a non-null stream.
        if (in == null) {
            throw new FileNotFoundException("Cannot open " + uri);
        }
        return in;
    }
}
