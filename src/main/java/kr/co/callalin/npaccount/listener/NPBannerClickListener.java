package kr.co.callalin.npaccount.listener;

/**
 * Hears a click on a banner, with the banner's link URL.
 */
public interface NPBannerClickListener {
    void onClickBanner(String clickedUrl);
}
