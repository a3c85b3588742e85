/*
 * Robolectric tests that inflate each sign-in form layout with no parent and type into it through
 * the EditText's InputConnection, the same path a soft keyboard uses, so the views' text watchers
 * run. They then check which buttons are enabled, what the error lines show, whether passwords are
 * masked, and which listeners fire. The helpers find a field's EditText and error line by child
 * position inside the field's container, so they break if a layout nests its fields differently.
 * Every listener appends to the shared log heard, and each test compares the whole log with the
 * expected order of events.
 */
package kr.co.callalin.android.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.time.Duration;

import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginCheckView;
import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginResetPasswordView;
import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginSignUpView;
import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginView;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaChangePasswordView;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaCreateAccountView;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaLoginView;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaResetPasswordView;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaSendCodeView;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaVerificationCodeView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each form view inflated from its layout as the SDK's screens do, driven by keyboard input. */
@RunWith(RobolectricTestRunner.class)
public class SignInFormViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Event log filled by record, recordAction and the inline listeners. JUnit builds a new
     * instance for each test method, so each test starts with an empty log.
     */
    private final StringBuilder heard = new StringBuilder();

    /**
     * The unchecked cast lets callers assign the root directly to its concrete view type. A layout
     * whose root is some other type fails with ClassCastException at that assignment.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T inflate(int layout) {
        // With a null parent the inflated root itself is returned, not attached to any hierarchy.
        return (T) View.inflate(context, layout, null);
    }

    /** The field's EditText (first in its input row) and error line (its second child). */
    private static EditText edit(View form, int id) {
        // Each cast throws ClassCastException if the container or its first child is not a
        // ViewGroup.
        return (EditText) ((ViewGroup) ((ViewGroup) form.findViewById(id)).getChildAt(0)).getChildAt(0);
    }

    /**
     * Returns "" whenever the line is not VISIBLE, so a hidden error and an empty one read the
     * same, and any text left on a hidden line is ignored.
     */
    private static String error(View form, int id) {
        TextView line = (TextView) ((ViewGroup) form.findViewById(id)).getChildAt(1);
        return line.getVisibility() == View.VISIBLE ? line.getText().toString() : "";
    }

    /**
     * Builds a new InputConnection from a blank EditorInfo on every call, so no connection state
     * carries over between edits.
     */
    private static InputConnection keyboard(View form, int id) {
        return edit(form, id).onCreateInputConnection(new EditorInfo());
    }

    private static void type(View form, int id, String text) {
        // A newCursorPosition of 1 leaves the cursor after the inserted text, so repeated calls
        // append. For example, "12345" followed by "678" commits "12345678".
        keyboard(form, id).commitText(text, 1);
    }

    private static void backspace(View form, int id) {
        // Deletes one character before the cursor, like a single backspace. On a field holding "a"
        // this leaves it empty.
        keyboard(form, id).deleteSurroundingText(1, 0);
    }

    private static boolean enabled(View form, int id) {
        return form.findViewById(id).isEnabled();
    }

    /**
     * The click is logged only when NXClickListener passes it on to onSwallowClick. The login test
     * shows that a second click arriving too soon is not passed on.
     */
    private NXClickListener record(final String name) {
        return new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                heard.append(name);
            }
        };
    }

    private void click(View form, int id) {
        form.findViewById(id).performClick();
    }

    @Test
    public void arenaLoginNeedsIdAndPasswordAndShowsFieldErrors() {
        NXPArenaLoginView view = inflate(R.layout.nxp_nexon_arena_login_view);
        int id = R.id.nexon_arena_login_id_input_edit_view, pw = R.id.nexon_arena_login_password_input_edit_view;
        int login = R.id.nexon_arena_login_button;
        // Reads the label from the layout resources in the default locale.
        assertEquals("Log in", ((TextView) view.findViewById(login)).getText().toString());
        assertTrue(edit(view, pw).getTransformationMethod() instanceof PasswordTransformationMethod);

        // With only the id filled the button stays disabled. It turns on only once both fields
        // have text, and clearPasswordText turns it off again.
        type(view, id, "user@example.com");
        assertFalse(enabled(view, login));
        type(view, pw, "secret");
        assertTrue(enabled(view, login));
        assertEquals("secret", view.getPasswordTextEditable().toString());
        view.clearPasswordText();
        assertFalse(enabled(view, login));

        // Each field's error is cleared only by typing into that same field. Typing into the id
        // field leaves the password error showing until the password field is edited.
        view.setIdErrorMessage("bad id");
        view.setPasswordErrorMessage("bad password");
        assertEquals("bad id", error(view, id));
        type(view, id, "x");
        assertEquals("", error(view, id));
        assertEquals("bad password", error(view, pw));
        type(view, pw, "p");
        assertEquals("", error(view, pw));

        view.setLoginButtonListener(record("L"));
        view.setCloseButtonListener(record("C"));
        view.setForgotPasswordButtonListener(record("F"));
        view.setCreateAccountButtonListener(record("A"));
        // Trace of the log: the first click logs L and the back-to-back second click adds nothing.
        // idleFor then moves the main looper clock on one second, so the third click logs L again.
        // Close, forgot and create add C, F and A, giving "LLCFA".
        click(view, login);
        click(view, login);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(view, login);
        click(view, R.id.closeBtn);
        click(view, R.id.nexon_arena_login_reset_password_button);
        click(view, R.id.nexon_arena_login_create_account_button);
        assertEquals("LLCFA", heard.toString());
    }

    @Test
    public void sendCodeNeedsAnId() {
        NXPArenaSendCodeView view = inflate(R.layout.nxp_nexon_arena_send_code_view);
        int id = R.id.nexon_arena_send_code_id_edit_text, send = R.id.nexon_arena_send_code_send_code;
        assertFalse(enabled(view, send));
        // A single character is enough to enable sending. Backspacing it away empties the field,
        // which disables the button and also clears the error line.
        type(view, id, "a");
        assertTrue(enabled(view, send));
        view.setIdErrorMessage("unknown id");
        assertEquals("unknown id", error(view, id));
        backspace(view, id);
        assertFalse(enabled(view, send));
        assertEquals("", error(view, id));
    }

    @Test
    public void verificationCodeTakesSixDigitsThenHidesTheKeyboard() {
        NXPArenaVerificationCodeView view = inflate(R.layout.nxp_nexon_arena_verification_code_view);
        int code = R.id.nexon_arena_verify_code_code_edit_text, verify = R.id.nexon_arena_verify_code_verify;
        // Robolectric's shadow of the InputMethodManager records showSoftInput calls, so
        // isSoftInputVisible starts out true here.
        InputMethodManager keyboardService = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboardService.showSoftInput(edit(view, code), 0);

        // At five digits verify stays disabled and the keyboard stays up.
        type(view, code, "12345");
        assertFalse(enabled(view, verify));
        assertTrue(shadowOf(keyboardService).isSoftInputVisible());
        // Appending "678" commits eight characters, but the view reports "123456": the field keeps
        // six. Reaching six both enables verify and hides the soft keyboard.
        type(view, code, "678");
        assertEquals("123456", view.getVerificationCodeText());
        assertTrue(enabled(view, verify));
        assertFalse(shadowOf(keyboardService).isSoftInputVisible());

        // Code errors go to the separate tvMessageArea rather than to an error line under the
        // field, which is why error() is not used here.
        TextView messageArea = view.findViewById(R.id.tvMessageArea);
        view.setCodeErrorMessage("wrong code");
        assertEquals("wrong code", messageArea.getText().toString());
        // clearCode empties the message area as well as the field, and verify goes back to
        // disabled.
        view.clearCode();
        assertEquals("", messageArea.getText().toString());
        assertFalse(enabled(view, verify));

        // The resend control has no id lookup here; it is reached as child 1 of the field's input
        // row, next to the EditText.
        view.setResendButtonListener(record("R"));
        ((ViewGroup) ((ViewGroup) view.findViewById(code)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals("R", heard.toString());
    }

    @Test
    public void resetPasswordNeedsSixDigitCodeAndBothPasswords() {
        NXPArenaResetPasswordView view = inflate(R.layout.nxp_nexon_arena_reset_password_view);
        int code = R.id.nexon_arena_reset_password_code_edit_text, reset = R.id.nexon_arena_reset_password_reset;
        int pw = R.id.nexon_arena_reset_password_password_edit_text, confirm = R.id.nexon_arena_reset_password_confirm_edit_text;
        // The passwords go in first, so only the code length decides the button state. Five digits
        // keep reset disabled and the sixth enables it.
        type(view, pw, "new");
        type(view, confirm, "new");
        type(view, code, "12345");
        assertFalse(enabled(view, reset));
        type(view, code, "6");
        assertTrue(enabled(view, reset));
        // Emptying either password disables reset again.
        view.clearConfirmPasswordText();
        assertFalse(enabled(view, reset));

        // The code error stays visible while the confirm field is edited and clears only when the
        // code field itself changes, here through a backspace.
        view.setVerificationCodeErrorMessage("expired code");
        view.setConfirmPasswordErrorMessage("does not match");
        assertEquals("expired code", error(view, code));
        type(view, confirm, "n");
        assertEquals("", error(view, confirm));
        assertEquals("expired code", error(view, code));
        backspace(view, code);
        assertEquals("", error(view, code));
    }

    @Test
    public void changePasswordNeedsAllThreeFields() {
        NXPArenaChangePasswordView view = inflate(R.layout.nxp_nexon_arena_change_password_view);
        int current = R.id.nexon_arena_change_password_current_password_edit_text;
        int reset = R.id.nexon_arena_change_password_reset;
        // The button stays disabled until the third field, the confirmation, has text.
        type(view, current, "old");
        type(view, R.id.nexon_arena_change_password_password_edit_text, "new");
        assertFalse(enabled(view, reset));
        type(view, R.id.nexon_arena_change_password_confirm_password_edit_text, "new");
        assertTrue(enabled(view, reset));

        view.setCurrentPasswordErrorMessage("wrong password");
        assertEquals("wrong password", error(view, current));
        // Clearing the current password also hides that field's error line, not just its text.
        view.clearCurrentPasswordText();
        assertEquals("", error(view, current));
        assertFalse(enabled(view, reset));
    }

    @Test
    public void createAccountNeedsIdAndPasswordAndShowsAgreementLinks() {
        NXPArenaCreateAccountView view = inflate(R.layout.nxp_nexon_arena_create_account_view);
        int id = R.id.nexon_arena_create_account_id_input_edit_view, create = R.id.nexon_arena_create_account_create;
        // The password is typed first so that the id is shown to be the missing piece.
        type(view, R.id.nexon_arena_create_account_password_input_edit_view, "pw");
        assertFalse(enabled(view, create));
        type(view, id, "new@example.com");
        assertTrue(enabled(view, create));
        view.setIdErrorMessage("id in use");
        assertEquals("id in use", error(view, id));
        backspace(view, id);
        assertEquals("", error(view, id));

        SpannableString agreement = new SpannableString("I agree to the terms");
        agreement.setSpan(new URLSpan("http://127.0.0.1/terms"), 15, 20, 0);
        view.setAgreementMessageSpannable(agreement);
        TextView text = view.findViewById(R.id.nexon_arena_create_account_agreement_message);
        // The TextView keeps the text as a SpannableString, so its single URLSpan survives.
        // LinkMovementMethod makes that span react to taps.
        assertEquals(1, ((SpannableString) text.getText()).getSpans(0, 20, URLSpan.class).length);
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
    }

    /**
     * Logs "done:", then the field's text, then whether the action was IME_ACTION_DONE. It returns
     * true to mark the action as handled.
     */
    private TextView.OnEditorActionListener recordAction() {
        return (textView, action, event) -> {
            heard.append("done:").append(textView.getText()).append(action == EditorInfo.IME_ACTION_DONE);
            return true;
        };
    }

    @Test
    public void emailCheckPassesTypingAndDoneToItsCaller() {
        NXPEmailLoginCheckView view = inflate(R.layout.nxp_email_login_check_view);
        int email = R.id.etEmailInput;
        view.setTitle("Sign in");
        view.setEditListener((s, start, before, count) -> heard.append(s).append('|'));
        view.setEditorActionListener(recordAction());
        view.setContinueButton("Continue", v -> heard.append("continue"));
        type(view, email, "a@b.c");
        keyboard(view, email).performEditorAction(EditorInfo.IME_ACTION_DONE);
        click(view, R.id.btContinue);
        assertEquals("a@b.c|done:a@b.ctruecontinue", heard.toString());
        assertEquals("a@b.c", view.getPasswordText());
        assertEquals("Sign in", ((TextView) view.findViewById(R.id.login_title)).getText().toString());

        view.setContinueButtonEnabled(false);
        assertFalse(enabled(view, R.id.btContinue));
        view.setErrorMessage("not an email");
        assertEquals("not an email", error(view, email));
        // INVISIBLE hides the back button but keeps its space in the layout, unlike GONE.
        view.setBackButtonInvisible();
        assertEquals(View.INVISIBLE, view.findViewById(R.id.backBtn).getVisibility());
    }

    @Test
    public void emailLoginMasksThePasswordAndPassesItOn() {
        NXPEmailLoginView view = inflate(R.layout.nxp_email_login_view);
        int pw = R.id.etPasswordInput;
        view.setIdText("a@b.c");
        view.setPasswordTextChangeListener((s, start, before, count) -> heard.append(s).append('|'));
        view.setEditorActionListener(recordAction());
        view.setLoginButton("Log in", v -> heard.append("login"));
        view.setForgotButton("Forgot?", v -> heard.append(",forgot"));
        assertTrue(edit(view, pw).getTransformationMethod() instanceof PasswordTransformationMethod);
        type(view, pw, "pw");
        keyboard(view, pw).performEditorAction(EditorInfo.IME_ACTION_DONE);
        click(view, R.id.btLogin);
        click(view, R.id.forgot_btn);
        // Trace of the log: "pw|" from the text-change listener, "done:pwtrue" from Done, then
        // "login" and ",forgot" from the two buttons.
        assertEquals("pw|done:pwtruelogin,forgot", heard.toString());
        assertEquals("a@b.c", ((TextView) view.findViewById(R.id.tvEmail)).getText().toString());

        view.setLoginButtonEnabled(false);
        assertFalse(enabled(view, R.id.btLogin));
        view.setErrorMessage("wrong password");
        assertEquals("wrong password", error(view, pw));
        // An empty message leaves nothing showing, whether the view hides the line or just empties
        // it.
        view.setErrorMessage("");
        assertEquals("", error(view, pw));
    }

    @Test
    public void emailSignUpShowsItsTextsAndButtonState() {
        NXPEmailLoginSignUpView view = inflate(R.layout.nxp_email_login_sign_up_view);
        int pw = R.id.etPasswordInput;
        view.setDescriptionText("Choose a password");
        view.setEditListener((s, start, before, count) -> heard.append(s).append('|'));
        view.setSignUpButton("Sign up", v -> heard.append("signup"));
        view.setTermsPolicyTextView("Terms", v -> heard.append(",terms"));
        view.setOnBackButtonClickListener(v -> heard.append(",back"));
        type(view, pw, "pw");
        click(view, R.id.btSignUp);
        click(view, R.id.tvTermsPolicy);
        click(view, R.id.backBtn);
        assertEquals("pw|signup,terms,back", heard.toString());
        assertEquals("Choose a password", ((TextView) view.findViewById(R.id.desc_text)).getText().toString());

        // setLoginButtonEnabled is the call that controls the btSignUp button on this view.
        view.setLoginButtonEnabled(false);
        assertFalse(enabled(view, R.id.btSignUp));
        view.setErrorMessage("too short");
        assertEquals("too short", error(view, pw));
    }

    @Test
    public void emailResetPasswordShowsTheEmailAndButtonState() {
        NXPEmailLoginResetPasswordView view = inflate(R.layout.nxp_email_login_reset_password_view);
        view.setEmail("a@b.c");
        view.setResetPasswordButton("Reset", v -> heard.append("reset"));
        view.setOnCloseButtonClickListener(v -> heard.append(",close"));
        click(view, R.id.btResetPasswd);
        click(view, R.id.closeBtn);
        assertEquals("reset,close", heard.toString());
        assertEquals("a@b.c", view.getEmail().toString());
        view.setResetPasswordButtonEnabled(false);
        assertFalse(enabled(view, R.id.btResetPasswd));
    }
}
