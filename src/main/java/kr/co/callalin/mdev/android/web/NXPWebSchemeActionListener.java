package kr.co.callalin.mdev.android.web;

public interface NXPWebSchemeActionListener {
    /**
     * A page asked for a URL that starts with scheme; data is the part of that URL after '?'
     * ("" when there is none).
     */
    void actionPerformed(String scheme, String data);
}
