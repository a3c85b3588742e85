package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the ad network SDK's ImageLoader (the SDK is not part of this project): loads an ad
 * image from its URL. The stand-in keeps no cache, so the image's update time is not needed.
 */
class ImageLoader {

    static Bitmap loadImage(Context context, String url, long updateMillis) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.e("image " + url + " cannot be loaded: " + e);
            return null;
        }
    }
}
