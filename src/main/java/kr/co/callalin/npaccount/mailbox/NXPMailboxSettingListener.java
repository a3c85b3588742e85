package kr.co.callalin.npaccount.mailbox;

import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxSettingResult;

/**
 * Hears a mailbox setting request (the SDK's mailbox feature is not part of this project).
 */
public interface NXPMailboxSettingListener {
    void onResult(NXToyMailboxSettingResult result);
}
