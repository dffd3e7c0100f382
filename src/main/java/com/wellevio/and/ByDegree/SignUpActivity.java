/*
 * Shows the sign-up layout and nothing else; no views, listeners or data are wired to it.
 */
package com.wellevio.and.ByDegree;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SignUpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);


    }
}
