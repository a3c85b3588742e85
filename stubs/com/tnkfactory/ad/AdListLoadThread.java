package com.tnkfactory.ad;

/** Stand-in for the ad network SDK's AdListLoadThread (the SDK is not part of this project): fetches the ad list for the wall. */
class AdListLoadThread extends Thread {
    private final AdListView view;

    AdListLoadThread(AdListView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.loadHandler.obtainMessage(0, new AdItemList(AdServer.loadList())).sendToTarget();
    }
}
