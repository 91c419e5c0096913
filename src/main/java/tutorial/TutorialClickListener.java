/*
 * Handles clicks for the tutorial screen's buttons, with one class serving several buttons through
 * an action code fixed at construction. Code 0 opens LoginActivity with the login type set to
 * LOGIN, code 1 opens TosAgreementActivity, and any other code finishes the tutorial activity.
 */
package tutorial;

import android.content.Intent;
import android.view.View;

import com.galletor.tabioapp.auth.LoginActivity;
import com.galletor.tabioapp.auth.TosAgreementActivity;
import com.galletor.tabioapp.tutorial.TutorialActivity;

import kotlin.jvm.internal.Intrinsics;

import app.auth.LoginType;

public final class TutorialClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick; values other than 0 and 1, such as 2 or -1, all fall to the
     * finish branch.
     */
    public final int action;
    public final TutorialActivity activity;

    public TutorialClickListener(TutorialActivity tutorialActivity, int action) {
        this.action = action;
        this.activity = tutorialActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                TutorialActivity tutorialActivity = this.activity;
                // Fails with an exception if the listener was built with a null activity.
                Intrinsics.checkNotNullParameter(tutorialActivity, "this$0");
                Intent intent = new Intent(tutorialActivity, LoginActivity.class);
                intent.putExtra("INTENT_LOGIN_TYPE", LoginType.LOGIN);
                tutorialActivity.startActivity(intent);
                return;
            case 1:
                TutorialActivity tutorialActivity2 = this.activity;
                Intrinsics.checkNotNullParameter(tutorialActivity2, "this$0");
                tutorialActivity2.startActivity(new Intent(tutorialActivity2, TosAgreementActivity.class));
                return;
            default:
                TutorialActivity tutorialActivity3 = this.activity;
                Intrinsics.checkNotNullParameter(tutorialActivity3, "this$0");
                tutorialActivity3.finish();
                return;
        }
    }
}
