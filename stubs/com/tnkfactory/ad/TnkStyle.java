package com.tnkfactory.ad;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the ad network SDK's TnkStyle (the SDK is not part of this project): the wall's style,
 * which a host may change before inflating it. A background colour of 0 means none is set, so the
 * wall uses its own background (applyBackground answers false).
 */
public class TnkStyle {

    public static class AdWall {
        public static int backgroundColor = 0;
        public static int dividerColor = 0xffdddddd;
        public static int dividerHeight = 1;
        public static boolean showFooter = true;

        static boolean applyBackground(View view) {
            return apply(view, backgroundColor);
        }

        public static class Header {
            /** In dp. */
            public static int height = 48;
            public static int backgroundColor = 0;
            public static int textColor = Color.WHITE;
            /** In sp. */
            public static int textSize = 18;

            static boolean applyBackground(View view) {
                return apply(view, backgroundColor);
            }

            static void applyText(TextView view) {
                view.setTextColor(textColor);
                view.setTextSize(textSize);
            }
        }

        public static class Footer {
            /** In dp. */
            public static int height = 56;
            public static int backgroundColor = 0;

            static boolean applyBackground(View view) {
                return apply(view, backgroundColor);
            }
        }

        public static class CloseButton {
            public static int backgroundColor = 0;

            static boolean applyBackground(View view) {
                return apply(view, backgroundColor);
            }
        }

        public static class Item {
            public static int backgroundColor = Color.WHITE;
        }
    }

    private static boolean apply(View view, int color) {
        if (color == 0) return false;
        view.setBackgroundColor(color);
        return true;
    }
}
