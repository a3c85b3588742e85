package kr.co.callalin.mdev.android.view.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that swallows rapid repeat taps: a click that comes within MIN_CLICK_INTERVAL_MS
 * of the last one it passed on is dropped, so a double tap does not run the action twice.
 */
public abstract class NXClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL_MS = 500;
    private static final long NO_CLICK = -1;

    private long lastClickTime = NO_CLICK;

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();

        if (lastClickTime != NO_CLICK && now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return;
        }

        lastClickTime = now;
        onSwallowClick(view);
    }

    protected abstract void onSwallowClick(View view);
}
