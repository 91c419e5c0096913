/*
 * Click handler for the FAQ screen's two buttons, chosen by action. Action 0 opens
 * TutorialActivity in preview mode. Any other value opens WebActivity on the consultation form
 * path, with the title taken from the screen's consultationTitle view.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.galletor.tabioapp.FaqActivity;
import com.galletor.tabioapp.tutorial.TutorialActivity;
import com.galletor.tabioapp.web.WebActivity;

import databinding.ActivityFaqBinding;

public final class FaqButtonListener implements View.OnClickListener {
    public final int action;
    public final FaqActivity activity;

    public FaqButtonListener(FaqActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        FaqActivity activity = this.activity;
        switch (action) {
            case 0:
                {
                    Intent intent = new Intent(activity, TutorialActivity.class);
                    intent.putExtra("INTENT_TUTORIAL_PREVIEW", true);
                    activity.startActivity(intent);
                    return;
                }
            default:
                {
                    Intent intent = new Intent(activity, WebActivity.class);
                    // The path is relative rather than a full URL. The title is read at click
                    // time, so it follows whatever the view shows then, and activity.binding must
                    // already be set.
                    intent.putExtra("INTENT_WEBVIEW_URL", "/consultation/form/");
                    ActivityFaqBinding binding = activity.binding;
                    intent.putExtra("INTENT_WEBVIEW_TITLE", binding.consultationTitle.getText().toString());
                    activity.startActivity(intent);
                    return;
                }
        }
    }
}
