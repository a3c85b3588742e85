package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;

/**
 * A sign-in provider the SDK creates with the game's context and drives through its listeners:
 * login, logout, connection state, friends, user info and access token. Each call gets the context it
 * needs, so the base keeps none.
 */
public abstract class NPAuthPlugin {

    public NPAuthPlugin(Context context) {
    }

    public abstract boolean isConnected();

    public abstract String getServiceName();

    public abstract void login(Activity activity, NPAuthListener listener);

    public abstract void logout(Context context, NPAuthListener listener);

    public abstract void isConnect(Context context, NPAuthListener listener);

    public abstract void getFriends(Context context, boolean isIncludeImage, NPAuthFriendsListener listener);

    public abstract void getUserInfo(Context context, NPAuthListener listener);

    public abstract void getAccessToken(Context context, NPAuthListener listener);
}
