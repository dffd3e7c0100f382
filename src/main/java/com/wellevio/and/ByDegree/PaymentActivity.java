/*
 * Declares an activity with an empty body that inherits all its behaviour from AppCompatActivity.
 */
package com.wellevio.and.ByDegree;

import androidx.appcompat.app.AppCompatActivity;

public class PaymentActivity extends AppCompatActivity {
}
