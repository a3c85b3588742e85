package kr.co.callalin.android.sns.nxarena.api.request;

/**
 * Mails a password reset code to the account's address (forgot password).
 */
public class NXPSendResetPasswordCodeRequest extends NXPArenaRequest {

    public NXPSendResetPasswordCodeRequest(String email, String locale) {
        super("/sendResetPasswordCode", body("email", email, "locale", locale));
    }
}
