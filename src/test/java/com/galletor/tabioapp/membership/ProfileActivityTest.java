/*
 * Clears the saved flag so that the main screen routes to the profile screen, then fills gender
 * and birth date through their dialogs and submits them. The started intent is replayed into
 * ProfileActivity, and the dialog choices land in the binding's fields. The submit reaches the
 * server, whose stored user is read back. The flag is then set again, so a second main screen
 * starts nothing. The looper is idled after each dialog and after the submit, so that work they
 * posted runs before the next check.
 */
package com.galletor.tabioapp.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.galletor.tabioapp.MainActivity;
import com.galletor.tabioapp.auth.ProfileActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Asked once by the main screen: gender and birth date picked in their dialogs and sent to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    @Rule
    public final SignedInMember member = new SignedInMember();

    @Test
    public void theMainScreenAsksOnceAndSendsThePickedGenderAndBirthDate() throws Exception {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("com.galletor.tabioapp", Context.MODE_PRIVATE);
        // The rule sets this flag to true for every test, and removing it is what makes the main
        // screen ask. commit is synchronous, so the flag is gone before the activity is created.
        preferences.edit().remove("alreadyUpdateGenderAndBirthday").commit();
        Intent asked = shadowOf(Robolectric.setupActivity(MainActivity.class)).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), asked.getComponent().getClassName());
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, asked).setup().get();
        activity.binding.genderField.performClick();
        AlertDialog genders = (AlertDialog) ShadowDialog.getLatestDialog();
        // Selects index 1 of the single-choice list, the second entry, before the positive button
        // confirms it.
        genders.getListView().performItemClick(null, 1, 1);
        genders.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.binding.birthdayField.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month index 3 shows as 04 in the field checked
        // below.
        picker.updateDate(1990, 3, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("男性", activity.binding.genderField.getText().toString());
        assertEquals("1990/04/01", activity.binding.birthdayField.getText().toString());

        activity.binding.submitButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reading the user back from the server by member number shows the request was actually
        // sent, not just that the fields were filled.
        assertEquals("男性", member.server.user("1000000000001").getString("sex"));
        assertEquals("1990/04/01", member.server.user("1000000000001").getString("birth"));
        assertTrue(preferences.getBoolean("alreadyUpdateGenderAndBirthday", false));
        assertTrue(activity.isFinishing());
        // A fresh main screen now starts nothing, because the submit set the flag back to true.
        assertNull(shadowOf(Robolectric.setupActivity(MainActivity.class)).getNextStartedActivity());
    }
}
