package com.tnkfactory.ad;

/**
 * Stand-in for the ad network SDK's AdViewGroup (the SDK is not part of this project): an ad view that
 * AdItem.gotoMarket closes once the market has opened (the detail view).
 */
interface AdViewGroup {
    void removeFromParent();
}
