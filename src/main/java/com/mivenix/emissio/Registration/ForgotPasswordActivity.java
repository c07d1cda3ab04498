/*
 * Declares an activity with no members; all behaviour comes from AppCompatActivity.
 */
package com.mivenix.emissio.Registration;

import android.support.v7.app.AppCompatActivity;

public class ForgotPasswordActivity extends AppCompatActivity {
}
