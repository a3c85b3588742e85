package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

// 현재 보여지는 페이지가 전체 페이지 중에서 몇번째 페이지인지를 점(view)을 이용해서 표시해주는 View 
public class NXPCommunityPageIndicator extends NXPLinearLayout {

    /**
     * -1 means no dot is selected yet.
     */
    private int currentIndex = -1;

    private ArrayList<View> dotViews = new ArrayList<View>();

    public NXPCommunityPageIndicator(Context context) {
        super(context);
    }

    public NXPCommunityPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        setOrientation(HORIZONTAL);
    }

    // 전달된 index에 해당하는 점을 하나 선택 상태로 매칭(기존 선택되어있는 아이템의 상태도 일반 상태로 변경)
    public void setCurrentIndex(int index) {
        // Out-of-range indexes are ignored, so a request for -1 leaves the selection as it is.
        if (index < 0 || index >= dotViews.size()) {
            return;
        }

        if (currentIndex == index) {
            return;
        }

        int lastIndex = currentIndex;
        currentIndex = index;
        // The new dot is selected before the old one is cleared. The old index is range-checked
        // because dots may have been removed since.
        dotViews.get(currentIndex).setSelected(true);

        if (lastIndex >= 0 && lastIndex < dotViews.size()) {
            dotViews.get(lastIndex).setSelected(false);
        }
    }

    // 전달된 페이지 개수만큼 점이 화면에 보여질 수 있도록 구성한다.
    public void setPageCount(int pageCount) {
        // An unchanged count keeps the current selection.
        if(dotViews.size() == pageCount) {
            return;
        }

        // Existing dots are kept; only the difference is inflated, or removed from the end.
        if (dotViews.size() < pageCount) {
            for (int i = dotViews.size(); i < pageCount; i++) {
                View view = inflate(getContext(), R.layout.nxp_community_page_indicator_dot_view, null);
                addView(view);
                dotViews.add(view);
            }
        } else {
            ArrayList<View> removeDotViewList = new ArrayList<>();
            for (int i = pageCount; i < dotViews.size(); i++) {
                View view = dotViews.get(i);
                removeView(view);
                removeDotViewList.add(view);
            }

            if (removeDotViewList.size() > 0) {
                dotViews.removeAll(removeDotViewList);
            }
        }

        // Selects the first dot on first use, or the last dot when the selected one was removed.
        // With zero pages, nothing is selected, and the next count starts at the first dot.
        if (currentIndex < 0) {
            setCurrentIndex(0);
        } else if (pageCount == 0) {
            currentIndex = -1;
        } else if (currentIndex >= pageCount) {
            setCurrentIndex(pageCount - 1);
        }
    }
}
