package kr.co.callalin.npaccount.board.result.model;

/**
 * A banner of the community home: its image for each screen orientation and the link a click
 * hands to the game (NPBannerClickListener).
 */
public class NXToyCommunityBanner {
    public String landscapeImageUrl;
    public String portraitImageUrl;
    public String linkUrl;
}
