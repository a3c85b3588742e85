/*
 * Shows a sign-up screen with an email already chosen and asks for a password. initView looks up
 * the header buttons, the containers, the description, the email text, the password input, the
 * sign-up button and the terms text. It then sets the password input to masked entry with a Done
 * key and gives it focus. Callers fill in texts and hints, attach listeners, turn the sign-up
 * button on or off and read the password back through getPasswordText. Every setter ignores the
 * call while its field is null.
 */
package kr.co.callalin.android.sns.email.ui.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;

public class NXPEmailLoginSignUpView extends NXPRelativeLayout {

    private TextView titleTextView;
    private ImageButton closeButton;

    private ImageButton backButton;
    private View topContainer;
    private View midContainer;
    private TextView descriptionText;

    private TextView emailIDTextView;
    private NXInputEditView passwordInputEditText;
    private Button signUpButton;
    private TextView termsPolicyTextView;

    public NXPEmailLoginSignUpView(Context context) {
        super(context);
    }

    public NXPEmailLoginSignUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPEmailLoginSignUpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the text of the password input, or an empty string before initView has found the
     * input.
     */
    public String getPasswordText() {
        if (passwordInputEditText != null) {
            return passwordInputEditText.getText();
        }
        return "";
    }

    /**
     * The password input is configured straight after lookup, with no null check, so the layout
     * must contain etPasswordInput. The email is shown in a plain TextView here, so it can be
     * displayed but not edited.
     */
    protected void initView() {

        titleTextView = findViewById(R.id.login_title);
        closeButton = findViewById(R.id.closeBtn);
        backButton = findViewById(R.id.backBtn);
        topContainer = findViewById(R.id.topContainer);
        midContainer = findViewById(R.id.midContainer);
        descriptionText = findViewById(R.id.desc_text);
        emailIDTextView = findViewById(R.id.tvEmail);
        passwordInputEditText = findViewById(R.id.etPasswordInput);
        // Uses the same EditorInfo flags as the email input: an ASCII-capable keyboard, no
        // full-screen extract editor and a Done key. The Done key's action goes through the
        // listener set with setEditorActionListener.
        passwordInputEditText.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        passwordInputEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInputEditText.setTransformationMethod();
        passwordInputEditText.setFocus();

        signUpButton = findViewById(R.id.btSignUp);
        termsPolicyTextView = findViewById(R.id.tvTermsPolicy);
    }

    public void setDescriptionText(String text) {
        if (descriptionText != null) {
            descriptionText.setText(text);
        }
    }

    public void setEditHint(final String text) {
        if (passwordInputEditText != null) {
            passwordInputEditText.setHint(text);
        }
    }

    public void setEditListener(NXInputEditView.NPTextChangedListener l) {
        if (passwordInputEditText != null) {
            passwordInputEditText.setListener(l);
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

    public void setIdText(final String text){
        if(emailIDTextView != null){
            emailIDTextView.setText(text);
        }
    }

    /**
     * Turns the sign-up button on or off. While it is disabled it ignores taps, even with a
     * listener set through setSignUpButton.
     */
    public void setLoginButtonEnabled(boolean enable) {
        if (signUpButton != null) {
            signUpButton.setEnabled(enable);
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
     * Sets the label and the click handler together, so a later call replaces both.
     */
    public void setSignUpButton(final String text, final OnClickListener l) {
        if (signUpButton != null) {
            signUpButton.setText(text);
            signUpButton.setOnClickListener(l);
        }
    }

    /**
     * Makes the whole terms text view the tap target by giving it a click listener. No single word
     * or span inside the text is separately clickable.
     */
    public void setTermsPolicyTextView(final String text, final OnClickListener l) {
        if (termsPolicyTextView != null) {
            termsPolicyTextView.setText(text);
            termsPolicyTextView.setOnClickListener(l);
        }
    }

    public void setTitle(String title) {

        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }
}
