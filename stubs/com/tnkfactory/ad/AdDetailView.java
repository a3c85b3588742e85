package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad network SDK's AdDetailView (the SDK is not part of this project): one ad's
 * title, description and action button over the wall (a tap beside the panel or BACK closes it). The
 * action button sends the join request (AdItemRequestThread); the wall then opens the market and
 * this view closes. The built-in panel's ids (0xAD0031-0xAD0033) stay clear of the wall's fixed ids.
 */
public class AdDetailView extends TnkBaseView {
    private AdListView adListView = null;

    private AdDetailView(Context context) {
        super(context);
    }

    static AdDetailView create(Context context, AdItem item, int width, int height, TnkAdDetailLayout layout) {
        AdDetailView view = new AdDetailView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(0x80000000);
        view.setOnClickListener(v -> view.removeFromParent());
        View panel;
        if (layout == null || layout.layout == 0) {
            layout = new TnkAdDetailLayout();
            layout.idTitle = 0xAD0031;
            layout.idDescription = 0xAD0032;
            layout.idAction = 0xAD0033;
            panel = view.createPanel(layout);
        } else {
            panel = LayoutInflater.from(context).inflate(layout.layout, view, false);
        }
        panel.setClickable(true);
        LayoutParams params = new LayoutParams((int) (Math.min(width, height) * 0.9f), LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        view.addView(panel, params);
        ((TextView) panel.findViewById(layout.idTitle)).setText(item.getTitle());
        ((TextView) panel.findViewById(layout.idDescription)).setText(item.getAppDescription());
        Button action = panel.findViewById(layout.idAction);
        action.setText(item.getActionText(context));
        action.setOnClickListener(v -> AdListView.requestItem(view.adListView, item));
        return view;
    }

    private View createPanel(TnkAdDetailLayout layout) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        panel.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setId(layout.idTitle);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        panel.addView(title);
        TextView description = new TextView(context);
        description.setId(layout.idDescription);
        description.setTextColor(Color.DKGRAY);
        description.setPadding(0, padding, 0, padding);
        panel.addView(description);
        Button action = new Button(context);
        action.setId(layout.idAction);
        panel.addView(action);
        return panel;
    }

    void setAdListView(AdListView adListView) {
        this.adListView = adListView;
    }

    /** The wall takes the focus back, so that the next BACK closes it. */
    @Override
    public void removeFromParent() {
        super.removeFromParent();
        if (adListView != null) adListView.requestFocus();
    }

    @Override
    protected void onInit() {
    }

    @Override
    protected void onAttach() {
    }

    @Override
    protected void onDetach() {
    }
}
