package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Stand-in for the ad network SDK's TnkDrawables (the SDK is not part of this project): plain
 * placeholder backgrounds - a dark header (white title text), a white body, a light grey footer; the
 * popup ones have rounded outer corners.
 */
class TnkDrawables {
    private static final int HEADER_COLOR = 0xff2b3a55;
    private static final int FOOTER_COLOR = 0xffe6e6e6;

    static Drawable getHeaderBackground(Context context) {
        return new ColorDrawable(HEADER_COLOR);
    }

    static Drawable getPopupHeaderBackground(Context context) {
        float radius = 8 * context.getResources().getDisplayMetrics().density;
        return rounded(HEADER_COLOR, new float[] { radius, radius, radius, radius, 0, 0, 0, 0 });
    }

    static Drawable getPopupFooterBackground(Context context) {
        float radius = 8 * context.getResources().getDisplayMetrics().density;
        return rounded(FOOTER_COLOR, new float[] { 0, 0, 0, 0, radius, radius, radius, radius });
    }

    static Drawable getPopupBodyBackground(Context context) {
        return new ColorDrawable(0xffffffff);
    }

    /** A drawable of PNG bytes (TnkImages). */
    static Drawable createDrawable(Context context, byte[] image) {
        return new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(image, 0, image.length));
    }

    private static Drawable rounded(int color, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(radii);
        return drawable;
    }
}
