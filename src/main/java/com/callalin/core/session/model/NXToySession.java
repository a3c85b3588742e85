/*
 * Holds the signed-in user's identifiers, tokens and sign-in type as plain fields behind getters
 * and setters. NXJsonUtil serializes it through Gson, which reads the field names as they stand. A
 * fresh instance stands for "not signed in."
 */
package com.callalin.core.session.model;

import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

/**
 * The signed-in user as the SDK knows it; travels as JSON (NXJsonUtil) between the game and the
 * sign-in screens.
 */
public class NXToySession {

    /**
     * 0 until a sign-in sets it.
     */
    private long npSN;
    /**
     * The string fields start as "" rather than null, so callers can read them before sign-in
     * without a null check.
     */
    private String npToken = "";
    private String umKey = "";
    /**
     * Holds an NXToyLoginType value (1 guest, 2 NX Arena); it is 0 before sign-in.
     */
    private int type;
    private String accountId = "";
    private String emailId = "";
    /**
     * Unlike the string fields, this starts as null.
     */
    private NXPProviderAuthenticationInfo pendingAuthInfo;

    public NXToySession() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getNpsn() {
        return npSN;
    }

    public void setNpsn(long npsn) {
        this.npSN = npsn;
    }

    public String getNptoken() {
        return npToken;
    }

    public void setNPToken(String npToken) {
        this.npToken = npToken;
    }

    public String getUMKey() {
        return umKey;
    }

    public void setUMKey(String umKey) {
        this.umKey = umKey;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public NXPProviderAuthenticationInfo getPendingAuthInfo() {
        return pendingAuthInfo;
    }

    public void setPendingAuthInfo(NXPProviderAuthenticationInfo pendingAuthInfo) {
        this.pendingAuthInfo = pendingAuthInfo;
    }
}
