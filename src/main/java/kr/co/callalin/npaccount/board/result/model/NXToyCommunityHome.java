package kr.co.callalin.npaccount.board.result.model;

import java.util.List;

/**
 * The community home the server chose: its type decides how place1 and place2 are shown
 * (NXPCommunityHomeView).
 */
public class NXToyCommunityHome {

    /**
     * TYPE1: a full banner carousel in place1. TYPE2: the carousel in place1 and a banner list in
     * place2. TYPE3: a banner list in place1. TYPE4: the carousel in place1 and the user's thread
     * list in place2.
     */
    public enum NXToyCommunityHomeType {
        TYPE1(1),
        TYPE2(2),
        TYPE3(3),
        TYPE4(4);

        private final int value;

        NXToyCommunityHomeType(int value) {
            this.value = value;
        }

        /**
         * The type the server's value names, or null for a value the SDK does not know.
         */
        public static NXToyCommunityHomeType valueOrNullOf(int value) {
            for (NXToyCommunityHomeType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * One area of the home: its banners, or its threads.
     */
    public static class NXToyCommunityHomePlace {
        public List<NXToyCommunityBanner> banners;
        public List<NXToyCommunityThread> threads;
    }

    public int communityHomeType;
    public NXToyCommunityHomePlace place1;
    public NXToyCommunityHomePlace place2;
}
