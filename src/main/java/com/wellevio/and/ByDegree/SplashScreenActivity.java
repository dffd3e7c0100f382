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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashScreenActivity.this, CourseActivity.class));
                finish();
            }
        }, SPLASH_TIME);
    }
}
