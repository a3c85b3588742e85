package com.callalin.core.util;

import android.text.Editable;

public class NXCharUtil {

    /**
     * Copies the text out without making a String of it, so the caller can wipe the copy.
     */
    public static char[] getChars(Editable editable) {
        char[] chars = new char[editable.length()];
        editable.getChars(0, editable.length(), chars, 0);
        return chars;
    }
}
