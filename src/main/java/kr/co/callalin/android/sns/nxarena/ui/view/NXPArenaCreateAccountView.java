/*
 * Builds the account-creation screen. initView finds an email-style id input and a masked password
 * input and caches the agreement text view. It also localizes the title, description, hints and
 * create button for the stored locale. Each edit in either input clears that input's error and
 * recomputes whether the create button is enabled, which needs both inputs non-empty. Callers then
 * attach click handlers, the agreement text and error messages through the public setters, which
 * do nothing when their target view was not found.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXInputEditView.NPTextChangedListener;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPArenaCreateAccountView extends NXPRelativeLayout {
	
	private TextView agreementMessageTextView;
	
	private Button createAccountButton;
	
	private NXInputEditView idInputEditView;
	private NXInputEditView passwordInputEditView;	
	
	public NXPArenaCreateAccountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NXPArenaCreateAccountView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	public NXPArenaCreateAccountView(Context context) {
		super(context);
	}
	
	
	/**
	 * Enables the create button only when both inputs exist and hold text. An id of length 5 with
	 * an empty password keeps it disabled, and the first password character enables it. A missing
	 * input forces it disabled, and a missing button makes this a no-op.
	 */
	private void disableButtonIfCharSequenceIsZero() {
		if(createAccountButton == null) {
			return;
		}
		
		if(idInputEditView == null || passwordInputEditView == null) {
			this.createAccountButton.setEnabled(false);
			return;
		}
		
		if(idInputEditView.getTextLength() > 0 && passwordInputEditView.getTextLength() > 0) {
			this.createAccountButton.setEnabled(true);
			return;
		}
		
		this.createAccountButton.setEnabled(false);		
	}
	
	public void clearPasswordText() {
		if(this.passwordInputEditView == null) {
			return;
		}
		this.passwordInputEditView.clearText();
	}		
	
	/**
	 * Returns null, not an empty string, when the id input is absent, so callers must check the
	 * result.
	 */
	public String getIdText() {
		if(this.idInputEditView == null) {
			return null;
		}
		
		return this.idInputEditView.getText();		
	}

	public int getPasswordLength() {
		return this.passwordInputEditView.getTextLength();
	}
	
	/**
	 * Returns the password as an Editable, or null when the input is missing.
	 */
	public Editable getPasswordTextEditable() {
		if(this.passwordInputEditView == null) {
			return null;
		}
		
		return this.passwordInputEditView.getTextEditable();		
	}	

	@Override
	protected void initView() {
		// The locale is read once here, so every label and hint below uses the locale stored at
		// the time initView runs.
		String locale = NXToyCommonPreferenceController.getInstance().getLocale();
		
		TextView title = findViewById(R.id.nexon_arena_create_account_title);
		if(title != null) {
			title.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_create_account));
		}
		
		TextView mainMessage = findViewById(R.id.nexon_arena_create_account_main_message);
		if(mainMessage != null) {
			mainMessage.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_create_account_description));
		}

		this.idInputEditView = findViewById(R.id.nexon_arena_create_account_id_input_edit_view);
		if(this.idInputEditView != null) {
			// The OR-ed flags force an ASCII keyboard, suppress the full-screen extract editor and
			// show a Done action key.
			this.idInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
			this.idInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			// The id input is the only one given focus during setup.
			this.idInputEditView.setFocus();
			this.idInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_email_hint));
			// This listener clears the id error on the input directly, while the password listener
			// below goes through setPasswordInputErrorMessage; both end in the input's
			// setErrorMessage.
			this.idInputEditView.setListener(new NPTextChangedListener() {					
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					NXPArenaCreateAccountView.this.idInputEditView.setErrorMessage("");
					
					disableButtonIfCharSequenceIsZero();
				}
			});
		}

		this.passwordInputEditView = findViewById(R.id.nexon_arena_create_account_password_input_edit_view);
		if(this.passwordInputEditView != null) {
			this.passwordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
			this.passwordInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			this.passwordInputEditView.setTransformationMethod();
			this.passwordInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_password_hint));
			this.passwordInputEditView.setListener(new NPTextChangedListener() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					NXPArenaCreateAccountView.this.setPasswordInputErrorMessage("");
					
					disableButtonIfCharSequenceIsZero();
				}
			});
		}
		
						
		// No initial enabled state is set here; the button changes state only on an edit or
		// through setCreateAccountButtonEnabled.
		this.createAccountButton = findViewById(R.id.nexon_arena_create_account_create);
		if(this.createAccountButton != null) {
			this.createAccountButton.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_create));
		}
		
		// No text is set here; the agreement content arrives only through
		// setAgreementMessageSpannable.
		this.agreementMessageTextView = findViewById(R.id.nexon_arena_create_account_agreement_message);
		
	}
	
	/**
	 * LinkMovementMethod makes clickable spans in the text respond to taps; without it, links
	 * would show but not react.
	 */
	public void setAgreementMessageSpannable(final Spannable spannable) {
		if(this.agreementMessageTextView == null) {
			return;
		}
		
		this.agreementMessageTextView.setText(spannable);
		this.agreementMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Back and close buttons are looked up by id on each call and skipped when absent.
	 */
	public void setBackButtonListener(NXClickListener clickListener) {
		ImageButton btn = findViewById(R.id.backBtn);
		
		if(btn == null) {
			return;
		}

		btn.setOnClickListener(clickListener);
	}
	
	public void setCloseButtonListener(NXClickListener clickListener) {
		ImageButton btn = findViewById(R.id.closeBtn);
		
		if(btn == null) {
			return;
		}

		btn.setOnClickListener(clickListener);
	}	
	
	/**
	 * Overrides the length-based state only until the next edit in either input recomputes it.
	 */
	public void setCreateAccountButtonEnabled(boolean enabled) {
		if(this.createAccountButton == null) {
			return;
		}
		
		this.createAccountButton.setEnabled(enabled);
	}
	
	public void setCreateButtonListener(NXClickListener clickListener) {
		if(this.createAccountButton == null) {
			return;
		}
		
		this.createAccountButton.setOnClickListener(clickListener);
	}
	
	public void setIdErrorMessage(String message) {
		if(this.idInputEditView == null) {
			return;
		}
		
		this.idInputEditView.setErrorMessage(message);
	}
	
	public void setIdText(String text) {
		if(this.idInputEditView == null) {
			return;
		}
		
		this.idInputEditView.setText(text);
	}
	
	public void setPasswordInputErrorMessage(String message) {
		if(this.passwordInputEditView == null) {
			return;
		}
		
		this.passwordInputEditView.setErrorMessage(message);		
	}
}
