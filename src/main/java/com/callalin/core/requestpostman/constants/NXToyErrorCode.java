package com.callalin.core.requestpostman.constants;

/**
 * The error codes of NXToyResult.errorCode that the SDK tells apart. The account server sends the
 * same numbers.
 */
public enum NXToyErrorCode {
    SUCCESS(0),
    /** Any code not listed here. */
    UNKNOWN_ERROR(-1),

    /** The request could not be sent or got no answer. */
    NETWORK_ERROR(9001),
    /** The answer was not what the request expects. */
    INVALID_SERVER_RESPONSE(9002),
    /** The server found a field missing or malformed. */
    INVALID_PARAMETER(9003),

    WITHDRAWAL_PROCESSING_BY_THE_USER(2501),
    USING_NPSN_USER_NEED_RESOLVE(2502),

    ARENA_AUTH_NEED_ARENA_VERIFICATION(3001),
    ARENA_AUTH_PASSWORD_RESET_REQUIRED(3002),
    ARENA_AUTH_REACTIVATION_REQUIRED(3003),
    ARENA_AUTH_INVALID_ID_FORMAT(3004),
    ARENA_AUTH_NOT_AVAILABLE_ID(3005),
    ARENA_AUTH_WRONG_PASSWORD(3006),
    ARENA_AUTH_INVALID_VERIFICATION_CODE(3007),
    ARENA_AUTH_INVALID_PASSWORD_FORMAT(3008),

    /** The community answer's sub code is added to this one (NXPCommunityManager). */
    COMMUNITY_NOT_AVAILABLE(4000),
    /** COMMUNITY_NOT_AVAILABLE plus the server's sub code 7. */
    COMMUNITY_MAINTENANCE(4007);

    private final int code;

    NXToyErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The constant for the code; UNKNOWN_ERROR for a code not listed. Never null.
     */
    public static NXToyErrorCode convertIntErrorCodeToEnumErrorCode(int code) {
        for (NXToyErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return UNKNOWN_ERROR;
    }
}
