package com.galletor.tabioapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.galletor.tabioapp.auth.ProfileActivity;
import com.galletor.tabioapp.tutorial.TutorialActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import api.ApiClient;
import app.model.UserAccount;
import app.ui.BaseActivity;

import events.MainEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.realm.w_2;

/**
 * The main screen: the bottom navigation between home, store search and the membership card, the FAQ in
 * the action bar and the beacon SDK's in-store button. Without a
 * signed-in user (a new install, or after a logout) the tutorial opens instead, as after a logout.
 */
public class MainActivity extends BaseActivity {
    public static final int $stable = 0;
    public static final int DEFAULT_VALUE = 0;

    public BottomNavigationView bottomNavigation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserAccount user = ApiClient.currentUser(w_2.L());
        // finish() and return, so no navigation is set up for a user who must sign in first.
        if (user == null || !user.isLoggedIn()) {
            startActivity(new Intent(this, TutorialActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // The cast needs nav_host in activity_main to be a NavHostFragment.
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host);
        NavController navController = host.getNavController();
        bottomNavigation = findViewById(R.id.bottom_navigation);
        NavigationUI.setupWithNavController(bottomNavigation, navController);
        // Built from the bottom menu, every tab is a top-level destination, so none shows an up
        // arrow.
        NavigationUI.setupActionBarWithNavController(this, navController, new AppBarConfiguration.Builder(bottomNavigation.getMenu()).build());
        bindInStoreButton(findViewById(R.id.in_store_button));
        // A member who has not registered gender and birth date yet is asked once (ProfileUpdateHandler sets the flag).
        if (!getSharedPreferences("com.galletor.tabioapp", MODE_PRIVATE).getBoolean("alreadyUpdateGenderAndBirthday", false)) {
            // Opened on top; this screen stays below it and is seen when the profile closes.
            startActivity(new Intent(this, ProfileActivity.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.faq_menu).setOnMenuItemClickListener(item -> {
            startActivity(new Intent(this, FaqActivity.class));
            return true;
        });
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so events never switch tabs on a stopped screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop to pair with the register in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** Shows the tab at the event's position. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(MainEvent event) {
        // event.id is a menu position, not an item id; a position outside the menu throws.
        bottomNavigation.setSelectedItemId(bottomNavigation.getMenu().getItem(event.id).getItemId());
    }
}
