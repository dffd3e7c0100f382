/*
 * Hosts the payment form: FormPaymentFragment, built from the launching intent's "shotsId" string
 * extra, replaces whatever the root container holds.
 */
package com.wellevio.and.Shots;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Fragments.FormPaymentFragment;

public class ShotsPayActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shots_pay);


        LinearLayout root = findViewById(R.id.root);
        String shotsId = getIntent().getStringExtra("shotsId");

        FragmentTransaction transaction  = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.root, FormPaymentFragment.getInstance(shotsId));
        transaction.commit();


    }
}
