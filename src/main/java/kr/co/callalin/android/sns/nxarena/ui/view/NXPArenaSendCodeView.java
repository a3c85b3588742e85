/*
 * Builds the first step of a password reset: an email field, a send-code button and a cancel text,
 * whose labels initView localizes to the locale from the common preference controller. The email
 * field's listener clears its error and enables the send button whenever the field holds at least
 * one character. Callers read the entry with getIdText, report errors with setIdErrorMessage, can
 * force the button state and attach click listeners.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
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
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPArenaSendCodeView extends NXPRelativeLayout {

    private NXInputEditView idInputTextView                              = null;
    private Button sendCodeButton                                        = null;
    private TextView orCancelTextView                                    = null;

    public NXPArenaSendCodeView(Context context) {
        super(context);
    }

    public NXPArenaSendCodeView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public NXPArenaSendCodeView(Context context, AttributeSet attr, int defaultStyle) {
        super(context, attr, defaultStyle);
    }

    /**
     * The button is enabled for any non-empty text, including whitespace only. The listener passes
     * its CharSequence straight in, so the field is not read again.
     */
    private void disableButtonIfCharSequenceIsZero(CharSequence s) {

        if (sendCodeButton == null) {
            return;
        }

        if (s.length() > 0) {
            sendCodeButton.setEnabled(true);
        } else {

            sendCodeButton.setEnabled(false);
        }
    }

    /**
     * Returns null rather than "" when the field is absent, so callers must handle both null and
     * an empty string.
     */
    public String getIdText() {

        if (idInputTextView == null) {
            return null;
        }

        return idInputTextView.getText();
    }

    @Override
    protected void initView() {

        String defaultLocale = NXToyCommonPreferenceController.getInstance().getLocale();

        TextView titleTextView = findViewById(R.id.nexon_arena_send_code_title);
        if (titleTextView != null) {

            titleTextView.setText(NXLocalizedString.getText(getContext(), defaultLocale,
                    R.string.npres_auth_arena_reset_password_title));
        }

        TextView mainMessageTextView = findViewById(R.id.nexon_arena_send_code_main_message);
        if (mainMessageTextView != null) {

            mainMessageTextView.setText(NXLocalizedString.getText(getContext(), defaultLocale,
                    R.string.npres_auth_arena_reset_password_description));
        }

        idInputTextView = findViewById(R.id.nexon_arena_send_code_id_edit_text);
        if (idInputTextView != null) {

            // The IME flags request an ASCII-capable keyboard, no fullscreen extract UI and a Done
            // action. The field also takes initial focus.
            idInputTextView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            idInputTextView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            idInputTextView.setFocus();
            idInputTextView.setHint(NXLocalizedString.getText(getContext(), defaultLocale,
                    R.string.npres_auth_arena_email_hint));
            // sendCodeButton is assigned after this listener is registered, so an earlier change
            // skips the enable step through the null check.
            idInputTextView.setListener(new NXInputEditView.NPTextChangedListener() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // The error is cleared through the public setter, which returns early when the
                    // field is missing.
                    setIdErrorMessage("");

                    disableButtonIfCharSequenceIsZero(s);
                }
            });
        }

        // Only the label is set here. The button keeps its layout-defined enabled state until the
        // first text change or a call to setSendVerificationCodeButtonEnabled.
        sendCodeButton = findViewById(R.id.nexon_arena_send_code_send_code);
        if (sendCodeButton != null) {

            sendCodeButton.setText(NXLocalizedString.getText(getContext(), defaultLocale,
                    R.string.npres_auth_arena_reset_password_send_code));
        }

        orCancelTextView = findViewById(R.id.nexon_arena_send_code_cancel_message);
        if (orCancelTextView != null) {

            orCancelTextView.setText(NXLocalizedString.getText(getContext(), defaultLocale,
                    R.string.npres_auth_arena_cancel));
        }
    }

    /**
     * The back and close buttons are looked up on each call and are never stored; if one is
     * missing from the layout, the call does nothing.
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

    public void setIdErrorMessage(String message) {

        if (idInputTextView == null) {
            return;
        }

        idInputTextView.setErrorMessage(message);
    }

    public void setSendCodeButtonListener(NXClickListener listener) {

        if (sendCodeButton == null) {
            return;
        }

        sendCodeButton.setOnClickListener(listener);
    }

    /**
     * The state forced here lasts until the next edit of the email field recomputes it.
     */
    public void setSendVerificationCodeButtonEnabled(boolean isEnabled) {
        if (sendCodeButton != null) {
            sendCodeButton.setEnabled(isEnabled);
        }
    }
}
