/*
 * Auth plugin whose sign-in and second-authentication steps run in a web dialog through
 * NXPNexonJapanOAuth, while its other calls answer their listener at once without network work.
 * login and showSecondAuthentication each build a fresh NXPNexonJapanOAuth that holds the caller's
 * listener, so each flow reports only to its own listener. isConnected returns false, while
 * isConnect reports success, and getUserInfo relays whatever isConnect delivers.
 */
package kr.co.callalin.android.sns.nxnj;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.NXPSecondAuthentication;

public class NXPNexonJapan extends NPAuthPlugin implements NXPSecondAuthentication {
    public static String SERVICE_NAME="NexonJapan";
    /**
     * Key that showSecondAuthentication reads from its parameter Bundle to get the id passed on to
     * the web page.
     */
    public static final String KEY_SECOND_AUTH_DATA_SECURITY_ID = "securityId";

    public NXPNexonJapan(Context context) {
        super(context);
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public void login(Activity activity, NPAuthListener listener) {
        NXPNexonJapanOAuth oauth =new NXPNexonJapanOAuth(listener);
        oauth.signIn(activity);
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        // No session state is kept here, so logout only reports success and a null listener is
        // simply skipped.
        if(listener!=null){
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(),null,null);
        }
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        if(listener!=null){
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(),"success",null);
        }
    }

    @Override
    public void getFriends(Context context, boolean isIncludeImage, NPAuthFriendsListener listener) {
        if(listener!=null){
            // Friends are never fetched; the listener always gets the fixed code 90200, a null
            // message, false and null data.
            listener.onResult(90200,null,false,null);
        }
    }

    @Override
    public void getUserInfo(Context context, final NPAuthListener listener) {
        // The wrapper lets a null outer listener pass; since isConnect answers synchronously, the
        // caller gets the success code, the message "success" and null data.
        isConnect(context,new NPAuthListener(){
            @Override
            public void onResult(int code, String message, Bundle data) {
                if(listener!=null){
                    listener.onResult(code,message,data);
                }
            }
        });
    }


    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        if(listener!=null){
            // Both token keys are always put into the Bundle, so callers reading them get empty
            // strings rather than null.
            Bundle data = new Bundle();
            data.putString("KEY_ACCESSTOKEN","");
            data.putString("KEY_SECRETTOKEN","");
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), null,data);
        }
    }

    @Override
    public void showSecondAuthentication(Activity activity, @NonNull Bundle parameter, @NonNull NPAuthListener listener) {
        NXPNexonJapanOAuth auth = new NXPNexonJapanOAuth(listener);
        // getString with a default returns "" when the key is missing or mapped to null, so
        // processSecondAuthentication never gets null, on which URLEncoder.encode would throw.
        auth.processSecondAuthentication(activity, parameter.getString(KEY_SECOND_AUTH_DATA_SECURITY_ID, ""));
    }
}
