/*
 * Inflates the profile layout and keeps its gender and birthday fields, submit button and progress
 * bar for direct access.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galletor.tabioapp.R;

/**
 * The views of R.layout.activity_profile (ProfileActivity).
 */
public final class ActivityProfileBinding {
    public final FrameLayout root;
    public final TextView genderField;
    public final TextView birthdayField;
    public final Button submitButton;
    public final ProgressBar progress;

    /**
     * Each lookup runs once here; an id absent from the layout leaves that field null.
     */
    public ActivityProfileBinding(FrameLayout root) {
        this.root = root;
        this.genderField = root.findViewById(R.id.gender_field);
        this.birthdayField = root.findViewById(R.id.birthday_field);
        this.submitButton = root.findViewById(R.id.submit_button);
        this.progress = root.findViewById(R.id.progress);
    }

    public static ActivityProfileBinding inflate(LayoutInflater inflater) {
        // The cast throws ClassCastException unless the layout's root is a FrameLayout.
        return new ActivityProfileBinding((FrameLayout) inflater.inflate(R.layout.activity_profile, null, false));
    }
}
