package com.tnkfactory.ad;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the ad network SDK's AdItemCreator (the SDK is not part of this project): AdItem.CREATOR. */
class AdItemCreator implements Parcelable.Creator<AdItem> {

    public AdItem createFromParcel(Parcel p) {
        return new AdItem(p, (byte) 0);
    }

    public AdItem[] newArray(int size) {
        return new AdItem[size];
    }
}
