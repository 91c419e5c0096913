/*
 * Opens the tutorial screen without a server or stored user and checks its three pages, the first
 * page's text, and where its two buttons lead: the login button to the login screen with
 * LoginType.LOGIN, the start button to the terms screen.
 */
package com.galletor.tabioapp.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.galletor.tabioapp.R;
import com.galletor.tabioapp.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.auth.LoginType;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    @Test
    public void pagesLeadToLoginAndToTheTerms() {
        TutorialActivity activity = Robolectric.setupActivity(TutorialActivity.class);
        ViewPager2 pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getItemCount());
        TextView description = activity.findViewById(R.id.description);
        assertEquals("アプリが会員証になります。\nお買い物の際にご提示いただくとポイントが貯まります。", description.getText().toString());

        activity.findViewById(R.id.login_button).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // LoginType comes back as a Serializable extra under the same key LoginActivityTest.open
        // uses.
        assertEquals(LoginType.LOGIN, login.getSerializableExtra("INTENT_LOGIN_TYPE"));

        activity.findViewById(R.id.start_button).performClick();
        assertEquals(TosAgreementActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
