package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Stand-in for the ad network SDK's TnkBaseView (the SDK is not part of this project): an ad view
 * shown over an activity's content, closed by BACK, with a progress spinner while it waits. A close
 * with a close event broadcasts CLOSE_ACTION to the app (extras "by_user", "close_type").
 */
public abstract class TnkBaseView extends RelativeLayout implements AdViewGroup {
    static final String CLOSE_ACTION = "com.tnkfactory.ad.CLOSE";

    protected Context context;
    private ViewGroup container = null;
    private ProgressBar progress = null;

    public TnkBaseView(Context context) {
        super(context);
        this.context = context;
        onInit();
    }

    protected abstract void onInit();

    protected abstract void onAttach();

    protected abstract void onDetach();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        onDetach();
        super.onDetachedFromWindow();
    }

    public void show(Activity activity) {
        container = activity.findViewById(android.R.id.content);
        container.addView(this);
    }

    /** The content view this view was shown in, or null when the host added it itself. */
    public ViewGroup getContainer() {
        return container;
    }

    public void removeFromParent() {
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }

    public void removeFromParentWithCloseEvent(boolean byUser, int closeType) {
        removeFromParent();
        context.sendBroadcast(new Intent(CLOSE_ACTION).setPackage(context.getPackageName())
                .putExtra("by_user", byUser).putExtra("close_type", closeType));
    }

    void showProgress(Context context) {
        if (progress != null) return;
        progress = new ProgressBar(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(progress, params);
    }

    void hideProgress() {
        if (progress == null) return;
        removeView(progress);
        progress = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            removeFromParent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
