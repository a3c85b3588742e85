/*
 * Builds a reset-password form with a six-digit code field that has a resend button, a
 * new-password field, a confirm-password field, a reset button and a cancel text. initView finds
 * these views and fills their hints and labels with strings localized to the locale held by the
 * common preference controller. Each field's text-change listener clears that field's error and
 * then calls disableButtonIfCharSequenceIsZero, so the reset button's enabled state follows the
 * lengths of all three fields. Callers read input through the getters, show errors through the
 * set...ErrorMessage methods and attach click listeners. Most of these accessors return early when
 * initView did not find the view they use.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.NXRightClickableEditTextView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPArenaResetPasswordView extends NXPRelativeLayout {

    /**
     * Caps the code field through a LengthFilter; together with the "> 5" test below, the reset
     * button can turn on only when exactly six characters are present.
     */
    private static final int INPUT_FILTER_MAX_LENGTH_CODE                = 6;

    private TextView titleTextView                                       = null;
    private NXRightClickableEditTextView codeInputEditView                = null;
    private NXInputEditView passwordInputEditView                        = null;
    private NXInputEditView confirmPasswordInputEditView                 = null;
    private Button resetButton                                           = null;
    private TextView orCancelTextView                                    = null;

    public NXPArenaResetPasswordView(Context context) {
        super(context);
    }

    public NXPArenaResetPasswordView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public NXPArenaResetPasswordView(Context context, AttributeSet attr, int defaultStyle) {
        super(context, attr, defaultStyle);
    }

    /**
     * Despite its name, this enables the button only when the code has at least six characters and
     * both password fields are non-empty. For example, code "12345" with password "a" and confirm
     * "a" leaves it disabled, and adding a sixth digit enables it. A missing input view always
     * disables the button, and a missing button makes this a no-op.
     */
    private void disableButtonIfCharSequenceIsZero() {

        if (resetButton == null) {
            return;
        }

        if (codeInputEditView == null || passwordInputEditView == null || confirmPasswordInputEditView == null) {

            resetButton.setEnabled(false);
            return;
        }

        // The three lengths are read from the stored views, not from the listener's CharSequence,
        // so an edit in any one field re-checks all of them.
        if (codeInputEditView.getTextLength() > 5 && passwordInputEditView.getTextLength() > 0
                && confirmPasswordInputEditView.getTextLength() > 0) {
            resetButton.setEnabled(true);
        } else {

            resetButton.setEnabled(false);
        }
    }

    public void clearCode() {

        if (codeInputEditView == null) {
            return;
        }

        codeInputEditView.setText("");
    }

    public void clearConfirmPasswordText() {

        if (confirmPasswordInputEditView == null) {
            return;
        }

        confirmPasswordInputEditView.setText("");
    }

    public void clearPasswordText() {

        if (passwordInputEditView == null) {
            return;
        }

        passwordInputEditView.setText("");
    }

    /**
     * Returns "" when the code field is absent, while the Editable getters below return null in
     * that case.
     */
    public String getCodeText() {

        if (codeInputEditView == null) {
            return "";
        }

        return codeInputEditView.getText();

    }

    /**
     * Unlike the Editable getter, this has no null guard, so it needs initView to have found the
     * confirm field.
     */
    public int getConfirmPasswordLength() {
        return confirmPasswordInputEditView.getTextLength();
    }

    public Editable getConfirmPasswordTextEditable() {

        if (confirmPasswordInputEditView == null) {
            return null;
        }

        return confirmPasswordInputEditView.getTextEditable();
    }

    /**
     * Also unguarded, so it needs initView to have found the password field.
     */
    public int getPasswordLength() {
        return passwordInputEditView.getTextLength();
    }

    public Editable getPasswordTextEditable() {

        if (passwordInputEditView == null) {
            return null;
        }

        return passwordInputEditView.getTextEditable();
    }

    @Override
    protected void initView() {

        // The locale is read once and reused for every label below, except the resend label, which
        // reads the preference again.
        String defaultLocale = NXToyCommonPreferenceController.getInstance().getLocale();

        titleTextView = findViewById(R.id.nexon_arena_reset_password_title);

        TextView mainMessageTextView = findViewById(R.id.nexon_arena_reset_password_main_message);
        if (mainMessageTextView != null) {

            mainMessageTextView.setText(NXLocalizedString.getText(getContext(), defaultLocale,
                    R.string.npres_auth_arena_reset_password_verify_description));
        }

        codeInputEditView = findViewById(R.id.nexon_arena_reset_password_code_edit_text);
        if (codeInputEditView != null) {

            // A single LengthFilter drops any characters typed or pasted past the sixth.
            InputFilter[] filter = new InputFilter[1];
            filter[0] = new InputFilter.LengthFilter(INPUT_FILTER_MAX_LENGTH_CODE);

            codeInputEditView.setHint(NXLocalizedString.getText(getContext(), defaultLocale,
                    R.string.npres_auth_arena_verify_code_hint));
            // The code field takes initial focus and accepts numbers only. The IME flags request
            // an ASCII-capable keyboard, no fullscreen extract UI and a Done action.
            codeInputEditView.setFocus();
            codeInputEditView.setInputType(InputType.TYPE_CLASS_NUMBER);
            codeInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            codeInputEditView.setFilter(filter);
            // resetButton is assigned only after these listeners are registered, so a change that
            // fires earlier makes disableButtonIfCharSequenceIsZero return at its first check.
            codeInputEditView.setListener(new NXRightClickableEditTextView.NPTextChangedListener() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Any edit clears the previous error under the code field before the button
                    // state is recomputed.
                    codeInputEditView.setErrorMessage("");

                    disableButtonIfCharSequenceIsZero();
                }
            });

            // This fills only the label of the resend button; its click handler comes from
            // setResendButtonListener.
            codeInputEditView.setRightButtonText(
                    NXLocalizedString.getText(
                            getContext(),
                            NXToyCommonPreferenceController.getInstance().getLocale(),
                            R.string.npres_auth_arena_reset_password_resend));
        }

        passwordInputEditView = findViewById(R.id.nexon_arena_reset_password_password_edit_text);
        if (passwordInputEditView != null) {

            passwordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            passwordInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInputEditView.setTransformationMethod();
            passwordInputEditView.setHint(NXLocalizedString.getText(getContext(), defaultLocale,
                    R.string.npres_auth_arena_verify_new_password_hint));
            passwordInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    passwordInputEditView.setErrorMessage("");

                    disableButtonIfCharSequenceIsZero();
                }
            });
        }

        confirmPasswordInputEditView = findViewById(R.id.nexon_arena_reset_password_confirm_edit_text);
        if (confirmPasswordInputEditView != null) {

            // The later setHint call replaces this one, so the field shows the confirm-password
            // hint.
            confirmPasswordInputEditView.setHint(NXLocalizedString.getText(getContext(), defaultLocale,
                    R.string.npres_auth_arena_verify_new_password_hint));
            confirmPasswordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            confirmPasswordInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            confirmPasswordInputEditView.setTransformationMethod();
            confirmPasswordInputEditView.setHint(NXLocalizedString.getText(getContext(), defaultLocale,
                    R.string.npres_auth_arena_verify_new_password_confirm_hint));
            confirmPasswordInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    confirmPasswordInputEditView.setErrorMessage("");

                    disableButtonIfCharSequenceIsZero();
                }
            });
        }

        // Only the label is set here. The button keeps its layout-defined enabled state until the
        // first text change or a call to setResetPasswordButtonEnabled.
        resetButton = findViewById(R.id.nexon_arena_reset_password_reset);
        if (resetButton != null) {

            resetButton.setText(NXLocalizedString.getText(getContext(), defaultLocale,
                    R.string.npres_auth_arena_verify));
        }

        orCancelTextView = findViewById(R.id.nexon_arena_reset_password_cancel);
        if (orCancelTextView != null) {

            orCancelTextView.setText(NXLocalizedString.getText(getContext(), defaultLocale,
                    R.string.npres_auth_arena_cancel));
        }
    }

    /**
     * The back and close buttons are looked up on every call rather than stored in fields; if the
     * layout has no such button, the listener is not attached.
     */
    public void setBackButtonListener(NXClickListener listener) {

        ImageButton backBtn = findViewById(R.id.backBtn);

        if (backBtn == null) {
            return;
        }

        backBtn.setOnClickListener(listener);
    }

    public void setCancelButtonListener(NXClickListener listener) {

        if (orCancelTextView == null) {
            return;
        }

        orCancelTextView.setOnClickListener(listener);
    }

    public void setCloseButtonListener(NXClickListener listener) {

        ImageButton closeBtn = findViewById(R.id.closeBtn);

        if (closeBtn == null) {
            return;
        }

        closeBtn.setOnClickListener(listener);
    }

    public void setConfirmPasswordErrorMessage(String message) {

        if (confirmPasswordInputEditView == null) {
            return;
        }

        confirmPasswordInputEditView.setErrorMessage(message);
    }

    public void setPasswordErrorMessage(String message) {

        if (passwordInputEditView == null) {
            return;
        }

        passwordInputEditView.setErrorMessage(message);
    }

    public void setResendButtonListener(NXClickListener listener) {

        if (codeInputEditView == null) {
            return;
        }

        codeInputEditView.setRightButtonListener(listener);
    }

    /**
     * An explicit state set here stays until the next text change in any field recomputes it from
     * the lengths.
     */
    public void setResetPasswordButtonEnabled(boolean isEnabled) {

        if (resetButton == null) {
            return;
        }

        resetButton.setEnabled(isEnabled);
    }

    public void setResetPasswordButtonListener(NXClickListener listener) {

        if (resetButton == null) {
            return;
        }

        resetButton.setOnClickListener(listener);
    }

    public void setTitle(String title) {

        if (titleTextView == null) {
            return;
        }

        titleTextView.setText(title);
    }

    public void setVerificationCodeErrorMessage(String message) {

        if (codeInputEditView == null) {
            return;
        }

        codeInputEditView.setErrorMessage(message);
    }
}
