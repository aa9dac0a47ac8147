/*
 * Drives a touch-and-hold scan on the square view. Putting a finger down asks the view to start
 * scanning, and lifting or drifting too far while scanning asks it to fail. The view reports
 * progress through a state listener, which updates the instruction label and, on completion,
 * forwards to the hosting activity's OnScanCompletedListener. That listener is taken from the
 * activity in onAttach and cleared in onDetach, so completion is forwarded only while attached.
 */
package com.pellara.fingeroracle.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellara.fingeroracle.R;
import com.pellara.fingeroracle.interfaces.OnScanCompletedListener;
import com.pellara.fingeroracle.interfaces.OnSquareStateChangedListener;
import com.pellara.fingeroracle.views.DrawView;
import com.pellara.fingeroracle.views.SquaresView;
import com.google.analytics.tracking.android.EasyTracker;

public class MainFragment extends Fragment {

    public static final String TAG = MainFragment.class.getSimpleName();

    /**
     * Touch-down position, which ACTION_MOVE uses to measure drift.
     */
    float downX, downY;
    private OnScanCompletedListener listener;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_main, null);

        final DrawView square = (DrawView) v.findViewById(R.id.square);
        square.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();

                        // This only requests the state, which is why ACTION_UP checks both the
                        // current and the pending state.
                        square.setPendingState(SquaresView.STATE_TO_STOP);

                        break;
                    case MotionEvent.ACTION_UP:
                        // Lifting while scanning fails the scan. Lifting while scanning is only
                        // pending leaves the squares turning instead.
                        if (square.getState() == SquaresView.STATE_TO_STOP) {
                            square.setPendingState(SquaresView.STATE_TO_INF);
                        } else if (square.getPendingState() == SquaresView.STATE_TO_STOP) {
                            square.setPendingState(SquaresView.STATE_INF);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int threshold = 50;
                        // Converts 50 density-independent units to pixels using the horizontal
                        // dpi; at 320 xdpi, for example, delta is round(50 * 2) = 100 px.
                        int delta = Math.round(threshold * (getResources().getDisplayMetrics().xdpi / 160f));

                        // Drift past delta on either axis while scanning fails the scan, just as
                        // lifting does; Y is tested only when X is within range, which gives the
                        // same result.
                        if (Math.abs(event.getX() - downX) > delta) {
                            if (square.getState() == SquaresView.STATE_TO_STOP) {
                                square.setPendingState(SquaresView.STATE_TO_INF);
                            }
                        } else if (Math.abs(event.getY() - downY) > delta) {
                            if (square.getState() == SquaresView.STATE_TO_STOP) {
                                square.setPendingState(SquaresView.STATE_TO_INF);
                            }
                        }
                        break;
                }


                // Consuming every event keeps the MOVE and UP events of the gesture coming to this
                // listener.
                return true;
            }
        });
        square.setOnSquareStateChangedListener(new OnSquareStateChangedListener() {
            @Override
            public void onComplete() {
                // Null when detached or when the activity does not implement the interface, and
                // then a finished scan goes nowhere.
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onStart() {
                ((TextView) v.findViewById(R.id.label_how_to)).setText(getString(R.string.scanning));
            }

            @Override
            public void onAnalize() {
                ((TextView) v.findViewById(R.id.label_how_to)).setText(getString(R.string.analysing));
            }

            @Override
            public void onFail() {
                ((TextView) v.findViewById(R.id.label_how_to)).setText(getString(R.string.failed));
            }

            @Override
            public void onRestart() {
                // The label is reset only while attached to a listening activity.
                if (listener != null) {
                    ((TextView) v.findViewById(R.id.label_how_to)).setText(getString(R.string.begin));
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        EasyTracker.getTracker().sendView(TAG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity that does not implement the interface leaves listener null, and the cast
            // failure is printed, not rethrown.
            listener = (OnScanCompletedListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
