/*
 * Shows a screen that asks for an email address. initView looks up the title, the close and back
 * buttons, the email input and the continue button by id, then sets the input up for email entry
 * with a Done key and gives it focus. A controller then fills in the texts and the hint, attaches
 * click, text-change and editor-action listeners, turns the continue button on or off and reads
 * back what was typed. Every public setter checks its field for null first, so calls made before
 * initView has filled the fields do nothing.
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

public class NXPEmailLoginCheckView extends NXPRelativeLayout {

    private TextView titleTextView;
    private ImageButton closeButton;

    private ImageButton backButton;
    private View topContainer;
    private View midContainer;

    private NXInputEditView emailIdInputEditText;
    private Button continueButton;

    public NXPEmailLoginCheckView(Context context) {
        super(context);
    }

    public NXPEmailLoginCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPEmailLoginCheckView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the text of the email input. Before initView has found the input it returns an empty
     * string, so callers never get null here.
     */
    public String getPasswordText() {
        if (emailIdInputEditText != null) {
            return emailIdInputEditText.getText();
        }
        return "";
    }

    /**
     * The ids must exist in the inflated layout. The email input is configured right after it is
     * looked up, with no null check, so etEmailInput in particular must be present.
     */
    protected void initView() {

        titleTextView = findViewById(R.id.login_title);
        closeButton = findViewById(R.id.closeBtn);
        backButton = findViewById(R.id.backBtn);
        topContainer = findViewById(R.id.topContainer);
        midContainer = findViewById(R.id.midContainer);

        emailIdInputEditText = findViewById(R.id.etEmailInput);
        // The EditorInfo flags ask for an ASCII-capable keyboard, no full-screen extract editor
        // and a Done action key. The listener passed to setEditorActionListener is set on this
        // same input.
        emailIdInputEditText.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        emailIdInputEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailIdInputEditText.setFocus();
        continueButton = findViewById(R.id.btContinue);
    }

    /**
     * INVISIBLE, unlike GONE, keeps the button's space in the layout, so nearby views do not
     * shift.
     */
    public void setBackButtonInvisible(){
        if (backButton != null) {
            backButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * Sets the label and the click handler together. A view holds one click listener, so a later
     * call replaces the earlier one.
     */
    public void setContinueButton(final String text, final OnClickListener l) {

        if (continueButton != null) {
            continueButton.setText(text);
            continueButton.setOnClickListener(l);
        }
    }

    public void setContinueButtonEnabled(boolean enable) {

        if (continueButton != null) {
            continueButton.setEnabled(enable);
        }
    }

    public void setEditHint(final String text) {
        if (emailIdInputEditText != null) {
            emailIdInputEditText.setHint(text);
        }
    }

    public void setEditListener(NXInputEditView.NPTextChangedListener l) {
        if (emailIdInputEditText != null) {
            emailIdInputEditText.setListener(l);
        }
    }

    public void setEditorActionListener(final TextView.OnEditorActionListener l) {
        if (emailIdInputEditText != null) {
            emailIdInputEditText.setEditorActionListener(l);
        }
    }

    public void setErrorMessage(final String message) {
        if (emailIdInputEditText != null) {
            emailIdInputEditText.setErrorMessage(message);
        }
    }

    public void setIdText(final String text){
        if(emailIdInputEditText != null){
            emailIdInputEditText.setText(text);
        }
    }

    public void setOnCloseButtonClickListener(final OnClickListener l) {
        if (closeButton != null) {
            closeButton.setOnClickListener(l);
        }
    }

    public void setTitle(String title) {

        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }
}
