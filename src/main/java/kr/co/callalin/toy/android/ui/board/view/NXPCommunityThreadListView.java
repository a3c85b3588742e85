/*
 * Vertical list whose first child is a title TextView, followed by one TextView per thread title.
 * Clicking a row passes its NXToyCommunityThread to the registered NXPCommunityThreadListener.
 * initView creates the title, and setThreads replaces only the rows it created earlier, tracked in
 * threadViews, so the title survives every refresh.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;

// 제목 아래에 게시글 제목들을 한 줄씩 노출한다. 게시글을 클릭하면 게시글을 전달한다.
public class NXPCommunityThreadListView extends NXPLinearLayout implements NXPCommunityContentView {

    private NXPCommunityThreadListener threadListener;

    private TextView titleView;
    /**
     * Holds only the rows added by setThreads, so they can be removed without touching the title.
     */
    private final ArrayList<TextView> threadViews = new ArrayList<>();

    public NXPCommunityThreadListView(Context context) {
        super(context);
    }

    public NXPCommunityThreadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityThreadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        setOrientation(VERTICAL);

        titleView = new TextView(getContext());
        // Title at 18 sp stands above rows at 14 sp.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(titleView);
    }

    /**
     * Reads threadListener at click time, so a listener set after setThreads still hears clicks;
     * with none set, clicks are dropped.
     */
    private void notifyOnClickThread(NXToyCommunityThread thread) {
        if (threadListener != null) {
            threadListener.onClickThread(thread);
        }
    }

    public void setThreadListener(NXPCommunityThreadListener threadListener) {
        this.threadListener = threadListener;
    }

    public void setTitle(String title) {
        // titleView exists only after initView, so this must not be called earlier.
        titleView.setText(title);
    }

    public void setThreads(List<NXToyCommunityThread> threads) {
        for (TextView threadView : threadViews) {
            removeView(threadView);
        }
        threadViews.clear();

        // A null list just clears the rows and leaves the title.
        if (threads == null) {
            return;
        }

        // Each click listener captures its own final thread, so a row always reports the thread it
        // displays.
        for (final NXToyCommunityThread thread : threads) {
            TextView threadView = new TextView(getContext());
            threadView.setText(thread.title);
            threadView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            threadView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyOnClickThread(thread);
                }
            });
            // Appended after the title and the earlier rows, keeping list order.
            addView(threadView);
            threadViews.add(threadView);
        }
    }

    // 게시글 목록은 화면 방향과 상관없이 같은 모양으로 노출된다.
    @Override
    public void setScreenOrientation(int orientation) {
    }
}
