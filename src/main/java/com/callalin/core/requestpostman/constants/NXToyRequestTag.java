package com.callalin.core.requestpostman.constants;

/**
 * Which SDK call a result answers (NXToyResult.requestTag).
 */
public enum NXToyRequestTag {
    Login(1),
    GetUserSecurityInfo(2),
    ShowCommunity(3);

    private final int value;

    NXToyRequestTag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
