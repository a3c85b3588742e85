package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Base of the SDK's ConstraintLayout views. Subclasses find and set up their children in initView,
 * which runs once inflation has added them (onFinishInflate), so the view is usable right after
 * inflating.
 */
public abstract class NXPConstraintLayout extends ConstraintLayout {

    public NXPConstraintLayout(Context context) {
        super(context);
    }

    public NXPConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    protected abstract void initView();
}
