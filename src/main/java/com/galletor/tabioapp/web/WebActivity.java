/*
 * Passes the URL and logged-in flag extras on as WebFragment arguments and adds that fragment to
 * web_container. The screen's title comes from the title extra.
 */
package com.galletor.tabioapp.web;

import android.content.Intent;
import android.os.Bundle;

import com.galletor.tabioapp.R;

import app.ui.BaseActivity;

import webview.WebFragment;

/**
 * Hosts WebFragment for a site path or address: INTENT_WEBVIEW_URL, INTENT_WEBVIEW_TITLE and
 * INTENT_WEBVIEW_AS_LOGGED_IN_USER (true unless given).
 */
public final class WebActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Intent intent = getIntent();
        setTitle(intent.getCharSequenceExtra("INTENT_WEBVIEW_TITLE"));
        // The up arrow is set only when the theme provides an action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After recreation the FragmentManager restores the fragment, so it is added only once.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            // The URL extra is passed on unchanged, and is null if absent.
            arguments.putString("ARG_WEBVIEW_URL", intent.getStringExtra("INTENT_WEBVIEW_URL"));
            arguments.putBoolean("ARG_AS_LOGGED_IN_USER", intent.getBooleanExtra("INTENT_WEBVIEW_AS_LOGGED_IN_USER", true));
            WebFragment fragment = new WebFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.web_container, fragment).commit();
        }
    }
}
