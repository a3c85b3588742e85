package com.tnkfactory.ad;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad network SDK's AdInfoView (the SDK is not part of this project): the wall's info
 * panel - a header, the version line (id 2) and the body text; a tap or BACK closes it. It fills the
 * window when full-screen, else it is a centred panel. The header and body ids (0xAD0021, 0xAD0022)
 * stay clear of the wall's fixed ids.
 */
public class AdInfoView extends TnkBaseView {
    private final AdListView adListView;

    private AdInfoView(AdListView adListView, boolean fullScreenEnabled) {
        super(adListView.getContext());
        this.adListView = adListView;
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(0x80000000);
        setOnClickListener(v -> removeFromParent());
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        panel.setPadding(padding, padding, padding, padding);
        panel.addView(createText(0xAD0021, 18));
        panel.addView(createText(2, 14));
        panel.addView(createText(0xAD0022, 14));
        LayoutParams params = fullScreenEnabled ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(fullScreenEnabled ? 0 : padding, 0, fullScreenEnabled ? 0 : padding, 0);
        params.addRule(CENTER_IN_PARENT);
        addView(panel, params);
    }

    static AdInfoView create(AdListView adListView, boolean fullScreenEnabled) {
        return new AdInfoView(adListView, fullScreenEnabled);
    }

    private TextView createText(int id, int size) {
        TextView text = new TextView(context);
        text.setId(id);
        text.setTextColor(Color.BLACK);
        text.setTextSize(size);
        return text;
    }

    void setHeaderText(String text) {
        ((TextView) findViewById(0xAD0021)).setText(text);
    }

    void setBodyText(String text) {
        ((TextView) findViewById(0xAD0022)).setText(text);
    }

    /** The wall takes the focus back, so that the next BACK closes it. */
    @Override
    public void removeFromParent() {
        super.removeFromParent();
        adListView.requestFocus();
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
