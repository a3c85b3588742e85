package com.tnkfactory.ad;

import android.view.KeyEvent;
import android.view.View;

/** Stand-in for the ad network SDK's FooterBackClickListener (the SDK is not part of this project): the footer's Back acts as the BACK key. */
class FooterBackClickListener implements View.OnClickListener {
    private final AdListView view;

    FooterBackClickListener(AdListView view) {
        this.view = view;
    }

    public void onClick(View button) {
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
