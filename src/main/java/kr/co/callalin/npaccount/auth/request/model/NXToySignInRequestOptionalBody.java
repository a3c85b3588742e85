package kr.co.callalin.npaccount.auth.request.model;

import android.content.Context;
import android.os.Build;

import java.util.Map;

/**
 * The optional part of a sign-in body: which app and device signs in, the id typed, and extra
 * fields a provider adds (none for Arena).
 */
public class NXToySignInRequestOptionalBody {

    public String packageName;
    public String deviceModel;
    public String osVersion;
    public String accountId;
    public Map<String, String> extra;

    public NXToySignInRequestOptionalBody(Context context, String accountId, Map<String, String> extra) {
        this.packageName = context.getPackageName();
        this.deviceModel = Build.MODEL;
        this.osVersion = Build.VERSION.RELEASE;
        this.accountId = accountId;
        this.extra = extra;
    }
}
