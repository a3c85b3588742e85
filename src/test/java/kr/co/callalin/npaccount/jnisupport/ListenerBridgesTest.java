/*
 * Checks the JNI listener bridges by calling their listener methods directly, as the SDK would,
 * and comparing the native calls they produce. Each bridge is built with a pointer value, and that
 * value comes first in every native call it makes. The calls are drained with nativeCalls from
 * NXPWebJNISupportTest. Null results are dropped. After setIsNeedFree(true) a bridge delivers only
 * its first non-null result, while bridges without it deliver every event.
 */
package kr.co.callalin.npaccount.jnisupport;

import static kr.co.callalin.npaccount.jnisupport.NXPWebJNISupportTest.nativeCalls;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.dominations.asia.NonXignActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeMembershipResult;
import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeOffersResult;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyRuntimePermissionResultExt;
import kr.co.callalin.npaccount.mailbox.NXPMailboxEventSet;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxResult;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxSettingResult;

/**
 * Each listener bridge hands its callbacks to its native methods with its pointer and the JSON it
 * builds. The SDK features that are not in this tree are played by calling the listeners as the SDK
 * would; the community's listeners are heard through NXPCommunityManager (CommunityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ListenerBridgesTest {
    /**
     * The JSON a bridge builds from a result passed through failed(): errorCode 9001, errorText
     * "network", and requestTag left at 0.
     */
    private static final String FAILED = "{\"errorCode\":9001,\"errorText\":\"network\",\"requestTag\":0}";
    private NonXignActivity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(NonXignActivity.class).setup().get();
        // Drains the calls made while the activity started, so each expected list holds only the
        // calls of its own test.
        nativeCalls();
    }

    /**
     * Sets the error fields on the given result and returns that same object, so a failed result
     * can be built inline.
     */
    private static <T extends NXToyResult> T failed(T result) {
        result.errorCode = 9001;
        result.errorText = "network";
        return result;
    }

    @Test
    public void resultBridgesSendTheResultJsonOnceWhenSingleUseAndDropNullResults() {
        String[] perms = {android.Manifest.permission.READ_PHONE_STATE};
        NXPRuntimePermissionListenerJNISupport permission = new NXPRuntimePermissionListenerJNISupport(10);
        permission.setIsNeedFree(true);
        NPAccount.getInstance(game).requestRuntimePermissions(game, perms, permission);
        // Grants the permission through the activity, which gives grantResults [0]. The bridge's
        // later onResult with -1 sends nothing, because single use has already delivered one
        // result.
        game.onRequestPermissionsResult(shadowOf(game).getLastRequestedPermission().requestCode, perms, new int[] {0});
        permission.onResult(new NXToyRuntimePermissionResultExt(perms, new int[] {-1}));


        NXPMailboxListenerJNISupport mailbox = new NXPMailboxListenerJNISupport(13);
        mailbox.setIsNeedFree(true);
        mailbox.onResult(null);
        mailbox.onResult(failed(new NXToyMailboxResult()));
        mailbox.onResult(failed(new NXToyMailboxResult()));
        NXPMailboxSettingListenerJNISupport mailboxSetting = new NXPMailboxSettingListenerJNISupport(14);
        mailboxSetting.setIsNeedFree(true);
        mailboxSetting.onResult(null);
        mailboxSetting.onResult(failed(new NXToyMailboxSettingResult()));
        mailboxSetting.onResult(failed(new NXToyMailboxSettingResult()));
        NXPTwitchPrimeMembershipListenerJNISupport membership = new NXPTwitchPrimeMembershipListenerJNISupport(15);
        membership.setIsNeedFree(true);
        membership.onResult(null);
        membership.onResult(failed(new NXPToyTwitchPrimeMembershipResult()));
        membership.onResult(failed(new NXPToyTwitchPrimeMembershipResult()));
        NXPTwitchPrimeOffersListenerJNISupport offers = new NXPTwitchPrimeOffersListenerJNISupport(16);
        offers.setIsNeedFree(true);
        offers.onResult(null);
        offers.onResult(failed(new NXPToyTwitchPrimeOffersResult()));
        offers.onResult(failed(new NXPToyTwitchPrimeOffersResult()));
        // The second constructor argument, 2, is passed through as the second argument of
        // OnActionPerformed.
        NXPPlateListenerJNISupport plate = new NXPPlateListenerJNISupport(17, 2);
        plate.setIsNeedFree(true);
        plate.onActionPerformedResult(null);
        plate.onActionPerformedResult(failed(new NXToyResult()));
        plate.onActionPerformedResult(failed(new NXToyResult()));
        NPGCMListenerJNISupport gcm = new NPGCMListenerJNISupport(18);
        gcm.setIsNeedFree(true);
        // An int result is sent as it is. Only 3 is sent, since 4 comes after single use has
        // delivered.
        gcm.onResult(3);
        gcm.onResult(4);
        // Without setIsNeedFree the observer sends both event sets; only the null one is dropped.
        NXPMailboxEventObserverJNISupport newMail = new NXPMailboxEventObserverJNISupport(19);
        NXPMailboxEventSet mailEvents = new NXPMailboxEventSet();
        mailEvents.events.add("gift");
        newMail.onNewMail(null);
        newMail.onNewMail(mailEvents);
        newMail.onNewMail(mailEvents);

        assertEquals(List.of(
                "NXPRuntimePermissionListenerJNISupport.OnResult(10, {\"permissions\":[\"" + perms[0]
                        + "\"],\"grantResults\":[0],\"errorCode\":0,\"requestTag\":0})",
                "NXPMailboxListenerJNISupport.OnResult(13, " + FAILED + ")",
                "NXPMailboxSettingListenerJNISupport.OnResult(14, " + FAILED + ")",
                "NXPTwitchPrimeMembershipListenerJNISupport.OnResult(15, " + FAILED + ")",
                "NXPTwitchPrimeOffersListenerJNISupport.OnResult(16, " + FAILED + ")",
                "NXPPlateListenerJNISupport.OnActionPerformed(17, 2, " + FAILED + ")",
                "NPGCMListenerJNISupport.OnResult(18, 3)",
                "NXPMailboxEventObserverJNISupport.OnNewMail(19, {\"events\":[\"gift\"]})",
                "NXPMailboxEventObserverJNISupport.OnNewMail(19, {\"events\":[\"gift\"]})"), nativeCalls());
    }

    @Test
    public void eventBridgesSendEachEventUntilASingleUseOneHasDeliveredOne() {
        // The banner bridge is not single use: the click, the non-null failure and the dismiss are
        // all sent, and only the null failure is dropped.
        NXPBannerListenerJNISupport banner = new NXPBannerListenerJNISupport(20);
        banner.onBannerClick(game, "event/1");
        banner.onFailed(null);
        banner.onFailed(failed(new NXToyResult()));
        banner.onDismissBanner();
        // Single use: the null failure is skipped, onExit is delivered, and the dismiss after it
        // is dropped.
        NXPEndingBannerListenerJNISupport endingBanner = new NXPEndingBannerListenerJNISupport(21);
        endingBanner.setIsNeedFree(true);
        endingBanner.onFailed(null);
        endingBanner.onExit(game);
        endingBanner.onDismissBanner();
        // A null banner is still sent, with an empty last argument.
        new NXPBannerClickListenerJNISupport(22).onClickBanner(null);
        NXPTodayListenerJNISupport today = new NXPTodayListenerJNISupport(23);
        today.setIsNeedFree(true);
        // The null close is dropped and the click is delivered, so the later close with a real
        // result is dropped too.
        today.onClose(null);
        today.onClick("today/1");
        today.onClose(new NXToyCloseResult());
        NXPWebSchemeActionListenerJNISupport action = new NXPWebSchemeActionListenerJNISupport(24);
        // Null arguments still reach native code, recorded as null.
        action.actionPerformed(null, null);

        assertEquals(List.of(
                "NXPBannerListenerJNISupport.OnBannerClick(20, event/1)",
                "NXPBannerListenerJNISupport.OnFailed(20, " + FAILED + ")",
                "NXPBannerListenerJNISupport.OnDismissBanner(20)",
                "NXPEndingBannerListenerJNISupport.OnExit(21)",
                "NXPBannerClickListenerJNISupport.OnClickBanner(22, )",
                "NXPTodayListenerJNISupport.OnClick(23, today/1)",
                "NXPWebSchemeActionListenerJNISupport.ActionPerformed(24, null, null)"), nativeCalls());
    }
}
