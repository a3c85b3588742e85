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
        UnknownError,
        /** The user closed the vendor's purchase screen. */
        UserCanceled,
        /** The vendor did not complete the purchase. */
        VendorPurchaseFailed,
        /** The receipt did not pass verification. */
        VerifyFailed,
        /** The vendor did not consume the purchased item. */
        ConsumeFailed;
    }
}
