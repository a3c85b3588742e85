package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeMembershipResult;

/**
 * Hears a Twitch Prime membership check (the SDK's Twitch Prime feature is not part of this project).
 */
public interface NXPTwitchPrimeMembershipListener {
    void onResult(NXPToyTwitchPrimeMembershipResult result);
}
