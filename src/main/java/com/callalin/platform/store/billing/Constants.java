package com.callalin.platform.store.billing;

/**
 * Constants of the billing code (NXStore).
 */
public class Constants {

    /**
     * Why a transaction failed; Transaction.setError(ErrorCode) turns one into an Error.
     */
    public enum ErrorCode {
        /** The cause is not known. */
        UnknownError;
    }
}
