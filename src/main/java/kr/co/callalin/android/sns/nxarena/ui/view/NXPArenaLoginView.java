/*
 * Builds the login screen. initView hides the back button, sets up an email-style id input and a
 * masked password input, and localizes the forgot-password link, the create-account link and the
 * login button for the stored locale. Each edit in either input clears that input's error and
 * recomputes whether the login button is enabled, which needs both inputs non-empty. Callers
 * attach click handlers, prefill the id and show errors through the public setters, each of which
 * returns quietly when its view was not found.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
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

public class NXPArenaLoginView extends NXPRelativeLayout {
	
	private NXInputEditView idInputEditView;
	private NXInputEditView passwordInputEditView;
	
	/**
	 * The create-account and forgot-password entries are plain text views that take click
	 * listeners as the button does.
	 */
	private TextView createAccountButtonTextView;
	
	private TextView forgotPasswordButtonTextView;	
	private Button loginButton;
	

	public NXPArenaLoginView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NXPArenaLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	public NXPArenaLoginView(Context context) {
		super(context);
	}	
	
	/**
	 * Enables the login button only when both inputs exist and are non-empty. An id of length 8
	 * with an empty password stays disabled until the first password character is typed. A missing
	 * input forces it disabled, and a missing button makes this a no-op.
	 */
	private void disableButtonIfCharSequenceIsZero() {
		if(loginButton == null) {
			return;
		}
		
		if(idInputEditView == null || passwordInputEditView == null) {
			loginButton.setEnabled(false);
			return;
		}
		
		if(idInputEditView.getTextLength() > 0 && passwordInputEditView.getTextLength() > 0) {
			loginButton.setEnabled(true);
			return;
		}
		
		loginButton.setEnabled(false);
	}	
	
	public void clearPasswordText() {
		if(this.passwordInputEditView == null) {
			return;
		}
		this.passwordInputEditView.clearText();
	}	
	
	/**
	 * Returns an empty string rather than null when the id input is missing, so callers can use
	 * the result without a null check.
	 */
	public String getIdText() {
		if(this.idInputEditView == null) {
			return "";
		}
		
		return this.idInputEditView.getText();
	}
	
	/**
	 * Reports 0 when the input is missing, the same value as an empty password.
	 */
	public int getPasswordLength() {
		if(this.passwordInputEditView == null) {
			return 0;
		}
		
		return this.passwordInputEditView.getTextLength();
	}
	
	public Editable getPasswordTextEditable() {
		if(this.passwordInputEditView == null) {
			return null;
		}
		
		return passwordInputEditView.getTextEditable();
		
	}

	@Override
	protected void initView() {
		// The locale is read once, so the labels below keep the locale stored when initView runs.
		String locale = NXToyCommonPreferenceController.getInstance().getLocale();
		
		View backButton = findViewById(R.id.backBtn);
		if(backButton != null) {
			// INVISIBLE hides the back button but keeps its layout space; setBackButtonListener
			// can still attach a listener to it.
			backButton.setVisibility(View.INVISIBLE);
		}
		
		
		this.idInputEditView = findViewById(R.id.nexon_arena_login_id_input_edit_view);
		if(this.idInputEditView != null) {
			// The OR-ed flags force an ASCII keyboard, suppress the full-screen extract editor and
			// show a Done action key.
			this.idInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
			this.idInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			// The id input is the only one given focus during setup.
			this.idInputEditView.setFocus();
			this.idInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_email_hint));
			this.idInputEditView.setListener(new NPTextChangedListener() {					
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Clearing goes through setIdErrorMessage, so an error shown after a failed
					// login disappears on the user's next edit in this input.
					NXPArenaLoginView.this.setIdErrorMessage("");						
					
					disableButtonIfCharSequenceIsZero();
				}
			});
		}

		this.passwordInputEditView = findViewById(R.id.nexon_arena_login_password_input_edit_view);
		if(this.passwordInputEditView != null) {
			this.passwordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
			this.passwordInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			this.passwordInputEditView.setTransformationMethod();
			this.passwordInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_password_hint));
			this.passwordInputEditView.setListener(new NPTextChangedListener() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					NXPArenaLoginView.this.setPasswordErrorMessage("");						
					
					disableButtonIfCharSequenceIsZero();
				}
			});				
		}
		
		// The forgot-password and create-account entries only get labels here; their click
		// handlers come through their setters.
		this.forgotPasswordButtonTextView = findViewById(R.id.nexon_arena_login_reset_password_button);
		if(this.forgotPasswordButtonTextView != null) {
			this.forgotPasswordButtonTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_forgot_password));	
		}
		
	
		this.createAccountButtonTextView = findViewById(R.id.nexon_arena_login_create_account_button);
		if(this.createAccountButtonTextView != null) {
			this.createAccountButtonTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_create_account));
		}
		
		
		// No initial enabled state is set; it changes only on an edit or through
		// setLoginButtonEnabled.
		this.loginButton = findViewById(R.id.nexon_arena_login_button);
		if(this.loginButton != null) {
			this.loginButton.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_login));	
		}		
		
	}
	
	/**
	 * Back and close buttons are looked up by id on each call instead of being cached, and the
	 * listener is skipped when the view is absent.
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
	
	public void setCreateAccountButtonListener(NXClickListener clickListener) {
		if(this.createAccountButtonTextView == null) {
			return;
		}
		
		this.createAccountButtonTextView.setOnClickListener(clickListener);		
	}
	
	public void setForgotPasswordButtonListener(NXClickListener clickListener) {
		if(this.forgotPasswordButtonTextView == null) {
			return;
		}
		
		this.forgotPasswordButtonTextView.setOnClickListener(clickListener);
	}	
	
	public void setIdErrorMessage(String message) {
		if(this.idInputEditView == null) {
			return;
		}
		
		this.idInputEditView.setErrorMessage(message);
	}
	
	public void setIdText(String id) {
		if(this.idInputEditView == null) {
			return;
		}
		
		this.idInputEditView.setText(id);
	}
	/**
	 * Forces the login button's state until the next edit recomputes it from the input lengths.
	 */
	public void setLoginButtonEnabled(boolean enabled) {
		if(this.loginButton == null) {
			return;
		}
		
		this.loginButton.setEnabled(enabled);
	}	
	
	public void setLoginButtonListener(NXClickListener clickListener) {
		if(this.loginButton == null) {
			return;
		}
		
		this.loginButton.setOnClickListener(clickListener);
	}
	
	/**
	 * An empty message clears the error, which is what the password listener passes on each edit.
	 */
	public void setPasswordErrorMessage(String message) {
		if(this.passwordInputEditView == null) {
			return;
		}
		
		this.passwordInputEditView.setErrorMessage(message);
	}
	

}
