/*
 * Shows the activity_im_users layout and nothing more; it has no state, listeners or data loading
 * of its own.
 */
package com.wellevio.and.Chats;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.wellevio.and.ByDegree.R;

public class ImUsersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_users);
    }
}
