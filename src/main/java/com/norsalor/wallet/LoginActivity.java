/*
 * Shows the login screen by placing a new FirstFragment in login_container when the activity
 * starts fresh.
 */
package com.norsalor.wallet;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts the login form, FirstFragment, which does the whole login.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // After a recreation the fragment manager restores the existing FirstFragment, so
        // replacing it again would throw away its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.login_container, new FirstFragment())
                    .commit();
        }
    }
}
