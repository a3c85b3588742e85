/*
 * Starts forgot-password. It posts the typed address with the preference locale to mail a reset
 * code, and on success opens NXPArenaResetPasswordDialog over itself in reset mode. This dialog
 * keeps its own progress dialog up while the reset step is open, which blocks its back handling,
 * and turns the reset step's result into its own. Success and close end this dialog; cancel
 * returns to the address form.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.nxarena.api.request.NXPSendResetPasswordCodeRequest;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaSendCodeView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * Forgot password: mails a reset code to the address typed, then goes on to the reset step
 * (NXPArenaResetPasswordDialog). Reports once: SUCCESS with extra KEY_EMAIL_ID when the password
 * is reset, 90201 on back or cancel, 90203 on close (X) here or in the reset step.
 */
public class NXPArenaSendCodeDialog extends NXPArenaChildDialog {

    /**
     * Any value other than NXPArenaResetPasswordDialog.MODE_REACTIVATION (1) makes the reset step
     * show the reset-password title.
     */
    private static final int MODE_RESET_PASSWORD = 0;

    private NXPArenaSendCodeView sendCodeView;

    /**
     * No email goes into the arguments; the address comes from the form.
     */
    public static NXPArenaSendCodeDialog newInstance(Activity activity) {
        NXPArenaSendCodeDialog dialog = new NXPArenaSendCodeDialog();
        Bundle bundle = newArguments(activity);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void sendCode() {
        String idText = sendCodeView.getIdText();
        final String email = (idText == null) ? "" : idText.trim();
        String locale = NXToyCommonPreferenceController.getInstance().getLocale();

        showProgressDialog();
        NXToyRequestPostman.getInstance().postRequest(new NXPSendResetPasswordCodeRequest(email, locale), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();
                // Only SUCCESS moves on to the reset step. A bad format or an unavailable address
                // marks the address field, and anything else shows an alert with the form still
                // open.
                switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode)) {
                    case SUCCESS:
                        showResetPasswordView(email);
                        return;
                    case ARENA_AUTH_INVALID_ID_FORMAT:
                    case ARENA_AUTH_NOT_AVAILABLE_ID:
                        sendCodeView.setIdErrorMessage(result.errorText);
                        return;
                    default:
                        NXPArenaUtil.showErrorAlert(getActivity(), result.errorText);
                }
            }
        });
    }

    /**
     * The reset step runs over this dialog; its cancel comes back here, its close or success ends
     * this dialog too.
     */
    private void showResetPasswordView(final String email) {
        // The progress dialog stays up until the reset step reports, so back on this dialog is
        // ignored while that step is on top.
        showProgressDialog();
        Activity activity = getActivity();
        NXPArenaResetPasswordDialog dialog = NXPArenaResetPasswordDialog.newInstance(activity, MODE_RESET_PASSWORD, email);
        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String message, Bundle extraData) {
                dismissProgressDialog();
                // Success is reported with the address kept here, not the reset step's bundle.
                // 90203 closes this dialog too. Any other code, such as 90201, only removes the
                // progress dialog so the address can be sent again.
                if (resultCode == NXToyErrorCode.SUCCESS.getCode()) {
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_EMAIL_ID, email);
                    invokeResult(resultCode, message, bundle);
                } else if (resultCode == 90203) {
                    invokeResult(resultCode, message, null);
                }
            }
        });
        dialog.showDialog(activity, "NXPArenaResetPasswordDialog");
    }

    @Override
    public View createView() {
        sendCodeView = (NXPArenaSendCodeView) View.inflate(applicationContext, R.layout.nxp_nexon_arena_send_code_view, null);

        sendCodeView.setSendCodeButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                sendCode();
            }
        });
        NXClickListener cancelListener = newCancelListener();
        sendCodeView.setBackButtonListener(cancelListener);
        sendCodeView.setCancelButtonListener(cancelListener);
        sendCodeView.setCloseButtonListener(newCloseListener());
        sendCodeView.setSendVerificationCodeButtonEnabled(false);
        return sendCodeView;
    }
}
