package kr.co.callalin.android.sns;

import android.os.Bundle;

/**
 * The outcome of a sign-in screen or provider: a code (NXToyErrorCode, or 90201 user cancel,
 * 90203 close the whole flow), its text, and the data that goes with it.
 */
public interface NPAuthListener {
    void onResult(int code, String message, Bundle data);
}
