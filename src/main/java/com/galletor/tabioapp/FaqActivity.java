/*
 * Inflates the FAQ layout through its view binding, titles the screen and wires its two entries.
 * The tutorial title gets a FaqButtonListener of kind 0 and the consultation title one of kind 1,
 * each holding this activity.
 */
package com.galletor.tabioapp;

import android.os.Bundle;

import app.ui.BaseActivity;
import app.ui.FaqButtonListener;

import databinding.ActivityFaqBinding;

/**
 * FAQ: the app's tutorial again, or the consultation form.
 */
public final class FaqActivity extends BaseActivity {
    public static final int $stable = 0;
    public ActivityFaqBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityFaqBinding.inflate(getLayoutInflater());
        setContentView(binding.root);
        setTitle(R.string.faq_title);
        binding.tutorialTitle.setOnClickListener(new FaqButtonListener(this, 0));
        binding.consultationTitle.setOnClickListener(new FaqButtonListener(this, 1));
    }
}
