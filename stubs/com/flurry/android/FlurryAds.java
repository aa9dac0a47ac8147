// Stand-in for Flurry's ads (no ad service here): a fetch always succeeds, and the ad shown is a
// plain placeholder banner with the word "Ad".
package com.flurry.android;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class FlurryAds {
    private static FlurryAdListener listener;

    public static void setAdListener(FlurryAdListener adListener) {
        listener = adListener;
    }

    public static void fetchAd(Context context, String adSpace, ViewGroup container, FlurryAdSize size) {
        Log.i("FlurryAds", "fetchAd " + adSpace + " " + size);
        // Reports success at once, inside fetchAd, ignoring container and size; Flurry fetches
        // over the network and answers later.
        if (listener != null) {
            listener.spaceDidReceiveAd(adSpace);
        }
    }

    public static void displayAd(Context context, String adSpace, ViewGroup container) {
        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setPadding(0, 12, 0, 12);
        banner.setBackgroundColor(Color.DKGRAY);
        banner.setTextColor(Color.WHITE);
        banner.setTag(adSpace);
        container.addView(banner);
    }

    public static void removeAd(Context context, String adSpace, ViewGroup container) {
        container.removeView(container.findViewWithTag(adSpace));
    }
}
