/*
 * Minimal AppCompat activity whose onCreate only delegates to the base class setup.
 */
package com.ralvario.moduleuser;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
