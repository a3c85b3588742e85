/*
 * Runs the code-and-new-password form shared by reactivation and forgot-password. The mode picks
 * only the title. The resend button mails a fresh code, and submit checks the confirmation, hashes
 * the new password and posts it with the typed code and the email from the arguments. The server's
 * answer becomes a field error, an alert, or the single SUCCESS result carrying the email. A
 * progress dialog covers each request, and while it shows, the base class ignores back and cancel.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.StringRes;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.nxarena.api.request.NXPResetPasswordRequest;
import kr.co.callalin.android.sns.nxarena.api.request.NXPSendEmailForUnprotectNUserRequest;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaResetPasswordView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * Sets a new password with the code mailed to the account's address: mode 1 reactivates an
 * account, any other mode resets a forgotten password. Reports once: SUCCESS (extra KEY_EMAIL_ID)
 * when the password is set, 90201 on back or cancel, 90203 on close (X).
 */
public class NXPArenaResetPasswordDialog extends NXPArenaChildDialog {

    /**
     * Any other mode value, such as the 0 that NXPArenaSendCodeDialog passes, gives the
     * reset-password title.
     */
    public static final int MODE_REACTIVATION = 1;
    private static final String KEY_MODE = "mode";

    private NXPArenaResetPasswordView resetPasswordView;

    /**
     * Mode and email are stored in the arguments so that createView and the requests can read them
     * back after creation.
     */
    public static NXPArenaResetPasswordDialog newInstance(Activity activity, int mode, String email) {
        NXPArenaResetPasswordDialog dialog = new NXPArenaResetPasswordDialog();
        Bundle bundle = newArguments(activity);
        bundle.putInt(KEY_MODE, mode);
        bundle.putString(KEY_EMAIL_ID, email);
        dialog.setArguments(bundle);
        return dialog;
    }

    private String getEmail() {
        return getArguments().getString(KEY_EMAIL_ID, "");
    }

    private String getLocalizedString(@StringRes int resId) {
        return NXLocalizedString.getText(applicationContext, NXToyCommonPreferenceController.getInstance().getLocale(), resId);
    }

    /**
     * The same send-email request is used in both modes. Success shows nothing; only a failure
     * raises an alert.
     */
    private void resendCode() {
        showProgressDialog();
        String locale = NXToyCommonPreferenceController.getInstance().getLocale();
        NXToyRequestPostman.getInstance().postRequest(new NXPSendEmailForUnprotectNUserRequest(getEmail(), locale), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXPArenaUtil.showErrorAlert(getActivity(), result.errorText);
                }
            }
        });
    }

    private void resetPassword() {
        Editable password = resetPasswordView.getPasswordTextEditable();
        Editable confirmPassword = resetPasswordView.getConfirmPasswordTextEditable();
        // If either field has no Editable, the submit ends silently.
        if (password == null || confirmPassword == null) {
            return;
        }
        // The comparison is by content. On a mismatch the error goes under the confirmation field
        // and nothing is sent.
        if (!TextUtils.equals(password, confirmPassword)) {
            resetPasswordView.setConfirmPasswordErrorMessage(getLocalizedString(R.string.npres_auth_arena_password_mismatch));
            return;
        }
        // Only the new password is hashed. Both password fields are emptied before the request, so
        // any failure means typing them again; this method does not clear the code field.
        String passwordHash = NXPArenaUtil.getPasswordHash(password);
        resetPasswordView.clearPasswordText();
        resetPasswordView.clearConfirmPasswordText();

        showProgressDialog();
        // The email is captured as final so the success branch returns the same address the
        // request used.
        final String email = getEmail();
        // The code is sent as the view returns it, unhashed and untrimmed.
        NXToyRequestPostman.getInstance().postRequest(new NXPResetPasswordRequest(email, resetPasswordView.getCodeText(), passwordHash), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();
                // SUCCESS reports with the email and closes the dialog. A bad code or a bad
                // password format marks the matching field, anything else shows an alert, and in
                // those cases the dialog stays open.
                switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode)) {
                    case SUCCESS:
                        Bundle bundle = new Bundle();
                        bundle.putString(KEY_EMAIL_ID, email);
                        invokeResult(result.errorCode, result.errorText, bundle);
                        return;
                    case ARENA_AUTH_INVALID_VERIFICATION_CODE:
                        resetPasswordView.setVerificationCodeErrorMessage(result.errorText);
                        return;
                    case ARENA_AUTH_INVALID_PASSWORD_FORMAT:
                        resetPasswordView.setPasswordErrorMessage(result.errorText);
                        return;
                    default:
                        NXPArenaUtil.showErrorAlert(getActivity(), result.errorText);
                }
            }
        });
    }

    @Override
    public View createView() {
        resetPasswordView = (NXPArenaResetPasswordView) View.inflate(applicationContext, R.layout.nxp_nexon_arena_reset_password_view, null);
        // Mode 1 gives the reactivation title. A missing mode reads as 0 and so gives the reset
        // title.
        resetPasswordView.setTitle(getLocalizedString(getArguments().getInt(KEY_MODE) == MODE_REACTIVATION
                ? R.string.npres_auth_arena_reactivate_title : R.string.npres_auth_arena_reset_password_title));

        resetPasswordView.setResendButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                resendCode();
            }
        });
        resetPasswordView.setResetPasswordButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                resetPassword();
            }
        });
        // Back and cancel act as the back key: ignored while a request runs, otherwise a 90201
        // report.
        NXClickListener cancelListener = newCancelListener();
        resetPasswordView.setBackButtonListener(cancelListener);
        resetPasswordView.setCancelButtonListener(cancelListener);
        resetPasswordView.setCloseButtonListener(newCloseListener());
        resetPasswordView.setResetPasswordButtonEnabled(false);
        return resetPasswordView;
    }
}
