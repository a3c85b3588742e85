package com.tnkfactory.ad;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network SDK's AdFooterView (the SDK is not part of this project): the wall's
 * Back and Close buttons, or the host's footer layout with its own button ids. The built-in buttons'
 * ids (0xAD0001, 0xAD0002) stay clear of the wall's fixed ids (1-102) and of resource ids.
 */
class AdFooterView extends LinearLayout {
    int backButtonId = 0xAD0001;
    int closeButtonId = 0xAD0002;

    AdFooterView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        addButton(backButtonId, ErrorMessages.getInstance().back);
        addButton(closeButtonId, ErrorMessages.getInstance().close);
    }

    private AdFooterView(Context context, TnkLayout.Footer footer) {
        super(context);
        LayoutInflater.from(context).inflate(footer.layout, this);
        backButtonId = footer.idBack;
        closeButtonId = footer.idClose;
    }

    static AdFooterView create(Context context, TnkLayout.Footer footer) {
        if (footer == null || footer.layout == 0) return new AdFooterView(context);
        return new AdFooterView(context, footer);
    }

    private void addButton(int id, String text) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
