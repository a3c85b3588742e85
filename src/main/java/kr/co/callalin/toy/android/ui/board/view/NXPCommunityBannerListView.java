/*
 * Stacks one NXPCommunityBannerItem per banner inside a ConstraintLayout, chaining each item's top
 * to the bottom of the one before, and forwards item clicks to a single
 * NXPCommunityBannerListener. setBanners rebuilds all items, while setDimensionRatio and
 * setScreenOrientation re-run the same layout pass on the existing ones. The orientation field
 * decides both the ratio string and which image URL each item shows. banners and bannerItems stay
 * in the same order, one item per banner, so a position in one finds its partner in the other.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;

// 배너들을 위에서 아래로 쌓아서 노출한다.
// 배너의 가로:세로 비율은 화면 방향에 따라 밖에서 전달받은 값을 사용한다.
public class NXPCommunityBannerListView extends NXPConstraintLayout implements NXPCommunityContentView {

    private NXPCommunityBannerListener bannerListener;

    private String landscapeDimensionRatio;
    private String portraitDimensionRatio;
    /**
     * Until setScreenOrientation is called, the portrait ratio and portrait image URLs are used.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    private List<NXToyCommunityBanner> banners;
    private final ArrayList<NXPCommunityBannerItem> bannerItems = new ArrayList<>();

    public NXPCommunityBannerListView(Context context) {
        super(context);
    }

    public NXPCommunityBannerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityBannerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
    }

    private void notifyOnClickBanner(NXToyCommunityBanner banner) {
        if (bannerListener != null) {
            bannerListener.onClickBanner(banner);
        }
    }

    // 배너마다 화면 방향에 맞는 비율로 위에서부터 차례로 배치한다.
    private void layoutBannerItems() {
        // Landscape takes landscapeDimensionRatio; every other orientation value takes the
        // portrait one.
        String dimensionRatio = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? landscapeDimensionRatio : portraitDimensionRatio;

        for (int i = 0; i < bannerItems.size(); i++) {
            // Height 0 lets ConstraintLayout derive it from the matched width and the ratio; with
            // a ratio of "16:9", a 1080 px wide item gets 1080 × 9 / 16 = 607.5, about 608 px.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
            params.dimensionRatio = dimensionRatio;
            if (i == 0) {
                params.topToTop = LayoutParams.PARENT_ID;
            } else {
                // Needs the previous item's id, which is why each item gets a generated id before
                // it is added.
                params.topToBottom = bannerItems.get(i - 1).getId();
            }
            bannerItems.get(i).setLayoutParams(params);
        }
    }

    public void setBannerListener(NXPCommunityBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public void setBanners(List<NXToyCommunityBanner> banners) {
        this.banners = banners;

        // Old items are discarded, not reused: each call inflates fresh items for the whole list.
        removeAllViews();
        bannerItems.clear();

        if (banners != null) {
            for (NXToyCommunityBanner banner : banners) {
                // Inflated with no parent, so the layout's root must be an NXPCommunityBannerItem
                // for the cast to succeed; layout params come later from layoutBannerItems.
                NXPCommunityBannerItem item = (NXPCommunityBannerItem) View.inflate(getContext(), R.layout.nxp_community_banner_item, null);
                item.setId(View.generateViewId());
                item.setOnClickBannerListener(new NXPCommunityBannerItem.OnClickBannerListener() {
                    @Override
                    public void onClickBanner(NXToyCommunityBanner nxToyCommunityBanner) {
                        NXPCommunityBannerListView.this.notifyOnClickBanner(nxToyCommunityBanner);
                    }
                });
                // Uses the current orientation so new items match the screen without waiting for
                // setScreenOrientation.
                item.setBanner(banner, orientation);
                addView(item);
                bannerItems.add(item);
            }
        }

        // Also runs for a null or empty list, where it lays out nothing.
        layoutBannerItems();
    }

    public void setDimensionRatio(String landscapeDimensionRatio, String portraitDimensionRatio) {
        this.landscapeDimensionRatio = landscapeDimensionRatio;
        this.portraitDimensionRatio = portraitDimensionRatio;
        // Applies at once to items already shown; items made later get the ratios in setBanners.
        layoutBannerItems();
    }

    @Override
    public void setScreenOrientation(int orientation) {
        // Repeating the current orientation skips reloading and relayout.
        if (this.orientation == orientation) {
            return;
        }

        this.orientation = orientation;
        for (int i = 0; i < bannerItems.size(); i++) {
            // Relies on banners and bannerItems matching by index; an item whose URL is unchanged
            // for the new orientation keeps its image.
            bannerItems.get(i).setBanner(banners.get(i), orientation);
        }
        layoutBannerItems();
    }
}
