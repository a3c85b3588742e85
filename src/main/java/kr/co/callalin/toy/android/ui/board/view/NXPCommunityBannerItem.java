/*
 * Shows one banner image chosen by screen orientation and reports a click on the whole item with
 * the banner it holds at that moment. setBanner picks the landscape or portrait URL, shows the
 * placeholder drawable and hands the URL to loadImage. loadImage downloads and decodes on one
 * background thread shared by every instance, then posts the bitmap back to the main thread.
 * imageUrl links these steps: it is set before a download starts and checked when the bitmap
 * arrives, so only the most recently requested URL is drawn.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import kr.co.callalin.mdev.android.view.NXPFrameLayout;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;

// 배너 1개를 노출하는 뷰 (R.layout.nxp_community_banner_item)
// 화면 방향에 맞는 배너 이미지를 내려받아 보여주고, 클릭되면 배너를 전달한다.
public class NXPCommunityBannerItem extends NXPFrameLayout {

    public interface OnClickBannerListener {
        void onClickBanner(NXToyCommunityBanner nxToyCommunityBanner);
    }

    /**
     * Banner images are fetched one at a time off the main thread.
     */
    private static final ExecutorService imageLoader = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "NXPCommunityBannerImage");
            // A daemon thread does not hold the JVM open while a download is still running.
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Bound to the main looper so bitmaps reach the ImageView on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageView bannerImage;
    private OnClickBannerListener onClickBannerListener;
    private NXToyCommunityBanner banner;
    /**
     * URL of the image currently wanted; null when there is no banner or its URL field for the
     * orientation is null.
     */
    private String imageUrl;

    public NXPCommunityBannerItem(Context context) {
        super(context);
    }

    public NXPCommunityBannerItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityBannerItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The click listener reads banner and onClickBannerListener at click time, so both may be set
     * later, and a click with either one missing does nothing.
     */
    @Override
    protected void initView() {
        bannerImage = findViewById(R.id.banner_image);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (banner != null && onClickBannerListener != null) {
                    onClickBannerListener.onClickBanner(banner);
                }
            }
        });
    }

    public void setOnClickBannerListener(OnClickBannerListener onClickBannerListener) {
        this.onClickBannerListener = onClickBannerListener;
    }

    // 배너를 보여준다. 이미지가 내려받아질 때까지는 기본 이미지를 보여준다.
    public void setBanner(@Nullable NXToyCommunityBanner banner, int orientation) {
        this.banner = banner;

        String url = null;
        if (banner != null) {
            // With ORIENTATION_LANDSCAPE the landscapeImageUrl is chosen; ORIENTATION_PORTRAIT,
            // ORIENTATION_UNDEFINED and any other value take portraitImageUrl.
            url = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? banner.landscapeImageUrl : banner.portraitImageUrl;
        }

        // Same URL as before: the image already shown or loading is kept instead of flashing the
        // placeholder, while the banner reported on click has still been replaced above.
        if (url != null && url.equals(imageUrl)) {
            return;
        }

        imageUrl = url;
        if (bannerImage == null) {
            return;
        }

        // The placeholder covers the gap while downloading and stays if the download or decoding
        // fails.
        bannerImage.setImageResource(R.drawable.nxp_community_banner_placeholder);
        if (NXStringUtil.isNotNull(url)) {
            loadImage(url);
        }
    }

    private void loadImage(final String url) {
        imageLoader.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // try-with-resources closes the stream whether decoding succeeds or not;
                // decodeStream returns null for data it cannot decode.
                try (InputStream inputStream = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (IOException e) {
                    ToyLog.d("Failed to load banner image " + url + " : " + e);
                }

                // Nothing to draw, so the placeholder stays.
                if (bitmap == null) {
                    return;
                }

                final Bitmap loadedBitmap = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The item may show another banner by now.
                        if (url.equals(imageUrl)) {
                            bannerImage.setImageBitmap(loadedBitmap);
                        }
                    }
                });
            }
        });
    }
}
