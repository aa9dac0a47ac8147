/*
 * Shows a reading drawn at random from the readings string array each time the view is created,
 * and passes the rating button pressed to the host activity. onAttach takes the activity as the
 * OnRateCompletedListener and onDetach drops it. The button handlers read that field only when
 * clicked, so a press with no listener is ignored.
 */
package com.pellara.fingeroracle.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellara.fingeroracle.R;
import com.pellara.fingeroracle.interfaces.OnRateCompletedListener;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Random;

/**
 * Result screen: the oracle's reading, picked at random, and three buttons to rate it.
 */
public class ResultFragment extends Fragment {

    public static final String TAG = ResultFragment.class.getSimpleName();

    private OnRateCompletedListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent given, the layout params of the layout's root are not applied; the
        // fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_result, null);

        // nextInt(length) gives an index from 0 to length - 1, so with three readings a draw of 2
        // shows the last one; an empty array makes nextInt throw IllegalArgumentException.
        String[] readings = getResources().getStringArray(R.array.readings);
        ((TextView) v.findViewById(R.id.label_reading)).setText(readings[new Random().nextInt(readings.length)]);

        setRateButton(v, R.id.button_accurate, OnRateCompletedListener.RATE_ACCURATE);
        setRateButton(v, R.id.button_not_bad, OnRateCompletedListener.RATE_NOT_BAD);
        setRateButton(v, R.id.button_wrong, OnRateCompletedListener.RATE_WRONG);

        return v;
    }

    /**
     * Each handler keeps its own rate but looks up listener at click time, so the same handlers
     * work across attach and detach and do nothing while no listener is set.
     */
    private void setRateButton(View v, int id, final int rate) {
        v.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRate(rate);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every onResume, not only the first, so the view "ResultFragment" is logged each
        // time this screen comes back to the front.
        EasyTracker.getTracker().sendView(TAG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnRateCompletedListener; if it doesn't, the
            // ClassCastException is only printed, listener stays null and the rating buttons do
            // nothing.
            listener = (OnRateCompletedListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no reference to the old activity is kept and clicks after detach find no
        // listener.
        listener = null;
    }
}
