/*
 * Inflates the login layout and looks up each of its twenty named views once, so the form,
 * buttons, progress bar and toolbar are reached through fields instead of repeated searches.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galletor.tabioapp.R;

/**
 * The views of R.layout.activity_login (LoginActivity).
 */
public final class ActivityLoginBinding {
    public final FrameLayout root;
    public final Toolbar toolbar;
    public final ProgressBar progress;
    public final View loginTitleView;
    public final TextView loginTitle;
    public final View loginDescriptionBg;
    public final ImageView loginDescriptionIcon;
    public final TextView loginDescriptionTitle;
    public final TextView loginDescription;
    public final View loginSubTitle;
    public final View formView;
    public final View emailView;
    public final EditText emailField;
    public final View passwordView;
    public final EditText passwordField;
    public final Button loginButton;
    public final TextView passwordResetButton;
    public final View formDivider;
    public final Button lineButton;
    public final View signUpView;
    public final TextView signUpButton;

    /**
     * findViewById searches the whole tree under root; an id missing from the layout leaves its
     * field null, and a view whose class does not fit the field's type throws ClassCastException
     * here.
     */
    public ActivityLoginBinding(FrameLayout root) {
        this.root = root;
        this.toolbar = root.findViewById(R.id.toolbar);
        this.progress = root.findViewById(R.id.progress);
        this.loginTitleView = root.findViewById(R.id.login_title_view);
        this.loginTitle = root.findViewById(R.id.login_title);
        this.loginDescriptionBg = root.findViewById(R.id.login_description_bg);
        this.loginDescriptionIcon = root.findViewById(R.id.login_description_icon);
        this.loginDescriptionTitle = root.findViewById(R.id.login_description_title);
        this.loginDescription = root.findViewById(R.id.login_description);
        this.loginSubTitle = root.findViewById(R.id.login_sub_title);
        this.formView = root.findViewById(R.id.form_view);
        this.emailView = root.findViewById(R.id.email_view);
        // Only emailField and passwordField must be EditTexts; email_view and password_view are
        // typed as plain View, so any view class fits those ids.
        this.emailField = root.findViewById(R.id.email_field);
        this.passwordView = root.findViewById(R.id.password_view);
        this.passwordField = root.findViewById(R.id.password_field);
        this.loginButton = root.findViewById(R.id.login_button);
        // passwordResetButton and signUpButton are typed TextView, so the layout may use a
        // TextView or a Button for them, since Button extends TextView.
        this.passwordResetButton = root.findViewById(R.id.password_reset_button);
        this.formDivider = root.findViewById(R.id.form_divider);
        this.lineButton = root.findViewById(R.id.line_button);
        this.signUpView = root.findViewById(R.id.sign_up_view);
        this.signUpButton = root.findViewById(R.id.sign_up_button);
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        // The layout is inflated without a parent, so its root's layout_ attributes are not
        // applied, and the root must be a FrameLayout or the cast fails.
        return new ActivityLoginBinding((FrameLayout) inflater.inflate(R.layout.activity_login, null, false));
    }
}
