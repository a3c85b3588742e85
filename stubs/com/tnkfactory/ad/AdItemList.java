package com.tnkfactory.ad;

import com.tnkfactory.framework.vo.ValueObject;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the ad network SDK's AdItemList (the SDK is not part of this project): the ads of one list answer. */
class AdItemList extends ArrayList<AdItem> {

    AdItemList(List<ValueObject> rows) {
        for (ValueObject row : rows) add(new AdItem(row));
    }

    AdItem findItem(long appId) {
        for (AdItem item : this) {
            if (item.getAppId() == appId) return item;
        }
        return null;
    }
}
