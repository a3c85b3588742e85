package com.tnkfactory.ad;

import android.view.View;

/** Stand-in for the ad network SDK's FooterCloseClickListener (the SDK is not part of this project): the footer's Close closes the wall, as the close button does. */
class FooterCloseClickListener implements View.OnClickListener {
    private final AdListView view;

    FooterCloseClickListener(AdListView view) {
        this.view = view;
    }

    public void onClick(View button) {
        view.removeFromParent();
    }
}
