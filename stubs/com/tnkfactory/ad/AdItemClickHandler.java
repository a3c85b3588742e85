package com.tnkfactory.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

/**
 * Stand-in for the ad network SDK's AdItemClickHandler (the SDK is not part of this project): on the
 * info answer it shows the ad's detail view or its error; on the join answer it opens the market from
 * the detail view (which then closes) or shows the error.
 */
class AdItemClickHandler extends Handler {
    static final int INFO_ANSWERED = 0;
    static final int JOIN_ANSWERED = 1;

    private final AdListView view;

    AdItemClickHandler(AdListView view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message message) {
        view.hideProgress();
        AdItem item = (AdItem) message.obj;
        if (message.what == INFO_ANSWERED) {
            AdListView.showItemDetail(view, item);
        } else if (item.getErrorMessage() != null) {
            TnkUtils.showMessage(view.context, item.getErrorMessage());
        } else {
            item.gotoMarket(view.context, (ViewGroup) view.getRootView().findViewById(96));
        }
    }
}
