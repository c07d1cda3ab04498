/*
 * Declares an activity with no members; all behaviour comes from AppCompatActivity.
 */
package com.mivenix.emissio.AfterLoginModules;

import android.support.v7.app.AppCompatActivity;

public class AttendanceParentViewActivity extends AppCompatActivity {
}
