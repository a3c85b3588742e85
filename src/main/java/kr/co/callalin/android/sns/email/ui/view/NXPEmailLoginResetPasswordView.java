/*
 * Shows an email address and a reset-password button. initView looks up the title, the close and
 * back buttons, the email text and the reset button by id. The public methods set their texts,
 * listeners and enabled state. Each one skips its work while its field is still null, which
 * happens before initView has run or when the layout lacks that id.
 */
package kr.co.callalin.android.sns.email.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;

public class NXPEmailLoginResetPasswordView extends NXPRelativeLayout {

    private TextView titleTextView;
    private ImageButton closeButton;

    private ImageButton backButton;

    private TextView emailTextView;
    private Button resetPasswordButton;

    public NXPEmailLoginResetPasswordView(Context context) {
        super(context);
    }

    public NXPEmailLoginResetPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPEmailLoginResetPasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the displayed email as a CharSequence, so any styling spans passed through setEmail
     * come back as well. Returns an empty string when the text view is missing.
     */
    public CharSequence getEmail() {
        if (emailTextView != null) {
            return emailTextView.getText();
        }
        return "";
    }

    protected void initView() {

        titleTextView = findViewById(R.id.login_title);
        closeButton = findViewById(R.id.closeBtn);
        backButton = findViewById(R.id.backBtn);

        emailTextView = findViewById(R.id.tvEmail);
        resetPasswordButton = findViewById(R.id.btResetPasswd);
    }

    public void setEmail(final CharSequence email ) {
        if (emailTextView != null) {
            emailTextView.setText(email);
        }
    }

    public void setOnBackButtonClickListener(final OnClickListener l) {
        if (backButton != null) {
            backButton.setOnClickListener(l);
        }
    }

    public void setOnCloseButtonClickListener(final OnClickListener l) {
        if (closeButton != null) {
            closeButton.setOnClickListener(l);
        }
    }

    /**
     * Sets the label and the click handler in one call, so a later call replaces both.
     */
    public void setResetPasswordButton(final String text, final OnClickListener l) {
        if (resetPasswordButton != null) {
            resetPasswordButton.setText(text);
            resetPasswordButton.setOnClickListener(l);
        }
    }

    /**
     * A disabled button ignores taps even when a listener has been set through
     * setResetPasswordButton.
     */
    public void setResetPasswordButtonEnabled(boolean enable) {
        if (resetPasswordButton != null) {
            resetPasswordButton.setEnabled(enable);
        }
    }

    public void setTitle(String title) {

        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }
}
