package com.norsalor.wallet;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown by the splash when the server refuses this version of the app, or the check fails.
 */
public class UpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
    }
}
