/*
 * Builds an AdItem from one server row, a JSON object wrapped in ValueObject, and follows it
 * through its getters, getData, gotoMarket and a Parcel round trip. gotoMarket has side effects
 * the test reads back: it starts a market VIEW intent and writes two entries into the __tnk_ad__
 * shared preferences. After that, hasJoinedForInstall becomes true. The copy read from the parcel
 * must give back the same fields and a description built from the title, the point amount and the
 * unit.
 */
package com.tnkfactory.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;

import com.tnkfactory.framework.vo.ValueObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdItemTest {

    @Test
    public void itemFromServerRowGivesDataOpensMarketAndSurvivesParcel() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // org.json accepts this lenient text, with unquoted keys and single-quoted strings.
        AdItem item = new AdItem(new ValueObject(new JSONObject("{app_id: 5001, app_nm: 'Harbor Tycoon', corp_desc: 'Ports',"
                + " app_pkg: 'com.example.harbortycoon', ad_type: 1, free_yn: 'Y', weight: 50, badge_tag: 2,"
                + " actn_id: 0, pnt_unit: 'Gems', pnt_amt: 300, actn_desc: 'Install', user_desc: 'Install and open'}")));
        assertEquals(5001L, item.getAppId());
        assertEquals("Ports", item.getSubtitle());
        assertEquals(300L, item.getPointAmount());
        // The action text joins actn_desc, a plus sign, pnt_amt and pnt_unit, giving Install +300
        // Gems.
        assertEquals("Install +300 Gems", item.getActionText(activity));
        assertTrue(item.isFreeContents());
        Map data = item.getData();
        // In getData, app_id and pnt_amt come back as Long while actn_id and badge_tag come back
        // as Integer, which is why the expected literals differ.
        assertEquals(5001L, data.get("app_id"));
        assertEquals("Harbor Tycoon", data.get("app_nm"));
        assertEquals("com.example.harbortycoon", data.get("app_pkg"));
        assertEquals(0, data.get("actn_id"));
        assertEquals("Gems", data.get("pnt_unit"));
        assertEquals(300L, data.get("pnt_amt"));
        assertEquals("Install and open", data.get("user_desc"));
        assertEquals(2, data.get("badge_tag"));

        assertTrue(!item.hasJoinedForInstall(activity));
        // A null second argument is accepted, and the started intent opens the market details page
        // for app_pkg.
        item.gotoMarket(activity, null);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.harbortycoon", market.getDataString());
        SharedPreferences store = activity.getSharedPreferences("__tnk_ad__", 0);
        // One key holds 0 plus a fixed marker plus the app id; the other holds a marker plus the
        // package and maps back to app id 5001. Once both are written, hasJoinedForInstall is
        // true.
        assertNotNull(store.getString("0__tnk_payed_app_5001", null));
        assertEquals(5001L, store.getLong("__tnk_pkg_com.example.harbortycoon", 0));
        assertTrue(item.hasJoinedForInstall(activity));

        assertEquals(0, item.requestInfo(activity));
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // The position is rewound before reading, because a Parcel reads from its current
        // position.
        parcel.setDataPosition(0);
        AdItem copy = (AdItem) AdItem.CREATOR.createFromParcel(parcel);
        assertEquals(5001L, copy.getAppId());
        assertEquals("Harbor Tycoon", copy.getTitle());
        assertEquals("com.example.harbortycoon", copy.getAppPackage());
        assertEquals("Install Harbor Tycoon and open it once to earn 300 Gems.", copy.getAppDescription());
        assertEquals("Install +300 Gems", copy.getActionText(activity));
        assertEquals(1, copy.getCampaignCount());
        assertNull(copy.getErrorMessage());
        // Reading used up the whole parcel, so writeToParcel and CREATOR agree on how many fields
        // there are and in what order.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
    }
}
