package kr.co.callalin.npaccount.listener;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Hears a banner screen (the SDK's banner feature is not part of this project).
 */
public interface NPBannerListener {
    void onBannerClick(Activity activity, String param);

    void onFailed(NXToyResult result);

    void onDismissBanner();
}
