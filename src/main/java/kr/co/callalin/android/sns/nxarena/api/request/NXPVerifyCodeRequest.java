package kr.co.callalin.android.sns.nxarena.api.request;

/**
 * Checks the verification code mailed to the account's address.
 */
public class NXPVerifyCodeRequest extends NXPArenaRequest {

    public NXPVerifyCodeRequest(String email, String code) {
        super("/verifyCode", body("email", email, "code", code));
    }
}
