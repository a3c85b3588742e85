package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The result of a Twitch Prime offers request.
 */
public class NXPToyTwitchPrimeOffersResult extends NXToyResult {
}
