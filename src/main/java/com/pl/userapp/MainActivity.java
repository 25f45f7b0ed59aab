/*
 * Inflates activity_main and makes its change-password button open ChangePasswordActivity through
 * BaseActivity.openActivity.
 */
package com.pl.userapp;

import android.os.Bundle;

import ui.BaseActivity;

/**
 * The screen opened after a login.
 */
public class MainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.changePasswordBT).setOnClickListener(v -> openActivity(this, ChangePasswordActivity.class));
    }
}
