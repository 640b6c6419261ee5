/*
 * Shows the agreement layout, sets the title bar to the user_protocol string and closes the screen
 * when the back button is tapped.
 */
package com.lorvevio.wewars.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.BaseActivity;

/**
 * The user agreement, opened from registration and from About.
 */
public class ProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and back button are looked up after setContentView, because findViewById only
        // finds views in the layout set here.
        setContentView(R.layout.activity_protocol);
        ((TextView) findViewById(R.id.titleview)).setText(R.string.user_protocol);
        findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
