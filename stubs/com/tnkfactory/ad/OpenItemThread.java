package com.tnkfactory.ad;

/** Stand-in for the ad network SDK's OpenItemThread (the SDK is not part of this project): asks the server about an ad before it opens. */
class OpenItemThread extends Thread {
    private final AdListView view;
    private final AdItem item;

    OpenItemThread(AdListView view, AdItem item) {
        this.view = view;
        this.item = item;
    }

    @Override
    public void run() {
        item.requestInfo(view.context);
        view.clickHandler.obtainMessage(AdItemClickHandler.INFO_ANSWERED, item).sendToTarget();
    }
}
