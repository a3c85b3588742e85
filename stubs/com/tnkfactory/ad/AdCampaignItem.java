package com.tnkfactory.ad;

import android.content.Context;
import android.os.Parcel;

/**
 * Stand-in for the ad network SDK's AdCampaignItem (the SDK is not part of this project): one
 * rewarded action of an ad and its points.
 */
public class AdCampaignItem {
    int actionType;
    String pointUnit;
    long pointAmount;
    String actionDescription;
    String userDescription;

    AdCampaignItem() {
    }

    AdCampaignItem(Parcel p) {
        actionType = p.readInt();
        pointUnit = p.readString();
        pointAmount = p.readLong();
        actionDescription = p.readString();
        userDescription = p.readString();
    }

    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(actionType);
        p.writeString(pointUnit);
        p.writeLong(pointAmount);
        p.writeString(actionDescription);
        p.writeString(userDescription);
    }

    /** The action with its reward, e.g. "Install +300 Gems"; an action without points shows alone. */
    public String buildActionText(Context context) {
        if (pointAmount <= 0) return actionDescription;
        return actionDescription + " +" + pointAmount + " " + pointUnit;
    }
}
