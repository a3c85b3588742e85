/*
 * Switches one community home area among three child views: a full banner, a banner list and a
 * thread list. Each show method fills its target view, makes it visible, records it as contentView
 * and hides the other two, so later orientation changes reach only the view shown last. Listeners
 * go to the children that accept them, and pause and resume act only on the full banner, whose
 * auto slide is the one timer here.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.NXPFrameLayout;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;

// 커뮤니티 홈 영역 1개를 담을 수 있는 container
public class NXPCommunityHomeContentView extends NXPFrameLayout implements NXPCommunityContentView {

    // 풀 배너용 뷰
    private NXPCommunityFullBannerView fullBannerView;
    // 배너 리스트용 뷰
    private NXPCommunityBannerListView bannerListView;
    // 게시글 정보를 담은 리스트용 뷰
    private NXPCommunityThreadListView threadListView;

    // 가로, 세로 화면에 따라 셋팅을 변경시키기위한 용도
    // 현재 어떤 뷰가 노출되어있는지 항상 업데이트된다.
    private NXPCommunityContentView contentView;

    public NXPCommunityHomeContentView(Context context) {
        super(context);
    }

    public NXPCommunityHomeContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityHomeContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children are looked up by id once; any that is absent stays null, and every method below
     * skips it.
     */
    @Override
    protected void initView() {
        fullBannerView = findViewById(R.id.full_banner_view);
        bannerListView = findViewById(R.id.banner_list_view);
        threadListView = findViewById(R.id.thread_list_view);
    }

    /**
     * A hidden full banner is skipped, since hiding it through its own setVisibility already stops
     * its timer.
     */
    public void pause() {
        if (fullBannerView != null && fullBannerView.getVisibility() == VISIBLE) {
            fullBannerView.stopAutoScroll();
        }
    }

    /**
     * Only a visible full banner is restarted, so a hidden pager never slides; startAutoScroll
     * also does nothing with one or no banners.
     */
    public void resume() {
        if (fullBannerView != null && fullBannerView.getVisibility() == VISIBLE) {
            fullBannerView.startAutoScroll();
        }
    }

    /**
     * The thread list takes no banner listener, so only the two banner views receive it.
     */
    public void setBannerListener(NXPCommunityBannerListener listener) {
        if (fullBannerView != null) {
            fullBannerView.setBannerListener(listener);
        }

        if (bannerListView != null) {
            bannerListView.setBannerListener(listener);
        }
    }

    // 현재 노출되어있는 뷰에 변경된 화면 방향을 전달한다.
    @Override
    public void setScreenOrientation(int orientation) {
        // Before any show call contentView is null and the orientation is dropped; show methods do
        // not replay it later.
        if (contentView != null) {
            contentView.setScreenOrientation(orientation);
        }
    }

    public void setThreadListener(NXPCommunityThreadListener listener) {
        if (threadListView != null) {
            threadListView.setThreadListener(listener);
        }
    }

    // 배너 리스트를 화면에 노출시킨다.
    // 가로, 세로에 따라 프레이밍 다르게 적용해야하기때문에 해당 값을 밖에서 전달받아서 화면에 그린다.
    public void showBannerList(List<NXToyCommunityBanner> banners, String wideDimensionRatio, String smallDimensionRatio) {
        if (bannerListView != null) {
            bannerListView.setDimensionRatio(wideDimensionRatio, smallDimensionRatio);
            bannerListView.setBanners(banners);
            bannerListView.setVisibility(VISIBLE);
            // contentView changes only when the target child exists, otherwise it keeps its
            // previous view.
            contentView = bannerListView;
        }

        if (fullBannerView != null) {
            // Hiding the full banner through its setVisibility also cancels any pending auto
            // slide.
            fullBannerView.setVisibility(GONE);
        }

        if (threadListView != null) {
            threadListView.setVisibility(GONE);
        }

        setVisibility(VISIBLE);
    }

    // 배너 1개만 노출시킬 배너 화면을 화면에 노출시킨다.
    public void showFullBanner(List<NXToyCommunityBanner> banners) {
        if (fullBannerView != null) {
            // Banners are set before the view becomes visible because setVisibility(VISIBLE) calls
            // startAutoScroll, which returns at once while no adapter exists; with three banners
            // the adapter holds five pages and the first slide is posted 5000 ms later.
            fullBannerView.setBanners(banners);
            fullBannerView.setVisibility(VISIBLE);
            contentView = fullBannerView;
        }

        if (bannerListView != null) {
            bannerListView.setVisibility(GONE);
        }

        if (threadListView != null) {
            threadListView.setVisibility(GONE);
        }

        setVisibility(VISIBLE);
    }

    // 게시글 정보를 담은 리스트를 화면에 노출시킨다.
    public void showThreadList(String title, List<NXToyCommunityThread> threads) {
        if (threadListView != null) {
            threadListView.setTitle(title);
            threadListView.setThreads(threads);
            threadListView.setVisibility(VISIBLE);
            contentView = threadListView;
        }

        if (fullBannerView != null) {
            fullBannerView.setVisibility(GONE);
        }

        if (bannerListView != null) {
            bannerListView.setVisibility(GONE);
        }

        setVisibility(VISIBLE);
    }
}
