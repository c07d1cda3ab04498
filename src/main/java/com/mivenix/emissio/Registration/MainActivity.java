/*
 * Hosts LoginFragment in R.id.container, adding it once per fresh start.
 */
package com.mivenix.emissio.Registration;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mivenix.emissio.R;
import com.mivenix.emissio.Registration.Fragments.LoginFragment;

/**
 * The launcher: shows the login screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a recreation the fragment manager restores LoginFragment by itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new LoginFragment()).commit();
        }
    }
}
