/*
 * Shows a tab icon with a new badge that starts hidden once the child views are found; callers set
 * the icon resource and toggle the badge.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;

// 커뮤니티 화면 탭에 사용되는 뷰
public class NXPCommunityTabItem extends NXPConstraintLayout {

    private ImageView icon;
    private ImageView newBadge;

    public NXPCommunityTabItem(Context context) {
        super(context);
    }

    public NXPCommunityTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * INVISIBLE, not GONE, keeps the badge's space in the layout.
     */
    public void hideNewBadge() {
        if (newBadge != null) {
            newBadge.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void initView() {
        icon = findViewById(R.id.icon);
        newBadge = findViewById(R.id.new_badge);

        // Hidden as soon as it is found, so a tab shows no badge until showNewBadge is called.
        hideNewBadge();
    }

    public void setIconResource(@DrawableRes int resId) {
        if (icon != null) {
            icon.setImageResource(resId);
        }
    }

    public void showNewBadge() {
        if (newBadge != null) {
            newBadge.setVisibility(VISIBLE);
        }
    }
}
