package kr.co.callalin.android.sns.nxarena.api.request;

/**
 * Mails a code to an account that must be reactivated (or a new one for the reset step).
 */
public class NXPSendEmailForUnprotectNUserRequest extends NXPArenaRequest {

    public NXPSendEmailForUnprotectNUserRequest(String email, String locale) {
        super("/sendEmailForUnprotectNUser", body("email", email, "locale", locale));
    }
}
