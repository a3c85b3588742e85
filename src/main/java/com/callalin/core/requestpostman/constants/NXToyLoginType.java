package com.callalin.core.requestpostman.constants;

/**
 * How a session signed in (NXToySession type).
 */
public enum NXToyLoginType {
    LoginTypeGuest(1),
    LoginTypeNXArena(2);

    private final int value;

    NXToyLoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
