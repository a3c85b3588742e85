/*
 * End-to-end Robolectric tests of the Arena login dialog against a local AccountServer stub, which
 * is started for each test and set as the client's target. open() shows a new dialog and logs
 * every result-listener callback as {code, message, data} into results. Helpers set field text,
 * click after moving the main looper clock on one second, and poll with await, because server
 * answers arrive asynchronously and must be drained from the main looper before they show up on
 * screen. Follow-up screens are found by fragment tag through shown(), alerts through
 * ShadowAlertDialog, and each result's Bundle carries a "toysession" JSON string that is parsed
 * into NXToySession.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;
import com.callalin.stub.accountserver.AccountServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.toy.android.ui.NPDialogBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NXPArenaLoginDialogTest {
    /**
     * PW is the password the sign-in flows use for existing accounts. The reset flows set NEW_PW,
     * and signInAgainWithNewPassword then signs in with it.
     */
    private static final String PW = "Passw0rd!", NEW_PW = "N3wPassw0rd!";
    /**
     * Ids of the login dialog's id and password field containers.
     */
    private static final int ID = R.id.nexon_arena_login_id_input_edit_view, PASS = R.id.nexon_arena_login_password_input_edit_view;

    private AccountServer server;
    private Activity activity;
    private NXPArenaLoginDialog login;
    /**
     * Holds one entry per result callback. open() clears it, so index 0 is always the first result
     * of the most recently opened flow.
     */
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server is started and set as the client's target before the activity is built, so
        // everything the dialogs send goes to the stub.
        server = AccountServer.start();
        server.pointClientHere();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() {
        results.clear();
        // The tag "login" given to showDialog is the one shown("login") looks up.
        login = NXPArenaLoginDialog.newInstance(activity, "");
        login.setResultListener((code, message, data) -> results.add(new Object[]{code, message, data}));
        login.showDialog(activity, "login");
        // Idling lets the dialog appear before any field is looked up.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the account server's answer to reach the screen. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
        // posted answers can reach the views. The final assert fails the test if the condition
        // never became true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private NPDialogBase shown(String tag) {
        NPDialogBase dialog = (NPDialogBase) activity.getFragmentManager().findFragmentByTag(tag);
        // Returns null when the fragment is missing, has no Dialog yet, or has been dismissed.
        // That is why assertNull(shown(tag)) means the screen has closed.
        return (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) ? dialog : null;
    }

    private static <T extends View> T view(NPDialogBase dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    /**
     * Replaces the whole content, unlike the appending keyboard commits in the form-view tests, so
     * fields can be retyped without clearing them first.
     */
    private static void type(NPDialogBase dialog, int id, String text) {
        ((NXInputEditView) view(dialog, id)).setText(text);
    }

    private static String error(NPDialogBase dialog, int id) {
        // Reads the error line's text whatever its visibility, so an error that was set and then
        // hidden still counts as non-empty here.
        return ((TextView) ((ViewGroup) view(dialog, id)).getChildAt(1)).getText().toString();
    }

    private static void click(NPDialogBase dialog, int id) {
        // Asserting that the button is enabled first means a click on a disabled button fails the
        // test instead of silently doing nothing. The final idle runs the work the click posted.
        assertTrue(view(dialog, id).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // NXClickListener drops quick repeats
        view(dialog, id).performClick();
        idle();
    }

    private void signIn(String id, String password) {
        type(login, ID, id);
        type(login, PASS, password);
        click(login, R.id.nexon_arena_login_button);
    }

    private static AlertDialog alert() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private NXToySession session(int index) {
        // Parses the "toysession" JSON held in the Bundle of the given result.
        return NXJsonUtil.fromObject(((Bundle) results.get(index)[2]).getString("toysession"), NXToySession.class);
    }

    @Test
    public void signInReportsSessionClosesAndPrefillsTheId() throws Exception {
        open();
        signIn("player@example.com", PW);
        await(() -> !results.isEmpty());
        // Code 0 marks success. The session carries npsn 1001, a 64-character token and the UM
        // key, and the login dialog has closed.
        assertEquals(0, results.get(0)[0]);
        NXToySession session = session(0);
        assertEquals(1001, session.getNpsn());
        assertEquals(64, session.getNptoken().length());
        assertEquals("um-1001", session.getUMKey());
        assertEquals("player@example.com", session.getEmailId());
        assertTrue(((Bundle) results.get(0)[2]).getString("toyresult").contains("\"errorCode\":0"));
        assertNull(shown("login"));

        open();
        // A reopened dialog is prefilled with the last id that signed in.
        assertEquals("player@example.com", ((NXInputEditView) view(login, ID)).getText());
        signIn("player7", PW);
        await(() -> !results.isEmpty());
        // An id without "@" comes back as accountId, and emailId is "".
        assertEquals("player7", session(0).getAccountId());
        assertEquals("", session(0).getEmailId());
    }

    @Test
    public void errorsShowOnTheirFieldOrInAnAlertAndKeepTheDialogOpen() throws Exception {
        open();
        signIn("player@example.com", "wrong");
        // The password error is shown on the password field and the user-not-found error on the id
        // field.
        await(() -> !error(login, PASS).isEmpty());
        assertEquals("The password is incorrect.", error(login, PASS));
        signIn("nobody@example.com", PW);
        await(() -> !error(login, ID).isEmpty());
        assertEquals("This account does not exist.", error(login, ID));
        signIn("bad id!", PW);
        // Waits for this exact text because the id line still holds the previous "does not exist"
        // message, so a plain non-empty check would pass at once.
        await(() -> error(login, ID).equals("Enter a valid email address."));
        signIn("suspended@example.com", PW);
        // A suspended account gets an alert rather than a field error. No result is reported and
        // the login dialog stays open.
        await(() -> alert() != null);
        assertEquals("This account is suspended.", shadowOf(alert()).getMessage().toString());
        assertTrue(results.isEmpty());
        assertNotNull(shown("login"));

        // With the active network set to null, sign-in shows the check-network toast and sends
        // nothing. The 100 ms sleep gives any request time to reach the server before the counts
        // are compared.
        int sent = server.getReceivedRequests().size();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        signIn("player@example.com", PW);
        Thread.sleep(100);
        idle();
        assertEquals(activity.getString(R.string.npres_check_network), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.getReceivedRequests().size());
        assertTrue(results.isEmpty());
    }

    @Test
    public void verificationCodeSignsInWithTheSameHashAndCloseEndsTheFlow() throws Exception {
        open();
        signIn("verify@example.com", PW);
        await(() -> shown("NXPArenaVerificationCodeDialog") != null);
        NPDialogBase verify = shown("NXPArenaVerificationCodeDialog");
        String first = server.getMailedCode("verify@example.com");
        // Picks a code that cannot match the mailed one: "111111" when the mailed code is
        // "000000", otherwise "000000". The rejection fills the message area and empties the code
        // field.
        type(verify, R.id.nexon_arena_verify_code_code_edit_text, first.equals("000000") ? "111111" : "000000");
        click(verify, R.id.nexon_arena_verify_code_verify);
        TextView message = view(verify, R.id.tvMessageArea);
        await(() -> message.getText().length() > 0);
        assertEquals("", ((NXInputEditView) view(verify, R.id.nexon_arena_verify_code_code_edit_text)).getText());

        View resend = ((ViewGroup) ((ViewGroup) view(verify, R.id.nexon_arena_verify_code_code_edit_text)).getChildAt(0)).getChildAt(1);
        resend.performClick();
        // Waits for a new mailed code and for the progress dialog to close before entering the
        // code.
        await(() -> !first.equals(server.getMailedCode("verify@example.com")) && !verify.isShowingProgressDialog());
        type(verify, R.id.nexon_arena_verify_code_code_edit_text, server.getMailedCode("verify@example.com"));
        click(verify, R.id.nexon_arena_verify_code_verify);
        // Success on this path yields npsn 1002 and closes both the verification dialog and the
        // login dialog.
        await(() -> !results.isEmpty());
        assertEquals(0, results.get(0)[0]);
        assertEquals(1002, session(0).getNpsn());
        assertNull(shown("NXPArenaVerificationCodeDialog"));
        assertNull(shown("login"));

        open();
        signIn("unverified@example.com", PW);
        await(() -> shown("NXPArenaVerificationCodeDialog") != null);
        // Closing verification reports exactly one result, 90201, and closes the login dialog too.
        click(shown("NXPArenaVerificationCodeDialog"), R.id.closeBtn);
        assertEquals(1, results.size());
        assertEquals(90201, results.get(0)[0]);
        assertNull(shown("NXPArenaVerificationCodeDialog"));
        assertNull(shown("login"));
    }

    /**
     * Relies on results still being empty, which callers assert just before, so index 0 is this
     * sign-in's result.
     */
    private void signInAgainWithNewPassword(String id) throws Exception {
        signIn(id, NEW_PW);
        await(() -> !results.isEmpty());
        assertEquals(0, results.get(0)[0]);
    }

    @Test
    public void passwordResetRequiredChangesThePassword() throws Exception {
        open();
        signIn("reset@example.com", PW);
        await(() -> alert() != null);
        // The positive button on the reset-required alert opens the change-password dialog.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        NPDialogBase change = shown("NXPArenaChangePasswordDialog");
        int current = R.id.nexon_arena_change_password_current_password_edit_text;
        int confirm = R.id.nexon_arena_change_password_confirm_password_edit_text;
        type(change, current, PW);
        type(change, R.id.nexon_arena_change_password_password_edit_text, NEW_PW);
        type(change, confirm, "other");
        click(change, R.id.nexon_arena_change_password_reset);
        // The mismatch message is checked right after the click with no await, and comes from the
        // app's own string resource.
        assertEquals(activity.getString(R.string.npres_auth_arena_password_mismatch), error(change, confirm));
        type(change, current, "wrong");
        type(change, confirm, NEW_PW);
        click(change, R.id.nexon_arena_change_password_reset);
        // A wrong current password comes back from the server as an error on the current-password
        // field.
        await(() -> !error(change, current).isEmpty());
        assertEquals("The password is incorrect.", error(change, current));
        type(change, current, PW);
        type(change, R.id.nexon_arena_change_password_password_edit_text, NEW_PW);
        type(change, confirm, NEW_PW);
        click(change, R.id.nexon_arena_change_password_reset);
        // Closing the change-password dialog reports no result; the login dialog stays and sign-in
        // is repeated with NEW_PW.
        await(() -> shown("NXPArenaChangePasswordDialog") == null);
        assertTrue(results.isEmpty());
        signInAgainWithNewPassword("reset@example.com");
    }

    private void resetWithMailedCode(String email) throws Exception {
        await(() -> shown("NXPArenaResetPasswordDialog") != null);
        NPDialogBase reset = shown("NXPArenaResetPasswordDialog");
        // Uses the code the stub recorded as mailed to this address.
        type(reset, R.id.nexon_arena_reset_password_code_edit_text, server.getMailedCode(email));
        type(reset, R.id.nexon_arena_reset_password_password_edit_text, NEW_PW);
        type(reset, R.id.nexon_arena_reset_password_confirm_edit_text, NEW_PW);
        click(reset, R.id.nexon_arena_reset_password_reset);
        await(() -> shown("NXPArenaResetPasswordDialog") == null);
    }

    @Test
    public void reactivationMailsACodeAndResetsThePassword() throws Exception {
        open();
        signIn("reactivate@example.com", PW);
        await(() -> alert() != null);
        // No code is mailed until the alert is confirmed.
        assertNull(server.getMailedCode("reactivate@example.com"));
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        resetWithMailedCode("reactivate@example.com");
        assertTrue(results.isEmpty());
        signInAgainWithNewPassword("reactivate@example.com");
    }

    @Test
    public void forgotPasswordSendsACodeResetsAndPrefillsTheId() throws Exception {
        open();
        click(login, R.id.nexon_arena_login_reset_password_button);
        NPDialogBase send = shown("NXPArenaSendCodeDialog");
        type(send, R.id.nexon_arena_send_code_id_edit_text, "nobody@example.com");
        click(send, R.id.nexon_arena_send_code_send_code);
        await(() -> !error(send, R.id.nexon_arena_send_code_id_edit_text).isEmpty());
        // An id with surrounding spaces still gets a code sent. After the reset, the login field
        // holds the trimmed id and the send-code dialog has closed.
        type(send, R.id.nexon_arena_send_code_id_edit_text, " player@example.com ");
        click(send, R.id.nexon_arena_send_code_send_code);
        resetWithMailedCode("player@example.com");
        assertNull(shown("NXPArenaSendCodeDialog"));
        assertEquals("player@example.com", ((NXInputEditView) view(login, ID)).getText());
        signInAgainWithNewPassword("player@example.com");
    }

    @Test
    public void createAccountOpensTheArenaPageExceptInRussia() throws Exception {
        open();
        click(login, R.id.nexon_arena_login_create_account_button);
        NPDialogBase web = shown("NXPWebDialog");
        WebView webView = view(web, R.id.nxp_web_dialog_web_view);
        // The web dialog loads the Arena login page from the stub server's address.
        assertEquals("http://127.0.0.1:18602/arena/login", shadowOf(webView).getLastLoadedUrl());
        web.dismiss();
        idle();

        activity.getSharedPreferences(NXToyCommonPreferenceController.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit().putString(NXToyCommonPreferenceController.KEY_COUNTRY, "RU").commit();
        click(login, R.id.nexon_arena_login_create_account_button);
        assertEquals(activity.getString(R.string.npres_auth_arena_create_account_not_supported), shadowOf(alert()).getMessage().toString());
        assertNull(shown("NXPWebDialog"));
    }

    @Test
    public void cancelIsReportedOnceAndPendingAnswersCarryTheAuthInfo() throws Exception {
        open();
        type(login, ID, "withdrawing@example.com");
        type(login, PASS, PW);
        // Clicks directly, without the one-second wait, then presses back while the request is
        // still pending.
        view(login, R.id.nexon_arena_login_button).performClick();
        login.getDialog().onBackPressed(); // ignored while the request is out
        await(() -> !results.isEmpty());
        // Code 2501 carries the pending auth info, whose id is the typed email, and it is reported
        // only once.
        assertEquals(2501, results.get(0)[0]);
        assertEquals("withdrawing@example.com", session(0).getPendingAuthInfo().getId());
        assertEquals(1, results.size());

        open();
        View close = view(login, R.id.closeBtn);
        // Back reports 90201 "user cancel" and closes the dialog. The later click on the saved
        // close button adds no second result.
        login.getDialog().onBackPressed();
        idle();
        close.performClick();
        assertEquals(1, results.size());
        assertEquals(90201, results.get(0)[0]);
        assertEquals("user cancel", results.get(0)[1]);
        assertNull(shown("login"));
    }
}
