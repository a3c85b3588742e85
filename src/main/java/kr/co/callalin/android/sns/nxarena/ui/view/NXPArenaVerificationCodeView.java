/*
 * Builds a verification-code form with a six-digit numeric field, a resend button on the field's
 * right, a verify button, a cancel text and a separate message area for errors. initView localizes
 * the labels to the locale from the common preference controller. The field's listener clears the
 * message area, enables the verify button once six characters are entered, and at that point hides
 * the soft keyboard. Callers read the code, clear it, show errors through setCodeErrorMessage and
 * attach click listeners.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.NXRightClickableEditTextView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPArenaVerificationCodeView extends NXPRelativeLayout {

    /**
     * Used in a LengthFilter, so the field holds at most six characters. The "> 5" checks in this
     * class therefore fire only at exactly six.
     */
    private static final int INPUT_FILTER_MAX_LENGTH_CODE                = 6;

    private TextView errorMessageTextView                                = null;
    private NXRightClickableEditTextView codeInputTextView               = null;
    private Button verifyButton                                          = null;
    private TextView orCancelTextView                                    = null;

    public NXPArenaVerificationCodeView(Context context) {
        super(context);
    }

    public NXPArenaVerificationCodeView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public NXPArenaVerificationCodeView(Context context, AttributeSet attr, int defaultStyle) {
        super(context, attr, defaultStyle);
    }

    /**
     * Enables verify only when s has more than five characters. For example, "12345" disables it
     * and "123456" enables it. The method does nothing if the button was not found.
     */
    private void disableButtonIfCharSequenceIsZero(CharSequence s) {

        if (verifyButton == null) {
            return;
        }

        if (s.length() > 5) {
            verifyButton.setEnabled(true);
        } else {

            verifyButton.setEnabled(false);
        }
    }

    /**
     * Clearing the text fires the field's listener, assuming setText reports the change, which
     * disables verify again because the length is now 0.
     */
    public void clearCode() {

        if (codeInputTextView == null) {
            return;
        }

        codeInputTextView.setText("");
    }

    public String getVerificationCodeText() {

        if (codeInputTextView == null) {
            return "";
        }

        return codeInputTextView.getText();
    }

    @Override
    protected void initView() {

        String defaultLocale = NXToyCommonPreferenceController.getInstance().getLocale();

        TextView titleTextView = findViewById(R.id.nexon_arena_verify_code_title);
        if (titleTextView != null) {

            titleTextView.setText(NXLocalizedString.getText(getContext(), defaultLocale,
                    R.string.npres_auth_arena_email_verify_title));
        }

        TextView mainMessageTextView = findViewById(R.id.nexon_arena_verify_code_main_message);
        if (mainMessageTextView != null) {

            mainMessageTextView.setText(NXLocalizedString.getText(getContext(), defaultLocale,
                    R.string.npres_auth_arena_reset_password_verify_description));
        }

        codeInputTextView = findViewById(R.id.nexon_arena_verify_code_code_edit_text);
        if (codeInputTextView != null) {

            // A single LengthFilter drops any digits typed or pasted past the sixth.
            InputFilter[] filter = new InputFilter[1];
            filter[0] = new InputFilter.LengthFilter(INPUT_FILTER_MAX_LENGTH_CODE);

            codeInputTextView.setHint(NXLocalizedString.getText(getContext(), defaultLocale,
                    R.string.npres_auth_arena_verify_code_hint));
            // The field takes initial focus and accepts numbers only. The IME flags request an
            // ASCII-capable keyboard, no fullscreen extract UI and a Done action.
            codeInputTextView.setFocus();
            codeInputTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
            codeInputTextView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            codeInputTextView.setFilter(filter);
            codeInputTextView.setListener(new NXRightClickableEditTextView.NPTextChangedListener() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Errors in this view appear in the separate message area (tvMessageArea), not
                    // under the field, so every edit clears that area.
                    setCodeErrorMessage("");

                    disableButtonIfCharSequenceIsZero(s);

                    // When the sixth digit arrives, the keyboard is hidden through
                    // InputMethodManager using this view's window token. Each guard below silently
                    // skips the hide if the context is missing or the service is absent or of
                    // another type.
                    if (s.length() > 5) {

                        Context context = getContext();

                        if (context == null) {
                            return;
                        }

                        Object inputMethodManagerService = context.getSystemService(Context.INPUT_METHOD_SERVICE);

                        if (inputMethodManagerService == null) {
                            return;
                        }

                        if (inputMethodManagerService instanceof InputMethodManager == false) {
                            return;
                        }

                        InputMethodManager inputMethodManager = (InputMethodManager) inputMethodManagerService;

                        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
                    }
                }
            });

            codeInputTextView.setRightButtonText(
                    NXLocalizedString.getText(
                            getContext(),
                            NXToyCommonPreferenceController.getInstance().getLocale(),
                            R.string.npres_auth_arena_reset_password_resend));
        }

        // The message area is found after the listener is registered, so a change that fires
        // earlier skips clearing it through the null check in setCodeErrorMessage.
        errorMessageTextView = findViewById(R.id.tvMessageArea);

        // Only the label is set here. The button keeps its layout-defined enabled state until the
        // first text change or a call to setVerifyButtonEnabled.
        verifyButton = findViewById(R.id.nexon_arena_verify_code_verify);
        if (verifyButton != null) {

            verifyButton.setText(NXLocalizedString.getText(getContext(), defaultLocale,
                    R.string.npres_auth_arena_email_verify));
        }

        orCancelTextView = findViewById(R.id.nexon_arena_verify_code_cancel);
        if (orCancelTextView != null) {

            orCancelTextView.setText(NXLocalizedString.getText(getContext(), defaultLocale,
                    R.string.npres_auth_arena_cancel));
        }
    }

    /**
     * The back and close buttons are looked up on each call and are not cached; if one is missing
     * from the layout, the call does nothing.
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

    /**
     * Writes to the shared message area, so a non-empty message stays until the next edit of the
     * code field or another call here.
     */
    public void setCodeErrorMessage(String message) {

        if (errorMessageTextView == null) {
            return;
        }

        errorMessageTextView.setText(message);
    }

    public void setResendButtonListener(NXClickListener listener) {

        if (codeInputTextView == null) {
            return;
        }

        codeInputTextView.setRightButtonListener(listener);
    }

    /**
     * The state forced here lasts until the next edit of the code field recomputes it from the
     * length.
     */
    public void setVerifyButtonEnabled(boolean isEnabled) {

        if (verifyButton != null) {
            verifyButton.setEnabled(isEnabled);
        }
    }

    public void setVerifyCodeButtonListener(NXClickListener listener) {

        if (verifyButton == null) {
            return;
        }

        verifyButton.setOnClickListener(listener);
    }
}
