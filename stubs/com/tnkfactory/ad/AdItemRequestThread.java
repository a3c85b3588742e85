package com.tnkfactory.ad;

/** Stand-in for the ad network SDK's AdItemRequestThread (the SDK is not part of this project): sends the join request of an ad. */
class AdItemRequestThread extends Thread {
    private final AdListView view;
    private final AdItem item;

    AdItemRequestThread(AdListView view, AdItem item) {
        this.view = view;
        this.item = item;
    }

    @Override
    public void run() {
        item.requestJoin(view.context);
        view.clickHandler.obtainMessage(AdItemClickHandler.JOIN_ANSWERED, item).sendToTarget();
    }
}
