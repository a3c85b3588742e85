package kr.co.callalin.npaccount.mailbox.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The result of a mailbox request.
 */
public class NXToyMailboxResult extends NXToyResult {
}
