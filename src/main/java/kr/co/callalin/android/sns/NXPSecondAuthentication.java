package kr.co.callalin.android.sns;

import android.app.Activity;
import android.os.Bundle;

/**
 * A provider that can run a second authentication step (for example a one-time password page)
 * with the parameters in the bundle and report it to the listener.
 */
public interface NXPSecondAuthentication {
    void showSecondAuthentication(Activity activity, Bundle parameter, NPAuthListener listener);
}
