/*
 * Helpers shared by the Arena dialogs: toast and alert display, opening a URL in the web dialog,
 * the web sign-in address built from the ArenaWeb server setting, and the password hashing that
 * the change and reset dialogs apply before sending.
 */
package kr.co.callalin.android.sns.nxarena.util;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;

import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NXPArenaUtil {

    public static void showToastMessage(Activity activity, String message) {
        NXToastUtil.show(activity, message, Toast.LENGTH_SHORT);
    }

    /**
     * An alert with the text and an OK button.
     */
    public static void showErrorAlert(Activity activity, String errorText) {
        // The OK label is looked up in the locale from the common preferences. Its click listener
        // has an empty body.
        String confirm = NXLocalizedString.getText(activity, NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_confirm);
        new NXPAlertDialog.Builder(activity)
                .setMessage(errorText)
                .setPositiveButton(confirm, new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View view) {
                    }
                }).create().show();
    }

    public static void showWeb(Activity activity, String url) {
        NXPWebDialog.newInstance(activity, new NXPWebInfo(url)).showDialog(activity, "NXPWebDialog");
    }

    /**
     * The Arena web sign-in page, where an account is also created.
     */
    public static String getLoginURL() {
        // The address is built from the current setting on each call and is not cached.
        return NXPApplicationConfigManager.getInstance()
                .getServerURL(NXPApplicationConfigInterface.ServerType.ArenaWeb).getUrl() + "/login";
    }

    /**
     * The password the Arena API takes: the SHA-512 hex of the field's text, hashed as the login
     * dialog does (the copies wiped afterwards).
     */
    public static String getPasswordHash(Editable password) {
        // The hash is computed from these bytes, so both arrays must still hold the text at this
        // point. They are overwritten with zeros only after the hash string exists, and that
        // string is the one value returned.
        char[] chars = NXCharUtil.getChars(password);
        byte[] bytes = NXByteUtil.charArrayToBytes(chars);
        String hash = NXCrypto.sha512(bytes);
        Arrays.fill(chars, '\0');
        Arrays.fill(bytes, (byte) 0);
        return hash;
    }
}
