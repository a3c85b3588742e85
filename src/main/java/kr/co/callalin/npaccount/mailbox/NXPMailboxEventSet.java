package kr.co.callalin.npaccount.mailbox;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The new-mail events the mailbox reports at once; native game code gets it as JSON.
 */
public class NXPMailboxEventSet {
    public Set<String> events = new LinkedHashSet<>();
}
