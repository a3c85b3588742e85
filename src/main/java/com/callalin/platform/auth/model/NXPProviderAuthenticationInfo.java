package com.callalin.platform.auth.model;

/**
 * What a provider sign-in was made with, kept on the session while the server waits for the user
 * to settle something (withdrawal in progress, an npsn to resolve) so the sign-in can go on.
 */
public class NXPProviderAuthenticationInfo {

    private int loginType;
    private String id;
    private char[] password;
    private String accountId;

    public NXPProviderAuthenticationInfo(int loginType, String id, char[] password, String accountId) {
        this.loginType = loginType;
        this.id = id;
        this.password = password;
        this.accountId = accountId;
    }

    public String getId() {
        return id;
    }
}
