/*
 * Takes the date picked in a DatePickerDialog, stores it as ProfileActivity.birthday, and then
 * refills the profile form.
 */
package app.auth;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.galletor.tabioapp.auth.ProfileActivity;

import java.util.Locale;

import runtime.Checks;
import util.DateUtils;

public final class BirthDateListener implements DatePickerDialog.OnDateSetListener {
    public final ProfileActivity activity;

    public BirthDateListener(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override // android.app.DatePickerDialog.OnDateSetListener
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        ProfileActivity profileActivity = this.activity;
        Checks.checkParameter(profileActivity, "this$0");
        Locale locale = Locale.JAPAN;
        Checks.checkExpression(locale, "JAPAN");
        // DatePicker months are zero-based, hence month + 1. For example, (1990, 0, 5) becomes
        // "1990/1/5 00:00:00", which DateUtils parses with the yyyy/MM/dd HH:mm:ss pattern in the
        // Japanese locale.
        profileActivity.birthday = DateUtils.parseDate(year + "/" + (month + 1) + "/" + dayOfMonth + " 00:00:00", "yyyy/MM/dd HH:mm:ss", locale);
        // Runs after birthday is assigned, so the refilled fields see the new date.
        profileActivity.populateFields();
    }
}
