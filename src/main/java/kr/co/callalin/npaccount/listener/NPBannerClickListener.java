package kr.co.callalin.npaccount.listener;

/**
 * Told the link URL of the banner the user clicked on the community screen.
 */
public interface NPBannerClickListener {
    void onClickBanner(String clickedUrl);
}
