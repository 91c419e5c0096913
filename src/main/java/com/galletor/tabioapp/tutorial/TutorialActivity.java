/*
 * Fills a ViewPager2 with three fixed tutorial pages and sets up the login, start and close
 * buttons by the preview extra. A preview shows only close; otherwise only login and start are
 * shown. The activity extends AppCompatActivity directly, not BaseActivity.
 */
package com.galletor.tabioapp.tutorial;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.galletor.tabioapp.R;

import java.util.ArrayList;

import tutorial.TutorialAdapter;
import tutorial.TutorialClickListener;
import tutorial.TutorialItem;

/**
 * The tutorial pages with the start (terms agreement) and login buttons; opened from the FAQ as a
 * preview it only offers to close, and after a logout it says so.
 */
public class TutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        ArrayList<TutorialItem> items = new ArrayList<>();
        // Each page has a key, an image and its caption text, and the order here is the paging
        // order.
        items.add(new TutorialItem("card", R.drawable.tutorial_card, "アプリが会員証になります。\nお買い物の際にご提示いただくとポイントが貯まります。"));
        items.add(new TutorialItem("coupon", R.drawable.tutorial_coupon, "お得なクーポンやお知らせをアプリでお届けします。"));
        items.add(new TutorialItem("store", R.drawable.tutorial_store, "お近くの店舗を地図から探せます。"));
        ViewPager2 pager = findViewById(R.id.pager);
        pager.setAdapter(new TutorialAdapter(this, items));

        boolean preview = getIntent().getBooleanExtra("INTENT_TUTORIAL_PREVIEW", false);
        View loginButton = findViewById(R.id.login_button);
        View startButton = findViewById(R.id.start_button);
        View closeButton = findViewById(R.id.close_button);
        // The three buttons share TutorialClickListener, told apart by kinds 0, 1 and 2, and each
        // gets a listener even when hidden.
        loginButton.setOnClickListener(new TutorialClickListener(this, 0));
        startButton.setOnClickListener(new TutorialClickListener(this, 1));
        closeButton.setOnClickListener(new TutorialClickListener(this, 2));
        loginButton.setVisibility(preview ? View.GONE : View.VISIBLE);
        startButton.setVisibility(preview ? View.GONE : View.VISIBLE);
        closeButton.setVisibility(preview ? View.VISIBLE : View.GONE);

        // Checking savedInstanceState shows the logout toast only on first creation, not again
        // after rotation.
        if (savedInstanceState == null && getIntent().getBooleanExtra("INTENT_SHOW_LOGOUT", false)) {
            Toast.makeText(this, "ログアウトしました", Toast.LENGTH_LONG).show();
        }
    }
}
