package kr.co.callalin.android.sns;

import android.os.Bundle;

import java.util.List;

/**
 * The outcome of a provider's friends request: a code, its text, whether images were asked for,
 * and the friends (null when there are none to give).
 */
public interface NPAuthFriendsListener {
    void onResult(int code, String message, boolean isIncludeImage, List<Bundle> friends);
}
