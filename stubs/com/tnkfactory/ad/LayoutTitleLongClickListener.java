package com.tnkfactory.ad;

import android.view.View;

/** Stand-in for the ad network SDK's LayoutTitleLongClickListener (the SDK is not part of this project): a long click on the host layout's title opens the title menu. */
class LayoutTitleLongClickListener implements View.OnLongClickListener {
    private final AdListView view;

    LayoutTitleLongClickListener(AdListView view) {
        this.view = view;
    }

    public boolean onLongClick(View titleView) {
        return AdListView.showTitleMenu(view, titleView);
    }
}
