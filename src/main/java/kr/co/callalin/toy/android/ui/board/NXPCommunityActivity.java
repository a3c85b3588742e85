/*
 * The screen starts by parsing the intent's community JSON. It then either shows the maintenance
 * text and stops, or wires the home view's banner and thread clicks and gives the home view the
 * data and the orientation. Resume, pause and orientation changes are passed on to the home view.
 * The close button and back both go through close, which tells the close listener at most once and
 * then finishes.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityBannerListener;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityHomeView;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityThreadListener;

/**
 * The community screen NXPCommunityManager opens: the community home of the server's answer
 * (extra "communityInfo", its JSON), or the server's maintenance text (extra "maintenanceMode").
 * The manager hands the listeners over during super.onCreate. The screen handles rotation itself
 * (configChanges in the manifest), since a re-created instance would get no listeners.
 */
public class NXPCommunityActivity extends Activity {

    private static final String THREAD_DIALOG_TAG = "NXPCommunityThread";

    /**
     * These are null until the manager sets them; while null, banner clicks and closing report
     * nothing to the game.
     */
    private NPBannerClickListener bannerClickListener;
    private NPCloseListener closeListener;

    private NXPCommunityHomeView homeView;

    public void setBannerClickListener(NPBannerClickListener bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }

    public void setCloseListener(NPCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nxp_community_activity);

        homeView = findViewById(R.id.community_home_view);
        findViewById(R.id.community_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        NXToyGetCommunityResult communityInfo = null;
        try {
            // Bad or missing JSON throws a RuntimeException that is only logged, which leaves
            // communityInfo null.
            communityInfo = NXJsonUtil.fromObject(getIntent().getStringExtra("communityInfo"), NXToyGetCommunityResult.class);
        } catch (RuntimeException e) {
            ToyLog.d("Failed fromObject communityInfo. Exception : " + e.toString());
        }

        // In maintenance mode the text is the parsed errorText, or empty when parsing failed. The
        // return skips the listeners, but homeView still gets resume, pause and orientation calls
        // while it is hidden.
        if (getIntent().getBooleanExtra("maintenanceMode", false)) {
            homeView.setVisibility(View.GONE);
            TextView maintenanceText = findViewById(R.id.community_maintenance_text);
            maintenanceText.setText(communityInfo != null ? communityInfo.errorText : null);
            maintenanceText.setVisibility(View.VISIBLE);
            return;
        }

        homeView.setBannerListener(new NXPCommunityBannerListener() {
            @Override
            public void onClickBanner(NXToyCommunityBanner banner) {
                if (bannerClickListener != null) {
                    // Only the banner's link URL goes to the game; the screen itself does not open
                    // it.
                    bannerClickListener.onClickBanner(banner.linkUrl);
                }
            }
        });
        homeView.setThreadListener(new NXPCommunityThreadListener() {
            @Override
            public void onClickThread(NXToyCommunityThread thread) {
                // Each thread click opens a new web dialog on the thread's URL under the same tag,
                // with no scheme actions or close listener.
                NXPWebDialog.newInstance(NXPCommunityActivity.this, new NXPWebInfo(thread.url))
                        .showDialog(NXPCommunityActivity.this, THREAD_DIALOG_TAG);
            }
        });
        homeView.setCommunityInfo(communityInfo);
        // This sets the starting orientation; later changes reach the home view through
        // onConfigurationChanged.
        homeView.setScreenOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        homeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        homeView.pause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        homeView.setScreenOrientation(newConfig.orientation);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    // 닫기 버튼이나 뒤로가기로 화면을 닫고 게임에 알린다.
    private void close() {
        // The field is cleared before the call, so a second close (for example back pressed while
        // finishing) does not report again.
        NPCloseListener listener = closeListener;
        closeListener = null;
        if (listener != null) {
            listener.onClose(new NXToyCloseResult());
        }
        // The activity finishes even when no listener was set.
        finish();
    }
}
