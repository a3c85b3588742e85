package kr.co.callalin.android.sns.nxarena.api.request;

/**
 * Changes the password: the current and the new one, each as SHA-512 hex.
 */
public class NXPChangePasswordRequest extends NXPArenaRequest {

    public NXPChangePasswordRequest(String email, String currentPassword, String newPassword) {
        super("/changePassword", body("email", email, "currentPassword", currentPassword, "newPassword", newPassword));
    }
}
