/*
 * Hosts the app's screens in one fragment container and ties analytics, crash reporting and a
 * bottom banner ad to the activity lifecycle. onCreate shows MainFragment. The scan-completed
 * callback swaps in ResultFragment, and the rating callback logs an event and swaps in
 * ShareFragment, each pushed on the back stack so Back returns to the previous screen. Sessions
 * opened in onStart are closed in onStop in reverse order.
 */
package com.pellara.fingeroracle;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;
import com.pellara.fingeroracle.fragments.MainFragment;
import com.pellara.fingeroracle.fragments.ResultFragment;
import com.pellara.fingeroracle.fragments.ShareFragment;
import com.pellara.fingeroracle.interfaces.OnRateCompletedListener;
import com.pellara.fingeroracle.interfaces.OnScanCompletedListener;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

public class MainActivity extends FragmentActivity implements OnScanCompletedListener, OnRateCompletedListener, FlurryAdListener {
    FrameLayout mBanner;
    /**
     * Container that the banner is fetched into and displayed in; it is found in onCreate, so it
     * is already set when onStart fetches.
     */
    FrameLayout ads;

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);

        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
        FlurryAds.setAdListener(this);
        // Banner fetching is skipped on API levels below 9, which leaves the container empty
        // there.
        if (Build.VERSION.SDK_INT >= 9) {
            FlurryAds.fetchAd(this, "Bottom", ads, FlurryAdSize.BANNER_BOTTOM);
        }
    }

    @Override
    protected void onStop() {
        EasyTracker.getInstance().activityStop(this);
        // Removes the banner before ending the session it was fetched under, mirroring the order
        // in onStart.
        FlurryAds.removeAd(this, "Bottom", ads);
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    public boolean shouldDisplayAd(String adSpace, FlurryAdType type) {
        // Returning true lets every ad offered for any space be shown.
        return true;
    }

    @Override
    public void spaceDidReceiveAd(String adSpace) {
        // Fires once a fetch from onStart succeeds, and only then is the ad placed in the
        // container.
        FlurryAds.displayAd(this, adSpace, ads);
    }

    @Override
    public void onAdClicked(String adSpace) {
    }

    @Override
    public void onAdClosed(String adSpace) {
    }

    @Override
    public void onAdOpened(String adSpace) {
    }

    @Override
    public void onApplicationExit(String adSpace) {
    }

    @Override
    public void onRendered(String adSpace) {
    }

    @Override
    public void onVideoCompleted(String adSpace) {
    }

    @Override
    public void spaceDidFailToReceiveAd(String adSpace) {
    }

    @Override
    public void onRenderFailed(String adSpace) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Crashlytics.start(this);

        mBanner = new FrameLayout(this);

        ads = (FrameLayout)findViewById(R.id.adsLayout);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Uses replace with no back stack entry, so MainFragment is the bottom screen that Back
        // leaves the activity from.
        ft.replace(R.id.fragment, new MainFragment());
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRate(int val) {
        // Any other value sends no event but still opens the share screen.
        switch (val) {
            case RATE_ACCURATE:
                EasyTracker.getTracker().sendEvent("ui_action", "rate_button_press", "accurate", 0L);
                break;
            case RATE_NOT_BAD:
                EasyTracker.getTracker().sendEvent("ui_action", "rate_button_press", "not bad", 0L);
                break;
            case RATE_WRONG:
                EasyTracker.getTracker().sendEvent("ui_action", "rate_button_press", "wrong", 0L);
                break;
            default:
                break;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment, new ShareFragment());
        // Back from the share screen returns to whatever screen was showing before the rating.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onComplete() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment, new ResultFragment());
        // Back from the result screen returns to the scanning screen.
        ft.addToBackStack("main");
        ft.commit();
    }
}
