package com.callalin.platform.store.billing;

/**
 * The error a failed transaction carries (Transaction.getError()). It prints inside the
 * transaction's JSON as the name of its code.
 */
public class Error {
    private final Constants.ErrorCode errorCode;

    private Error(Constants.ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    static Error createError(Constants.ErrorCode errorCode) {
        return new Error(errorCode);
    }
}
