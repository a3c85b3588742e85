package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeOffersResult;

/**
 * Hears a Twitch Prime offers request (the SDK's Twitch Prime feature is not part of this project).
 */
public interface NXPTwitchPrimeOffersListener {
    void onResult(NXPToyTwitchPrimeOffersResult result);
}
