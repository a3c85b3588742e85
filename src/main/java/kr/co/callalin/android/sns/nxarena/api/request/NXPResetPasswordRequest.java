package kr.co.callalin.android.sns.nxarena.api.request;

/**
 * Sets a new password (SHA-512 hex) with the code mailed to the account's address.
 */
public class NXPResetPasswordRequest extends NXPArenaRequest {

    public NXPResetPasswordRequest(String email, String code, String password) {
        super("/resetPassword", body("email", email, "code", code, "password", password));
    }
}
