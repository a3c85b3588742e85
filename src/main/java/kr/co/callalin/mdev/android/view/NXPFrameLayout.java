package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the SDK's FrameLayout views. Subclasses find and set up their children in initView,
 * which runs once inflation has added them (onFinishInflate), so the view is usable right after
 * inflating.
 */
public abstract class NXPFrameLayout extends FrameLayout {

    public NXPFrameLayout(Context context) {
        super(context);
    }

    public NXPFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    protected abstract void initView();
}
