/*
 * Keeps the chosen gender and birthday in two fields that start null, and populateFields shows
 * them in the form. The gender dialog and the date picker pass their picks to listeners that hold
 * this activity. Submit posts whichever of the two are set to the customer update endpoint and
 * hands the outcome to ProfileUpdateHandler. Each request's subscription is held in one
 * CompositeDisposable that onDestroy clears.
 */
package com.galletor.tabioapp.auth;

import android.app.DatePickerDialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import api.ApiClient;
import app.auth.ActionRunner;
import app.auth.BirthDateListener;
import app.auth.Gender;
import app.auth.GenderDialogClickListener;
import app.auth.ProfileUpdateHandler;
import app.auth.ResponseProcessor;
import app.ui.BaseActivity;
import com.galletor.tabioapp.R;
import databinding.ActivityProfileBinding;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.kotlin.DisposableKt;
import io.reactivex.rxjava3.kotlin.SubscribersKt;
import io.reactivex.rxjava3.schedulers.Schedulers;
import kotlin.jvm.internal.Ref;

/**
 * The member's gender and birth date, picked in dialogs and sent to the shop; once sent the
 * screen is not asked for again ("alreadyUpdateGenderAndBirthday").
 */
public final class ProfileActivity extends BaseActivity {
    public static final int defaultIndex = 0;

    public ActivityProfileBinding binding;
    public Gender gender;
    public Date birthday;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityProfileBinding.inflate(getLayoutInflater());
        setContentView(binding.root);
        setTitle(R.string.profile_title);
        // BaseActivity's progressBar is pointed at this layout's bar before submit can call
        // showProgress.
        progressBar = binding.progress;
        binding.genderField.setOnClickListener(view -> showGenderDialog());
        binding.birthdayField.setOnClickListener(view -> showBirthdayDialog());
        binding.submitButton.setOnClickListener(view -> submit());
        // On a fresh start both fields are still null, so this first call shows two empty fields.
        populateFields();
    }

    @Override
    protected void onDestroy() {
        // Disposing the pending update keeps a late response from reaching the handlers of a
        // destroyed screen.
        disposables.clear();
        super.onDestroy();
    }

    public final void populateFields() {
        binding.genderField.setText(gender != null ? gender.label : "");
        // Dates are shown in the same yyyy/MM/dd form that submit sends, for example 1990/04/05.
        binding.birthdayField.setText(birthday != null ? new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(birthday) : "");
    }

    private void showGenderDialog() {
        Gender[] genders = Gender.values();
        String[] items = new String[genders.length];
        for (int i = 0; i < genders.length; i++) {
            items[i] = genders[i].label;
        }
        Ref.IntRef selectedRow = new Ref.IntRef();
        // The shared holder starts at the current gender's position, or at the first gender when
        // none is picked. The choice listener overwrites it on each tap, and
        // GenderDialogClickListener reads it together with the labels when OK is pressed.
        selectedRow.element = gender != null ? gender.ordinal() : 0;
        new AlertDialog.Builder(this)
                .setTitle(R.string.profile_gender)
                .setSingleChoiceItems(items, selectedRow.element, (dialog, which) -> selectedRow.element = which)
                .setPositiveButton("OK", new GenderDialogClickListener(this, items, selectedRow))
                .show();
    }

    private void showBirthdayDialog() {
        // With no birthday yet the picker opens on today's date. Calendar months are 0-based, as
        // DatePickerDialog expects.
        Calendar calendar = Calendar.getInstance();
        if (birthday != null) {
            calendar.setTime(birthday);
        }
        new DatePickerDialog(this, new BirthDateListener(this), calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void submit() {
        // Disabling the button first keeps repeated taps from starting further posts.
        binding.submitButton.setEnabled(false);
        showProgress();
        HashMap<String, Object> params = new HashMap<>();
        // Unset values are left out of the map, so with nothing picked an empty map is posted.
        if (gender != null) {
            params.put("sex", gender.label);
        }
        if (birthday != null) {
            params.put("birth", new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(birthday));
        }
        // The post runs on an IO thread and ResponseProcessor.FIRST maps the reply. The handlers
        // and ActionRunner kind 0 run on the main thread, and doFinally runs after either outcome.
        DisposableKt.addTo(SubscribersKt.subscribeBy(ApiClient.request("/apps/update_customer_v2.php", "post", params)
                .subscribeOn(Schedulers.io())
                .map(ResponseProcessor.FIRST)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new ActionRunner(this, 0)),
                new ProfileUpdateHandler(this, 0), new ProfileUpdateHandler(this, 1)), disposables);
    }
}
