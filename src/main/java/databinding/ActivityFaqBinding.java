/*
 * Wraps the FAQ layout's root and looks up its two title labels once, so the screen can set them
 * without searching the tree again.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galletor.tabioapp.R;

/**
 * The views of R.layout.activity_faq (FaqActivity).
 */
public final class ActivityFaqBinding {
    public final LinearLayout root;
    public final TextView tutorialTitle;
    public final TextView consultationTitle;

    public ActivityFaqBinding(LinearLayout root) {
        this.root = root;
        this.tutorialTitle = root.findViewById(R.id.tutorial_title);
        this.consultationTitle = root.findViewById(R.id.consultation_title);
    }

    public static ActivityFaqBinding inflate(LayoutInflater inflater) {
        // The parent is null, so the root's layout_ attributes are dropped; the cast fails unless
        // the root is a LinearLayout.
        return new ActivityFaqBinding((LinearLayout) inflater.inflate(R.layout.activity_faq, null, false));
    }
}
