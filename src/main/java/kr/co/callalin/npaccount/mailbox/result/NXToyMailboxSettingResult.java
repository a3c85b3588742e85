package kr.co.callalin.npaccount.mailbox.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The result of a mailbox setting request.
 */
public class NXToyMailboxSettingResult extends NXToyResult {
}
