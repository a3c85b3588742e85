package kr.co.callalin.npaccount.listener;

/**
 * Hears the result code of a GCM push registration (the SDK's push feature is not part of this project).
 */
public interface NPGCMListener {
    void onResult(int resultCode);
}
