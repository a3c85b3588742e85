/*
 * Builds the change-password screen as a subclass of the library's relative layout. Its initView
 * hook finds three password inputs, a reset button, a title and a cancel link. It labels them with
 * strings localized for the stored locale and wires a text-change listener on each input. Every
 * edit in any input clears that input's error and recomputes whether the reset button is enabled,
 * which requires all three inputs to hold at least one character. The widget fields stay null
 * until initView assigns them, so the public setters, clearers and getters are meant to run after
 * it, and most of them return quietly or return null when their view is missing.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.Editable;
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
import kr.co.callalin.mdev.android.view.NXInputEditView.NPTextChangedListener;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPArenaChangePasswordView extends NXPRelativeLayout {
	
	/**
	 * Cancel link shown as text; it gets its label in initView and its click handler only through
	 * setCancelButtonListener.
	 */
	private TextView orCancelTextView;
	
	private Button resetButton;
	
	/**
	 * Each input stays null until initView finds it, and stays null if the inflated layout has no
	 * view with the matching id.
	 */
	private NXInputEditView currentPasswordInputEditView;
	private NXInputEditView passwordInputEditView;
	private NXInputEditView confirmPasswordInputEditView;
	
	
	public NXPArenaChangePasswordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NXPArenaChangePasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NXPArenaChangePasswordView(Context context) {
		super(context);
	}
	
	/**
	 * Enables the reset button only when all three inputs exist and are non-empty. For example,
	 * lengths 3, 1 and 0 leave it disabled, and one character typed into the confirm input makes
	 * them 3, 1 and 1, which enables it. A missing input forces it disabled, and a missing button
	 * makes this a no-op.
	 */
	private void disableButtonIfCharSequenceIsZero() {
		if(resetButton == null) {
			return;
		}
		
		if(currentPasswordInputEditView == null || passwordInputEditView == null || confirmPasswordInputEditView == null) {
			this.resetButton.setEnabled(false);
			return;
		}
		
		if(currentPasswordInputEditView.getTextLength() > 0 && passwordInputEditView.getTextLength() > 0 && confirmPasswordInputEditView.getTextLength() > 0) {
			this.resetButton.setEnabled(true);
			return;
		}
		
		this.resetButton.setEnabled(false);		
	}
	
	/**
	 * Each clear method empties one input by setting an empty string, and does nothing when that
	 * input was not found.
	 */
	public void clearConfirmPasswordText() {
		if(this.confirmPasswordInputEditView == null) {
			return;
		}
		this.confirmPasswordInputEditView.setText("");
	}
	
	public void clearCurrentPasswordText() {
		if(this.currentPasswordInputEditView == null) {
			return;
		}
		this.currentPasswordInputEditView.setText("");
	}
	
	public void clearPasswordText() {
		if(this.passwordInputEditView == null) {
			return;
		}
		this.passwordInputEditView.setText("");		
	}

	public int getConfirmPasswordLength() {
		return this.confirmPasswordInputEditView.getTextLength();
	}

	/**
	 * Returns null instead of throwing when the input is absent, so callers must check before
	 * reading the text.
	 */
	public Editable getConfirmPasswordTextViewTextEditable() {
		if(this.confirmPasswordInputEditView == null) {			
			return null;
		}
		
		return this.confirmPasswordInputEditView.getTextEditable();
	}
	
	public int getCurrentPasswordLength() {
		return this.currentPasswordInputEditView.getTextLength();
	}
	
	public Editable getCurrentPasswordTextEditable() {
		if(this.currentPasswordInputEditView == null) {
			return null;
		}
		
		return this.currentPasswordInputEditView.getTextEditable();		
	}

	public int getPasswordLength() {
		return this.passwordInputEditView.getTextLength();
	}

	public Editable getPasswordTextEditable() {
		if(this.passwordInputEditView == null) {
			return null;
		}
		
		return this.passwordInputEditView.getTextEditable();		
	}

	@Override
	protected void initView() {
		// The locale is read once and passed to every lookup below, so labels reflect the locale
		// in effect when initView runs; nothing in this class relabels them afterwards.
		String locale = NXToyCommonPreferenceController.getInstance().getLocale();
		
		TextView title = findViewById(R.id.nexon_arena_change_password_title);
		if(title != null) {
			title.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_change_password_title));
		}
		
		this.currentPasswordInputEditView = findViewById(R.id.nexon_arena_change_password_current_password_edit_text);
		if(this.currentPasswordInputEditView != null) {
			// The flags are OR-ed into one value: force an ASCII keyboard, suppress the
			// full-screen extract editor, and show a Done action key.
			this.currentPasswordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
			this.currentPasswordInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			this.currentPasswordInputEditView.setTransformationMethod();
			this.currentPasswordInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify_current_password_hint));
			// Any edit clears this input's error and re-evaluates the button, so an error set
			// through setCurrentPasswordErrorMessage lasts only until the user next types here.
			this.currentPasswordInputEditView.setListener(new NPTextChangedListener() {				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					NXPArenaChangePasswordView.this.currentPasswordInputEditView.setErrorMessage("");
					
					disableButtonIfCharSequenceIsZero();
				}
			});
		}

		this.passwordInputEditView = findViewById(R.id.nexon_arena_change_password_password_edit_text);
		if(this.passwordInputEditView != null) {
			this.passwordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
			this.passwordInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			this.passwordInputEditView.setTransformationMethod();
			this.passwordInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify_new_password_hint));
			this.passwordInputEditView.setListener(new NPTextChangedListener() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					NXPArenaChangePasswordView.this.passwordInputEditView.setErrorMessage("");
					
					disableButtonIfCharSequenceIsZero();
				}
			});				
		}

		this.confirmPasswordInputEditView = findViewById(R.id.nexon_arena_change_password_confirm_password_edit_text);
		if(this.confirmPasswordInputEditView != null) {
			this.confirmPasswordInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify_new_password_hint));
			this.confirmPasswordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
			this.confirmPasswordInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			this.confirmPasswordInputEditView.setTransformationMethod();
			this.confirmPasswordInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify_new_password_confirm_hint));
			this.confirmPasswordInputEditView.setListener(new NPTextChangedListener() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					NXPArenaChangePasswordView.this.confirmPasswordInputEditView.setErrorMessage("");
					
					disableButtonIfCharSequenceIsZero();
				}
			});				
		}		
					
		// The button's initial enabled state is not set here; it changes only when an input
		// reports a text change or when setResetPasswordButtonEnabled is called.
		this.resetButton = findViewById(R.id.nexon_arena_change_password_reset);
		if(this.resetButton != null) {
			this.resetButton.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify));
		}
		
		this.orCancelTextView = findViewById(R.id.nexon_arena_change_password_cancel);
		if(this.orCancelTextView != null) {
			this.orCancelTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_cancel));
		}
		
		
		
		
	}
	
	/**
	 * Back and close buttons are not cached in fields; each call looks them up by id and skips
	 * attaching the listener when the layout lacks them.
	 */
	public void setBackButtonListener(NXClickListener clickListener) {
		ImageButton btn = findViewById(R.id.backBtn);
		
		if(btn == null) {
			return;
		}

		btn.setOnClickListener(clickListener);
	}
	
	public void setCancelButtonListener(NXClickListener clickListener) {
		if(this.orCancelTextView == null) {
			return;
		}
		
		this.orCancelTextView.setOnClickListener(clickListener);
	}
	
	public void setCloseButtonListener(NXClickListener clickListener) {
		ImageButton btn = findViewById(R.id.closeBtn);
		
		if(btn == null) {
			return;
		}

		btn.setOnClickListener(clickListener);
	}
	
	/**
	 * The error setters show a message on one input; an empty string clears it, which is the same
	 * value the text listeners pass.
	 */
	public void setConfirmPasswordErrorMessage(String message) {
		if(this.confirmPasswordInputEditView == null) {
			return;
		}
		
		this.confirmPasswordInputEditView.setErrorMessage(message);
	}
	
	public void setCurrentPasswordErrorMessage(String message) {
		if(this.currentPasswordInputEditView == null) {
			return;
		}
		this.currentPasswordInputEditView.setErrorMessage(message);
	}
	
	public void setPasswordErrorMessage(String message) {
		if(this.passwordInputEditView == null) {
			return;
		}
		
		this.passwordInputEditView.setErrorMessage(message);
	}

	/**
	 * Overrides the length-based state, but only until the next edit in any input recomputes it.
	 */
	public void setResetPasswordButtonEnabled(boolean enabled) {
		if(this.resetButton == null) {
			return;
		}
		
		this.resetButton.setEnabled(enabled);
	}

	public void setResetPasswordButtonListener(NXClickListener clickListener) {
		if(this.resetButton == null) {
			return;
		}
		
		this.resetButton.setOnClickListener(clickListener);		
	}
}
