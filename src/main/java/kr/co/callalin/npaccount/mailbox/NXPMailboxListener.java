package kr.co.callalin.npaccount.mailbox;

import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxResult;

/**
 * Hears a mailbox request (the SDK's mailbox feature is not part of this project).
 */
public interface NXPMailboxListener {
    void onResult(NXToyMailboxResult result);
}
