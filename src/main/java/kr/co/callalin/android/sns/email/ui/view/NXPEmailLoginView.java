/*
 * Shows a password login screen for an email address that is already known. initView looks up the
 * header buttons, the email text, the password input, the login button and the forgot-password
 * text, then sets the input to masked password entry with focus. Callers set texts and listeners,
 * clear or prefill the password, turn the login button on or off, and read the password either as
 * a String or as an Editable. Each public method ignores the call while its target field is still
 * null.
 */
package kr.co.callalin.android.sns.email.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;

public class NXPEmailLoginView extends NXPRelativeLayout {

    private TextView titleTextView;
    private ImageButton closeButton;

    private ImageButton backButton;

    private TextView emailIDTextView;
    private NXInputEditView passwordInputEditText;
    private Button loginButton;

    private TextView forgotButton;

    public NXPEmailLoginView(Context context) {
        super(context);
    }

    public NXPEmailLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPEmailLoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the password input's text, or an empty string when the input has not been looked up.
     */
    public String getPasswordText() {
        if (passwordInputEditText != null) {
            return passwordInputEditText.getText();
        }
        return "";
    }

    /**
     * Unlike getPasswordText, this returns null rather than an empty value when the input is
     * missing. Callers must check for null before using the Editable.
     */
    public Editable getPasswordTextEditable() {
        if (passwordInputEditText != null) {
            return passwordInputEditText.getTextEditable();
        }
        return null;
    }

    /**
     * The password input is configured right after lookup, with no null check, so etPasswordInput
     * must be in the layout. Any other missing id only turns its setters into no-ops.
     */
    protected void initView() {

        titleTextView = findViewById(R.id.login_title);
        closeButton = findViewById(R.id.closeBtn);
        backButton = findViewById(R.id.backBtn);

        emailIDTextView = findViewById(R.id.tvEmail);
        passwordInputEditText = findViewById(R.id.etPasswordInput);
        // The EditorInfo flags ask for an ASCII-capable keyboard, no full-screen extract editor in
        // landscape and a Done action key. The listener from setEditorActionListener is set on
        // this same input.
        passwordInputEditText.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        passwordInputEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInputEditText.setTransformationMethod();
        passwordInputEditText.setFocus();
        loginButton = findViewById(R.id.btLogin);
        forgotButton = findViewById(R.id.forgot_btn);
    }

    public void setEditHint(final String text) {
        if (passwordInputEditText != null) {
            passwordInputEditText.setHint(text);
        }
    }

    public void setEditorActionListener(final TextView.OnEditorActionListener l) {
        if (passwordInputEditText != null) {
            passwordInputEditText.setEditorActionListener(l);
        }
    }

    public void setErrorMessage(final String message) {
        if (passwordInputEditText != null) {
            passwordInputEditText.setErrorMessage(message);
        }
    }

    /**
     * The forgot-password control is a TextView. It becomes clickable once this listener is
     * attached, and the same call sets its label.
     */
    public void setForgotButton(final String text, final OnClickListener l) {
        if (forgotButton != null) {
            forgotButton.setText(text);
            forgotButton.setOnClickListener(l);
        }
    }

    public void setIdText(final String text) {
        if (emailIDTextView != null) {
            emailIDTextView.setText(text);
        }
    }

    /**
     * Sets the label and the click handler together. A view keeps only one click listener, so a
     * later call replaces the earlier one.
     */
    public void setLoginButton(final String text, final OnClickListener l) {
        if (loginButton != null) {
            loginButton.setText(text);
            loginButton.setOnClickListener(l);
        }
    }

    public void setLoginButtonEnabled(boolean enable) {
        if (loginButton != null) {
            loginButton.setEnabled(enable);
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
     * Replaces the contents of the password input. Passing an empty string clears it.
     */
    public void setPasswordText(final String text) {
        if (passwordInputEditText != null) {
            passwordInputEditText.setText(text);
        }
    }

    public void setPasswordTextChangeListener(NXInputEditView.NPTextChangedListener l) {
        if (passwordInputEditText != null) {
            passwordInputEditText.setListener(l);
        }
    }

    public void setTitle(String title) {

        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }
}
