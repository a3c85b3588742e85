/*
 * Verifies an account by the code mailed to it. The verify button posts the typed code with the
 * email from the arguments, and the resend button asks for a fresh code in the preference locale.
 * Each request runs under a progress dialog, during which the base class ignores back and cancel.
 * Success reports once and closes; any other answer keeps the dialog open with the code cleared
 * and the server's text under it.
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

import kr.co.callalin.android.sns.nxarena.api.request.NXPSendVerificationCodeRequest;
import kr.co.callalin.android.sns.nxarena.api.request.NXPVerifyCodeRequest;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaVerificationCodeView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * Asks for the code mailed to the account's address (an account that must be verified before it
 * signs in). Reports once: SUCCESS when the code is accepted, 90201 on back or cancel, 90203 on
 * close (X).
 */
public class NXPArenaVerificationCodeDialog extends NXPArenaChildDialog {


    private NXPArenaVerificationCodeView verificationCodeView;

    /**
     * The email is kept in the arguments; getEmailId reads it back, or "" if it is absent.
     */
    public static NXPArenaVerificationCodeDialog newInstance(Activity activity, String emailId) {
        NXPArenaVerificationCodeDialog dialog = new NXPArenaVerificationCodeDialog();
        Bundle bundle = newArguments(activity);
        bundle.putString(KEY_EMAIL_ID, emailId);
        dialog.setArguments(bundle);
        return dialog;
    }

    private String getEmailId() {
        return getArguments().getString(KEY_EMAIL_ID, "");
    }

    /**
     * A successful resend shows nothing; only a failure raises an alert, and the typed code is
     * left as it is.
     */
    private void sendVerificationCode() {
        showProgressDialog();
        String locale = NXToyCommonPreferenceController.getInstance().getLocale();
        // The address is fixed by the caller through the arguments, so every resend goes to the
        // same email.
        NXToyRequestPostman.getInstance().postRequest(new NXPSendVerificationCodeRequest(getEmailId(), locale), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXPArenaUtil.showErrorAlert(getActivity(), result.errorText);
                }
            }
        });
    }

    private void verifyCode() {
        showProgressDialog();
        // The code goes out exactly as the view returns it, with no trimming or check here.
        NXToyRequestPostman.getInstance().postRequest(new NXPVerifyCodeRequest(getEmailId(), verificationCodeView.getVerificationCodeText()), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();
                // Every non-SUCCESS code takes the same path; no field error is split from an
                // alert, unlike the other Arena dialogs.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    invokeResult(result.errorCode, result.errorText, null);
                    return;
                }
                // Clearing the code clears its error line too, so the error is set after it.
                verificationCodeView.clearCode();
                verificationCodeView.setCodeErrorMessage(result.errorText);
            }
        });
    }

    @Override
    public View createView() {
        verificationCodeView = (NXPArenaVerificationCodeView) View.inflate(applicationContext, R.layout.nxp_nexon_arena_verification_code_view, null);

        verificationCodeView.setResendButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                sendVerificationCode();
            }
        });
        verificationCodeView.setVerifyCodeButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                verifyCode();
            }
        });
        // Back and cancel share the back-key behaviour: no effect while the progress dialog shows,
        // otherwise a 90201 report.
        NXClickListener cancelListener = newCancelListener();
        verificationCodeView.setBackButtonListener(cancelListener);
        verificationCodeView.setCancelButtonListener(cancelListener);
        verificationCodeView.setCloseButtonListener(newCloseListener());
        verificationCodeView.setVerifyButtonEnabled(false);
        return verificationCodeView;
    }
}
