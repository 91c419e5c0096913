/*
 * Opens the FAQ screen and checks that its tutorial row asks for a tutorial preview. It then
 * follows the consultation row into the web screen. The web screen is built from the intent the
 * FAQ started, loads the form under the test server's base URL, and its button hands the page to
 * an outside view intent.
 */
package com.galletor.tabioapp.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.galletor.tabioapp.FaqActivity;
import com.galletor.tabioapp.R;
import com.galletor.tabioapp.web.WebActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Site pages in the app's web screen, reached from the FAQ. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    @Rule
    public final SignedInMember member = new SignedInMember();

    @Test
    public void faqOpensTheConsultationFormOnTheShopsSite() {
        FaqActivity faq = Robolectric.setupActivity(FaqActivity.class);
        faq.binding.tutorialTitle.performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // consultation row's intent.
        assertTrue(shadowOf(faq).getNextStartedActivity().getBooleanExtra("INTENT_TUTORIAL_PREVIEW", false));
        faq.binding.consultationTitle.performClick();
        Intent intent = shadowOf(faq).getNextStartedActivity();
        assertEquals("お問い合わせ", intent.getStringExtra("INTENT_WEBVIEW_TITLE"));

        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.web_view);
        // The expected URL is built from the server's own url(), so the check does not depend on
        // the port it started on.
        assertEquals(member.server.url() + "/consultation/form/", shadowOf(view).getLastLoadedUrl());
        web.findViewById(R.id.web_button).performClick();
        // ACTION_VIEW passes the page to whichever app handles view intents, outside the web
        // screen.
        assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());
    }
}
