package com.tnkfactory.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad network SDK's AdHeaderView (the SDK is not part of this project): the list's
 * header, holding the host's header layout; without one it stays empty.
 */
class AdHeaderView extends FrameLayout {

    private AdHeaderView(Context context) {
        super(context);
    }

    static AdHeaderView create(Context context, TnkLayout.Header header) {
        AdHeaderView view = new AdHeaderView(context);
        if (header != null && header.layout != 0) LayoutInflater.from(context).inflate(header.layout, view);
        return view;
    }
}
