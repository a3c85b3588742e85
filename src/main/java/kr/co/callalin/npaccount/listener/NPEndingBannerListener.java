package kr.co.callalin.npaccount.listener;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Hears the banner shown when the game ends, including the player's choice to exit (the SDK's
 * ending banner feature is not part of this project).
 */
public interface NPEndingBannerListener {
    void onBannerClick(Activity activity, String param);

    void onFailed(NXToyResult result);

    void onDismissBanner();

    void onExit(Activity activity);
}
