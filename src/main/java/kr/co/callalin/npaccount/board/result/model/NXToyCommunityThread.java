package kr.co.callalin.npaccount.board.result.model;

/**
 * A thread of the user's community list: its title and the URL of its page.
 */
public class NXToyCommunityThread {
    public String title;
    public String url;
}
