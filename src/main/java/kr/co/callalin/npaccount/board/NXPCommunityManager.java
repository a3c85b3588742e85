/*
 * Opens the community screen: showCommunity fetches community info for the stored service client
 * id and the device country, then either launches NXPCommunityActivity or reports the failure to a
 * listener. Before launching, it registers one activity lifecycle callback, which hands the banner
 * and close listeners to the activity when it is created and unregisters itself when that activity
 * is destroyed. The callback field is the shared state: while it is set, further launches are
 * refused, so only one community screen is driven at a time.
 */
package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.board.request.NXToyGetCommunityRequest;
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.NXPCommunityActivity;
import kr.co.callalin.toy.listener.NPListener;

public class NXPCommunityManager {

    /**
     * Non-null only between a successful registration and the destruction of the community
     * activity; it doubles as the guard against a second launch.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

    /**
     * Holder class, so the single instance is created lazily and thread-safely when getInstance is
     * first called.
     */
    private static class Singleton {
        public static final NXPCommunityManager instance = new NXPCommunityManager();
    }

    public static NXPCommunityManager getInstance() {
        return Singleton.instance;
    }

    /**
     * Returns false and registers nothing when a callback is already in place; otherwise it builds
     * and registers one and returns true.
     */
    private boolean addActivityLifecycleCallbacks(@Nullable NPBannerClickListener bannerClickListener, @Nullable NPCloseListener closeListener) {
        if (activityLifecycleCallbacks != null) {
            return false;
        }

        activityLifecycleCallbacks = new NXPActivityLifecycleCallbackAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                // Compares exact class names, so a subclass of NXPCommunityActivity would not
                // receive the listeners.
                if (NXPCommunityActivity.class.getName().equals(activity.getClass().getName())) {
                    NXPCommunityActivity communityActivity = (NXPCommunityActivity) activity;
                    communityActivity.setBannerClickListener(bannerClickListener);
                    communityActivity.setCloseListener(closeListener);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                if (NXPCommunityActivity.class.getName().equals(activity.getClass().getName())) {
                    // Clearing the field here is what lets the next showCommunity call register
                    // again.
                    removeActivityLifecycleCallbacks();
                }
            }
        };

        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(activityLifecycleCallbacks);
        return true;
    }

    private void removeActivityLifecycleCallbacks() {
        if (activityLifecycleCallbacks == null) {
            return;
        }
        NXPActivityLifecycleCallbackManager.getInstance().removeActivityLifecycleCallbacks(activityLifecycleCallbacks);
        activityLifecycleCallbacks = null;
    }

    /**
     * If serialization throws, the exception is logged and the activity still starts with a null
     * communityInfo extra.
     */
    private void startCommunityActivity(@NonNull Activity activity, @NonNull NXToyGetCommunityResult communityInfo, boolean maintenanceMode) {
        String communityInfoJsonString = null;
        try {
            communityInfoJsonString = NXJsonUtil.toJsonString(communityInfo);
        } catch (Exception e) {
            ToyLog.d("Failed toJsonString communityInfo. Exception : " + e.toString());
            e.printStackTrace();
        }
        Intent intent = new Intent(activity, NXPCommunityActivity.class);
        // With SINGLE_TOP and CLEAR_TOP, an NXPCommunityActivity already in the task is reused and
        // the activities above it are finished; setFlags overwrites earlier flags, so NO_ANIMATION
        // is added afterwards.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("communityInfo", communityInfoJsonString);
        intent.putExtra("maintenanceMode", maintenanceMode);
        activity.startActivity(intent);
    }

    public void showCommunity(final Activity activity,
                              final NPBannerClickListener bannerClickListener,
                              final NPCloseListener closeListener,
                              final NPListener failedListener) {
        String serviceClientId = NXToyCommonPreferenceController.getInstance().getServiceClientId();
        String countryCode = NXToyLocaleManager.getInstance(activity.getApplicationContext()).getCountry().getCountryCode();
        final NXToyGetCommunityRequest getCommunityRequest = new NXToyGetCommunityRequest(serviceClientId, countryCode);
        NXToyRequestPostman.getInstance().postRequest(getCommunityRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // Assumes the postman returns an NXToyGetCommunityResult for this request; any
                // other type would throw here.
                NXToyGetCommunityResult response = (NXToyGetCommunityResult) result;
                boolean isMaintenanceMode = false;

                // Server codes 1, 4, 7, 8, 14 and 99 are shifted by adding
                // COMMUNITY_NOT_AVAILABLE's code, so 7 becomes that code plus 7; every other code
                // is kept as is.
                switch (response.errorCode) {
                    case 7:
                    case 8:
                        response.errorCode += NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.getCode();
                        break;
                    case 1:
                    case 4:
                    case 14:
                    case 99:
                        response.errorCode += NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.getCode();
                        break;
                    default:
                        break;
                }

                // Maintenance still opens the screen, with the maintenanceMode extra set, rather
                // than being reported as a failure.
                isMaintenanceMode = response.errorCode == NXToyErrorCode.COMMUNITY_MAINTENANCE.getCode();
                if (response.errorCode == NXToyErrorCode.SUCCESS.getCode() || isMaintenanceMode) {
                    // When a community screen's callback is still registered, the call ends here
                    // without launching and without notifying failedListener.
                    if (!addActivityLifecycleCallbacks(bannerClickListener, closeListener)) {
                        return;
                    }
                    startCommunityActivity(activity, response, isMaintenanceMode);
                } else if (failedListener != null) {
                    // Failures are copied into a plain NXToyResult tagged ShowCommunity; with a
                    // null failedListener they are dropped.
                    NXToyResult failedResult = new NXToyResult();
                    failedResult.errorCode = response.errorCode;
                    failedResult.errorText = response.errorText;
                    failedResult.errorDetail = response.errorDetail;
                    failedResult.requestTag = NXToyRequestTag.ShowCommunity.getValue();
                    failedListener.onResult(failedResult);
                }
            }
        });
    }
}
