package kr.co.callalin.npaccount.mailbox;

/**
 * Hears new mail (the SDK's mailbox feature is not part of this project).
 */
public interface NXPMailboxEventObserver {
    void onNewMail(NXPMailboxEventSet mailEvents);
}
