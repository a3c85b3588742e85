package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The result of a Twitch Prime membership check.
 */
public class NXPToyTwitchPrimeMembershipResult extends NXToyResult {
}
