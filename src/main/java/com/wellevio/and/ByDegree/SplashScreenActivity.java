package com.wellevio.and.ByDegree;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher, and the screen the crash handler restarts into. Shows the splash, then opens the
 * home screen for guests and signed-in users alike and finishes.
 */
public class SplashScreenActivity extends AppCompatActivity {

    private static final int SPLASH_TIME = 1500;
    // Named, not linked: the home screen joins the build only with the screens it opens (README).
    private static final String HOME = "com.wellevio.and.ByDegree.CourseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent().setClassName(SplashScreenActivity.this, HOME));
                finish();
            }
        }, SPLASH_TIME);
    }
}
