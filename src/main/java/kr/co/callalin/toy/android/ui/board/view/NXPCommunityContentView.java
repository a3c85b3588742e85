package kr.co.callalin.toy.android.ui.board.view;

// 커뮤니티 홈 영역에 노출되는 콘텐츠 뷰
public interface NXPCommunityContentView {
    /**
     * Lays the content out for a Configuration.ORIENTATION_ value.
     */
    void setScreenOrientation(int orientation);
}
