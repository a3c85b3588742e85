/*
 * Drives the change-password form. On submit it checks the new password against its confirmation,
 * hashes the current and new passwords, and posts them with the account's email. The server's
 * answer becomes a field error, an alert, or the single result sent to the listener. The progress
 * dialog shown during the request also makes the base class ignore back and cancel until the
 * answer arrives.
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

import kr.co.callalin.android.sns.nxarena.api.request.NXPChangePasswordRequest;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaChangePasswordView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * Changes the password of an account that must reset it before signing in (mode 2): the current
 * password, the new one and its confirmation. Reports once: SUCCESS when the password is changed,
 * 90201 on back or cancel, 90203 on close (X).
 */
public class NXPArenaChangePasswordDialog extends NXPArenaChildDialog {


    private NXPArenaChangePasswordView changePasswordView;

    /**
     * Only the email is added to the base arguments; changePassword reads it back later.
     */
    public static NXPArenaChangePasswordDialog newInstance(Activity activity, int mode, String email) {
        NXPArenaChangePasswordDialog dialog = new NXPArenaChangePasswordDialog();
        Bundle bundle = newArguments(activity);
        bundle.putString(KEY_EMAIL_ID, email);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Texts are looked up in the locale kept in the common preferences.
     */
    private String getLocalizedString(@StringRes int resId) {
        return NXLocalizedString.getText(applicationContext, NXToyCommonPreferenceController.getInstance().getLocale(), resId);
    }

    private void changePassword() {
        Editable currentPassword = changePasswordView.getCurrentPasswordTextEditable();
        Editable password = changePasswordView.getPasswordTextEditable();
        Editable confirmPassword = changePasswordView.getConfirmPasswordTextViewTextEditable();
        // If any field has no Editable, the submit stops silently with no message.
        if (currentPassword == null || password == null || confirmPassword == null) {
            return;
        }
        // TextUtils.equals compares the characters, so two Editables holding the same text pass.
        // On a mismatch nothing is hashed or sent.
        if (!TextUtils.equals(password, confirmPassword)) {
            changePasswordView.setConfirmPasswordErrorMessage(getLocalizedString(R.string.npres_auth_arena_password_mismatch));
            return;
        }
        // The hashes are taken before the three fields are emptied. From here on, whatever the
        // server answers, the user must type all three passwords again.
        String currentPasswordHash = NXPArenaUtil.getPasswordHash(currentPassword);
        String passwordHash = NXPArenaUtil.getPasswordHash(password);
        changePasswordView.clearCurrentPasswordText();
        changePasswordView.clearPasswordText();
        changePasswordView.clearConfirmPasswordText();

        showProgressDialog();
        // A missing email argument becomes "", which is still posted.
        String email = getArguments().getString(KEY_EMAIL_ID, "");
        NXToyRequestPostman.getInstance().postRequest(new NXPChangePasswordRequest(email, currentPasswordHash, passwordHash), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();
                // Only SUCCESS reports and closes the dialog. A wrong current password or a bad
                // new-password format marks its own field, anything else shows an alert, and in
                // all of these cases the dialog stays open for another try.
                switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode)) {
                    case SUCCESS:
                        invokeResult(result.errorCode, result.errorText, null);
                        return;
                    case ARENA_AUTH_WRONG_PASSWORD:
                        changePasswordView.setCurrentPasswordErrorMessage(result.errorText);
                        return;
                    case ARENA_AUTH_INVALID_PASSWORD_FORMAT:
                        changePasswordView.setPasswordErrorMessage(result.errorText);
                        return;
                    default:
                        NXPArenaUtil.showErrorAlert(getActivity(), result.errorText);
                }
            }
        });
    }

    @Override
    public View createView() {
        changePasswordView = (NXPArenaChangePasswordView) View.inflate(applicationContext, R.layout.nxp_nexon_arena_change_password_view, null);

        changePasswordView.setResetPasswordButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                changePassword();
            }
        });
        NXClickListener cancelListener = newCancelListener();
        // Back and cancel share one listener that acts as the back key, so both are ignored while
        // a request is in progress and otherwise report 90201.
        changePasswordView.setBackButtonListener(cancelListener);
        changePasswordView.setCancelButtonListener(cancelListener);
        changePasswordView.setCloseButtonListener(newCloseListener());
        changePasswordView.setResetPasswordButtonEnabled(false);
        return changePasswordView;
    }
}
