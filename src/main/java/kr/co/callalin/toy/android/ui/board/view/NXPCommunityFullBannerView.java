package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;

// 배너 아이템 하나만 화면에 노출한다.
// 자동으로 좌/우로 슬라이드되며 손가락으로 직접 좌/우로 슬라이드도 가능하다.
// 인디케이터가 노출되어 현재 노출되고 있는 배너가 몇번째 배너인지 노출한다.
public class NXPCommunityFullBannerView extends NXPConstraintLayout implements NXPCommunityContentView, ViewPager.OnPageChangeListener {

    /**
     * Delay in milliseconds for Handler.postDelayed. Each startAutoScroll call restarts the full
     * 5000 ms wait.
     */
    private final static int autoScrollInterval = 5000; // 자동으로 슬라이드되는 시간

    private NXPCommunityBannerListener bannerListener;
    private NXPCommunityPageIndicator pageIndicator;

    private ViewPager viewPager;
    private BannerViewPagerAdapter pagerAdapter;
    private int selectedPageIndex;

    private Handler autoScrollHandler;
    /**
     * Moves one page forward and does not repost itself. The next slide is scheduled by
     * startAutoScroll once the scroll settles to idle.
     */
    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewPager == null || pagerAdapter == null) {
                return;
            }

            // A single banner has no padding pages, so there is nowhere to slide.
            if (pagerAdapter.getCount() <= 1) {
                return;
            }

            // This is an animated move. Reaching the trailing padding page is wrapped back in
            // onPageScrollStateChanged.
            viewPager.setCurrentItem(selectedPageIndex + 1);
        }
    };

    public NXPCommunityFullBannerView(Context context) {
        super(context);
    }

    public NXPCommunityFullBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityFullBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void notifyOnClickBanner(NXToyCommunityBanner banner) {
        if (bannerListener != null) {
            bannerListener.onClickBanner(banner);
        }
    }

    @Override
    protected void initView() {
        pageIndicator = findViewById(R.id.page_indicator);

        viewPager = findViewById(R.id.banner_view_pager);
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
        }

        // Callbacks run on the UI thread, which ViewPager requires. startAutoScroll and
        // stopAutoScroll use this handler without a null check, so initView must run before them.
        autoScrollHandler = new Handler(Looper.getMainLooper());
    }

    // 슬라이드 상태가 변경될때 호출된다.
    // 드래그가 시작되면 자동 슬라이드를 멈추고, 슬라이드가 완료됐을때 한쪽 끝에 도달하면 반대쪽 끝으로 곧장 이동시켜준다.
    @Override
    public void onPageScrollStateChanged(int state) {
        if (pagerAdapter == null) {
            return;
        }

        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                int count = pagerAdapter.getCount();
                if (count <= 1) {
                    return;
                }

                // With n banners there are n + 2 pages. Page 0 shows the last banner and page
                // count - 1 shows the first, so an unanimated jump lands on the real page with the
                // same banner. For example, 3 banners give pages 0..4: page 0 jumps to 3 and page
                // 4 jumps to 1.
                if (selectedPageIndex == 0) {
                    viewPager.setCurrentItem(count - 2, false);
                } else if (selectedPageIndex == count - 1) {
                    viewPager.setCurrentItem(1, false);
                }

                // The timer restarts after every settle, including after a finger drag.
                startAutoScroll();
                break;

            case ViewPager.SCROLL_STATE_DRAGGING:
                // The timer is stopped so it cannot move the page while the user drags.
                stopAutoScroll();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    // 자동 슬라이드 또는 손가락으로 직접 슬라이드해서 페이지가 변경될때 호출된다.
    // 변경된 페이지에 해당하는 인디케이터의 아이템이 선택되도록 처리한다.
    @Override
    public void onPageSelected(int position) {
        // Stored before the checks so the auto-scroll runnable and the idle handler always see the
        // latest page.
        selectedPageIndex = position;

        if (pagerAdapter == null || pageIndicator == null) {
            return;
        }

        int count = pagerAdapter.getCount();
        if (count <= 1) {
            return;
        }

        // Maps a page to a real banner index. With 3 banners (count 5), page 0 gives 2, page 4
        // gives 0 and page 2 gives 1.
        int indicatorIndex = 0;
        if (selectedPageIndex <= 0) {
            indicatorIndex = count - 3;
        } else if (selectedPageIndex >= count - 1) {
            indicatorIndex = 0;
        } else {
            indicatorIndex = selectedPageIndex - 1;
        }

        pageIndicator.setCurrentIndex(indicatorIndex);
    }

    public void setBannerListener(NXPCommunityBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    // 전달된 배너를 viewPager 에 등록한다.
    // 인디케이터에 페이지 개수를 전달하여 개수만큼 아이템이 생성되게 하고
    // 전달된 배너가 1개보다 많으면 양쪽 끝에 가상의 배너를 하나씩 추가해서 좌/우로 끊김없이 순환되며 슬라이드되게 한다.
    public void setBanners(List<NXToyCommunityBanner> banners) {
        int bannerCount = 0;
        if (banners != null) {
            bannerCount = banners.size();
        }

        if (viewPager != null) {
            // A new adapter per call also drops the cached item views of the previous adapter.
            BannerViewPagerAdapter adapter = new BannerViewPagerAdapter(banners);
            viewPager.setAdapter(adapter);
            pagerAdapter = adapter;

            // Page 1 holds the first real banner when padding pages exist.
            if (bannerCount > 1) {
                viewPager.setCurrentItem(1, false);
                selectedPageIndex = 1;
            } else {
                viewPager.setCurrentItem(0, false);
                selectedPageIndex = 0;
            }
        }

        if (pageIndicator != null) {
            // The indicator gets the real banner count, not the padded page count.
            pageIndicator.setPageCount(bannerCount);
        }
    }

    @Override
    public void setScreenOrientation(int orientation) {
        if (pagerAdapter != null) {
            pagerAdapter.setOrientation(orientation);
        }
    }

    // view 를 화면에 노출하게 되면 자동으로 슬라이드 시작, 화면에 보이지 않게 되면 슬라이드 중지
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    public void startAutoScroll() {
        if (pagerAdapter == null) {
            return;
        }

        if (pagerAdapter.getCount() <= 1) {
            return;
        }

        // Removing first keeps at most one pending callback, however often this is called.
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
        autoScrollHandler.postDelayed(autoScrollRunnable, autoScrollInterval);
    }

    public void stopAutoScroll() {
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
    }

    // 왼쪽, 오른쪽 가상의 페이지가 추가되어 실제 배너 개수보다 페이지가 2개 더 많다.
    // orientation 이 변경될때 화면 갱신이 필요하기때문에 getItemPosition()은 무조건 PagerAdapter.POSITION_NONE 을 리턴한다.
    class BannerViewPagerAdapter extends PagerAdapter {

        private final List<NXToyCommunityBanner> banners;
        private final int pageCount;

        private int orientation = Configuration.ORIENTATION_UNDEFINED;

        private SparseArray<NXPCommunityBannerItem> cachedBannerItems = new SparseArray<>();

        BannerViewPagerAdapter(List<NXToyCommunityBanner> banners) {
            this.banners = banners;
            int count = 0;
            if (this.banners != null) {
                count = this.banners.size();
            }

            if (count <= 1) { // 배너 개수가 1개일때는 양쪽에 가상의 페이지를 추가하지 않고, 원본 데이터만 유지
                pageCount = count;
            } else { // 배너 개수가 2개 이상일때는 양쪽에 가상의 페이지를 추가
                pageCount = count + 2;
            }
        }

        /**
         * Banners [A, B, C] give pageCount 5 and pages C, A, B, C, A. Returns null when the list
         * is null or empty.
         */
        private NXToyCommunityBanner getBanner(int pageIndex) {
            NXToyCommunityBanner banner = null;
            if (pageCount == 0) {
                banner = null;
            } else if (pageCount == 1) {
                if (pageIndex == 0) {
                    banner = banners.get(pageIndex);
                }
            } else {
                if (pageIndex == 0) { // 가장 왼쪽 페이지는 실제 배너 리스트의 가장 마지막 배너 사용
                    banner = banners.get(banners.size() - 1);
                } else if (pageIndex > 0 && pageIndex < pageCount - 1) { // 실제 배너 리스트는 가장 마지막 페이지와 가장 처음 페이지 사이에 있는 데이터 사용
                    banner = banners.get(pageIndex - 1);
                } else if (pageIndex == pageCount - 1) { // 가장 오른쪽 페이지는 실제 배너 리스트의 가장 첫번째 배너 사용
                    banner = banners.get(0);
                }
            }

            return banner;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        // 전달된 view와 object가 같은지 여부 확인, 다르면 false 리턴
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            NXPCommunityBannerItem item = (NXPCommunityBannerItem) object;
            container.removeView(item);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, so
            // setBanner runs again with the new orientation.
            return POSITION_NONE;
        }

        // position 에 해당하는 item 을 만들어서 리턴한다.
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Views are kept per position and reused after destroyItem, which only detaches them.
            // setBanner below refreshes their content every time.
            NXPCommunityBannerItem item = cachedBannerItems.get(position);

            if (item == null) {
                item = (NXPCommunityBannerItem) View.inflate(getContext(), R.layout.nxp_community_banner_item, null);
                item.setOnClickBannerListener(new NXPCommunityBannerItem.OnClickBannerListener() {
                    @Override
                    public void onClickBanner(NXToyCommunityBanner nxToyCommunityBanner) {
                        NXPCommunityFullBannerView.this.notifyOnClickBanner(nxToyCommunityBanner);
                    }
                });

                cachedBannerItems.put(position, item);
            }

            item.setBanner(getBanner(position), orientation);

            container.addView(item);
            return item;
        }

        void setOrientation(int orientation) {
            // Skipping an unchanged orientation avoids rebuilding all pages.
            if (this.orientation == orientation) {
                return;
            }

            this.orientation = orientation;
            notifyDataSetChanged();
        }
    }
}
