package kr.co.callalin.android.sns.nxarena.api.request;

/**
 * Mails a new verification code to the account's address.
 */
public class NXPSendVerificationCodeRequest extends NXPArenaRequest {

    public NXPSendVerificationCodeRequest(String email, String locale) {
        super("/sendVerificationCode", body("email", email, "locale", locale));
    }
}
