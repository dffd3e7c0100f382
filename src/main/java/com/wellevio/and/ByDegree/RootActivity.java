/*
 * Bare AppCompatActivity with no layout or behaviour; onCreate only calls the superclass.
 */
package com.wellevio.and.ByDegree;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class RootActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
