package com.tnkfactory.ad;

import android.view.View;

/** Stand-in for the ad network SDK's TitleLongClickListener (the SDK is not part of this project): a long click on the wall's title opens the title menu. */
class TitleLongClickListener implements View.OnLongClickListener {
    private final AdListView view;

    TitleLongClickListener(AdListView view) {
        this.view = view;
    }

    public boolean onLongClick(View titleView) {
        return AdListView.showTitleMenu(view, titleView);
    }
}
