/*
 * Arranges one or two home areas, place1 and place2, and fills them according to the home type in
 * the received community result. setCommunityInfo maps that type to one of four prepare methods,
 * which choose what each area shows and hide place2 when only one area is used; layoutContentView
 * then sizes the areas from their visibility and the stored orientation. setScreenOrientation
 * forwards a changed orientation to the visible areas and repeats the layout, while pause, resume
 * and setVisibility fan out to both areas so their full banners stop or restart sliding.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;

// 커뮤니티 홈 화면 전체 레이아웃
// NXPCommunityHomeContentView 로 구성된 화면 영역을 담는 container 의 역할만 수행하며
// 실제 어떤 형태로 화면을 그릴지는 커뮤니티 홈 화면 정보인 NXToyCommunityHome 의 커뮤니티 홈 화면 타입 값(NXToyCommunityHomeType)에 의해서만 결정된다.
public class NXPCommunityHomeView extends NXPConstraintLayout implements NXPCommunityContentView {

    /**
     * Starts undefined; layoutContentView treats every value other than landscape as portrait, so
     * the portrait arrangement applies until landscape arrives.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * The prepare methods read it without null checks, relying on setCommunityInfo to check it and
     * its communityHome first.
     */
    private NXToyGetCommunityResult communityInfo;

    private NXPCommunityHomeContentView place1;
    private NXPCommunityHomeContentView place2;

    public NXPCommunityHomeView(Context context) {
        super(context);
    }

    public NXPCommunityHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityHomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 콘텐츠 노출 영역을 화면에 배치한다.
    private void layoutContentView() {
        if (place1 == null || place1.getVisibility() != VISIBLE) {
            return;
        }

        if (place2 == null || place2.getVisibility() != VISIBLE) {
            // With place2 absent or hidden, place1 gets fresh parent-sized params, dropping any
            // ratio from an earlier two-area layout.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            place1.setLayoutParams(params);
            return;
        }

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutLandscapeContentView();
        } else {
            layoutPortraitContentView();
        }
    }

    // 가로 화면상태로 콘텐츠 영역을 배치한다.
    // place1, place2를 가로로 배치한다.
    private void layoutLandscapeContentView() {
        // Width 0 with a 820:820 ratio sizes place1 as a square whose side follows the full
        // height.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.dimensionRatio = "820:820";
        place1.setLayoutParams(params);

        params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        // place2 spans from place1's right edge to this view's right edge, taking the remaining
        // width.
        params.leftToRight = R.id.place1;
        params.rightToRight = getId();
        place2.setLayoutParams(params);
    }

    // 세로 화면상태로 콘텐츠 영역을 배치한다.
    // place1, place2를 세로로 배치한다.
    private void layoutPortraitContentView() {
        // Height 0 with 940:820 makes place1 full width and shorter than wide: a 940 px wide view
        // gives an 820 px tall place1.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        params.dimensionRatio = "940:820";
        place1.setLayoutParams(params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        params.topToBottom = R.id.place1;
        params.bottomToBottom = getId();
        place2.setLayoutParams(params);
    }

    /**
     * A single full banner; place2 is hidden first so the layout gives place1 the whole view, and
     * a missing place1 section passes null banners, which the full banner treats as zero pages.
     */
    private void prepareHomeType1() {
        if (place2 != null) {
            place2.setVisibility(GONE);
        }

        if (place1 == null) {
            return;
        }

        List<NXToyCommunityBanner> banners = null;
        if (communityInfo.communityHome.place1 != null) {
            banners = communityInfo.communityHome.place1.banners;
        }

        place1.showFullBanner(banners);
    }

    /**
     * showBannerList makes place2 visible, so the two-area layout applies; neither place is
     * null-checked here.
     */
    private void prepareHomeType2() {
        List<NXToyCommunityBanner> banners = null;
        if (communityInfo.communityHome.place1 != null) {
            banners = communityInfo.communityHome.place1.banners;
        }

        place1.showFullBanner(banners);

        List<NXToyCommunityBanner> bottomBanners = null;
        if (communityInfo.communityHome.place2 != null) {
            bottomBanners = communityInfo.communityHome.place2.banners;
        }

        place2.showBannerList(bottomBanners, "820:218", "940:218");
    }

    /**
     * Only a banner list in place1; place2 is hidden so place1 fills the view.
     */
    private void prepareHomeType3() {
        if (place2 != null) {
            place2.setVisibility(GONE);
        }

        if (place1 == null) {
            return;
        }

        List<NXToyCommunityBanner> banners = null;
        if (communityInfo.communityHome.place1 != null) {
            banners = communityInfo.communityHome.place1.banners;
        }

        place1.showBannerList(banners, "1640:480", "940:480");
    }

    /**
     * place2 shows the threads under the result's user title.
     */
    private void prepareHomeType4() {
        List<NXToyCommunityBanner> banners = null;
        if (communityInfo.communityHome.place1 != null) {
            banners = communityInfo.communityHome.place1.banners;
        }

        place1.showFullBanner(banners);

        List<NXToyCommunityThread> nxToyCommunityThreads = null;
        if (communityInfo.communityHome.place2 != null) {
            nxToyCommunityThreads = communityInfo.communityHome.place2.threads;
        }

        place2.showThreadList(communityInfo.userTitle, nxToyCommunityThreads);

    }

    @Override
    protected void initView() {
        place1 = findViewById(R.id.place1);
        place2 = findViewById(R.id.place2);
    }

    public void pause() {
        if (place1 != null) {
            place1.pause();
        }

        if (place2 != null) {
            place2.pause();
        }
    }

    public void resume() {
        if (place1 != null) {
            place1.resume();
        }

        if (place2 != null) {
            place2.resume();
        }
    }

    public void setBannerListener(NXPCommunityBannerListener listener) {
        if (place1 != null) {
            place1.setBannerListener(listener);
        }

        if (place2 != null) {
            place2.setBannerListener(listener);
        }
    }

    /**
     * A null result or home is stored but ignored, and a type that valueOrNullOf maps to null
     * returns before the layout step, leaving the areas as they were.
     */
    public void setCommunityInfo(NXToyGetCommunityResult communityInfo) {
        this.communityInfo = communityInfo;

        if (this.communityInfo == null || this.communityInfo.communityHome == null) {
            return;
        }

        NXToyCommunityHome.NXToyCommunityHomeType homeType =
                NXToyCommunityHome.NXToyCommunityHomeType.valueOrNullOf(this.communityInfo.communityHome.communityHomeType);
        if (homeType == null) {
            return;
        }

        switch (homeType) {
            case TYPE1:
                prepareHomeType1();
                break;

            case TYPE2:
                prepareHomeType2();
                break;

            case TYPE3:
                prepareHomeType3();
                break;

            case TYPE4:
                prepareHomeType4();
                break;
        }

        // A type that hides place2 lets place1 fill the view again.
        layoutContentView();
    }

    // 변경된 화면에 맞춰서 콘텐츠 노출 배치 및 각각의 콘텐츠 영역 배치를 다시한다.
    @Override
    public void setScreenOrientation(int orientation) {
        // Repeating the current value does nothing, so areas are not re-laid out.
        if (this.orientation == orientation) {
            return;
        }

        this.orientation = orientation;

        // Only visible areas receive the new orientation; a hidden one is not told.
        if (place1 != null && place1.getVisibility() == VISIBLE) {
            place1.setScreenOrientation(this.orientation);
        }

        if (place2 != null && place2.getVisibility() == VISIBLE) {
            place2.setScreenOrientation(this.orientation);
        }

        layoutContentView();
    }

    public void setThreadListener(NXPCommunityThreadListener listener) {
        if (place1 != null) {
            place1.setThreadListener(listener);
        }

        if (place2 != null) {
            place2.setThreadListener(listener);
        }
    }

    // view 를 화면에 노출하게 되면 자동으로 슬라이드 시작, 화면에 보이지 않게 되면 슬라이드 중지
    @Override
    public void setVisibility(int visibility) {
        // resume or pause relays the visibility to both areas, which restart or stop their visible
        // full banners.
        super.setVisibility(visibility);

        if (visibility == VISIBLE) {
            resume();
        } else {
            pause();
        }
    }
}
