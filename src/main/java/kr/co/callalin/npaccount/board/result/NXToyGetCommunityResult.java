package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;

/**
 * The community server's answer: the community home to show and the title of the user's thread
 * list (home type 4).
 */
public class NXToyGetCommunityResult extends NXToyResult {
    public NXToyCommunityHome communityHome;
    public String userTitle;
}
