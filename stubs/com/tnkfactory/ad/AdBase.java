package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;

import com.tnkfactory.framework.vo.ValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad network SDK's AdBase (the SDK is not part of this project): the fields of one
 * ad, read from an ad server row (the keys AdItem.getData writes back), and the requests about it,
 * which the server stand-in AdServer answers from its data file.
 */
abstract class AdBase {
    long appId;
    long createdMillis;
    List<AdCampaignItem> campaignItems;
    String appName;
    String corpDescription;
    String osType;
    String appPackage;
    long updateMillis;
    int badgeType;
    String noInstall;
    String featureImageUrl;
    long imageUpdateMillis;
    String videoUrl;
    String freeFlag;
    String trType;
    int adType;
    int weight;
    String showInParent;
    String appDescription;
    String extraDescription;
    String category;
    int latitude;
    int longitude;
    String extraText;
    int errorCode;
    String errorMessage;
    String extraInfo;
    String extraUrl;
    String extraOption;
    int maxClickHours;
    private String iconUrl;

    AdBase() {
        campaignItems = new ArrayList<>();
    }

    void parse(ValueObject vo) {
        appId = vo.getLong("app_id");
        appName = vo.getString("app_nm");
        corpDescription = vo.getString("corp_desc");
        osType = vo.getString("os_type");
        appPackage = vo.getString("app_pkg");
        updateMillis = vo.getLong("updt_dt");
        badgeType = vo.getInt("badge_tag");
        noInstall = vo.getString("no_inst");
        featureImageUrl = vo.getString("fad_url");
        imageUpdateMillis = vo.getLong("img_dt");
        videoUrl = vo.getString("vdo_url");
        freeFlag = vo.getString("free_yn");
        trType = vo.getString("tr_type");
        adType = vo.getInt("ad_type");
        weight = vo.getInt("weight");
        iconUrl = vo.getString("icon_url");
        AdCampaignItem campaign = new AdCampaignItem();
        if (adType == 2) {
            campaign.actionType = vo.getInt("cpc_type");
        } else {
            campaign.actionType = vo.getInt("actn_id");
            campaign.pointUnit = vo.getString("pnt_unit");
            campaign.pointAmount = vo.getLong("pnt_amt");
            campaign.actionDescription = vo.getString("actn_desc");
            campaign.userDescription = vo.getString("user_desc");
        }
        campaignItems.add(campaign);
    }

    /**
     * Asks the server for a click and opens the ad's market page; returns the click's transaction id,
     * or null when the server no longer serves the ad. The stand-in opens the page as its own
     * activity, so the parent view is not used.
     */
    String openMarket(Context context, ViewGroup parentView) {
        String trId = AdServer.click(appId);
        if (trId == null) return null;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // The wall reloads its list when it shows again, since the clicked ad has changed.
        context.getSharedPreferences("__tnk_ad__", Context.MODE_PRIVATE).edit().putBoolean("__tnk_30006_", true).apply();
        return trId;
    }

    /** Takes the error code and message of the server's answer; no answer means the ad is unavailable (2). */
    private ValueObject request() {
        ValueObject answer = AdServer.answer(appId);
        errorCode = answer == null ? 2 : answer.getInt("err_code");
        errorMessage = answer == null ? null : answer.getString("err_msg");
        return answer;
    }

    /** The position (the ad's place in the list) is for the server's statistics; the stand-in keeps none. */
    int sendInfoRequest(Context context, int position) {
        ValueObject answer = request();
        if (answer != null) {
            appDescription = answer.getString("app_desc");
            extraDescription = answer.getString("extra_desc");
            showInParent = answer.getString("in_parent");
            maxClickHours = answer.getInt("click_hours");
        }
        return errorCode;
    }

    int sendPromotionUrlRequest(Context context) {
        ValueObject answer = request();
        if (answer != null) extraUrl = answer.getString("promo_url");
        return errorCode;
    }

    /** A join the server accepts is recorded with its time, which hasValidClick reads. */
    int sendJoinRequest(Context context) {
        if (request() != null && errorCode == 0) {
            context.getSharedPreferences("__tnk_ad__", Context.MODE_PRIVATE).edit().putLong("tnk_v2_join_" + appId, System.currentTimeMillis()).commit();
        }
        return errorCode;
    }

    int sendVideoRewardRequest(Context context) {
        request();
        return errorCode;
    }

    /** The install reward is refused (5) while the ad's app is not installed. */
    int sendInstallRewardRequest(Context context) {
        if (request() != null && errorCode == 0 && !InstallChecker.isPackageInstalled(context, appPackage)) errorCode = 5;
        return errorCode;
    }

    Bitmap loadIcon(Context context) {
        return iconUrl == null ? null : ImageLoader.loadImage(context, iconUrl, imageUpdateMillis);
    }
}
