/*
 * Shows the share screen, with two buttons that pass on the app's store link and a chart of rating
 * totals loaded in the background. The AsyncTask fetches the counts through ConnectionManager and
 * parses them as a JSON object. Back on the UI thread it hands them to updateStatistics, which
 * fills the chart and hides the spinner. Any failure leaves the spinner showing and the chart
 * unfilled.
 */
package com.pellara.fingeroracle.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellara.fingeroracle.ConnectionManager;
import com.pellara.fingeroracle.R;
import com.pellara.fingeroracle.views.ChartView;
import com.google.analytics.tracking.android.EasyTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFragment extends Fragment {
    public static final String TAG = ShareFragment.class.getSimpleName();
    ChartView chart;
    View spinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_share, null);

        spinner = v.findViewById(R.id.statistics_spinner);
        chart = (ChartView) v.findViewById(R.id.statistics_chart);

        v.findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a chooser so the user picks the app that receives the plain-text link.
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.pellara.fingeroracle");
                startActivity(Intent.createChooser(i, "Share app"));
            }
        });

        v.findViewById(R.id.button_play_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.pellara.fingeroracle"));
                startActivity(intent);
            }
        });

        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject object = null;

                try {
                    String json = ConnectionManager.getData("https://files.example/rating.txt", getActivity(), null, null);
                    // ConnectionManager returns an empty string on failure and NO_CONTENT for an
                    // empty array; neither parses as an object, so both end here as a
                    // JSONException and a null result.
                    object = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return object;
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                // Null means the fetch or the parse failed, and the spinner then stays visible.
                if (json != null) {
                    updateStatistics(json);
                }
            }
        }.execute();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        EasyTracker.getTracker().sendView(TAG);
    }

    private void updateStatistics(JSONObject json) {
        // A missing key throws before the chart or the spinner is touched, and the exception is
        // ignored.
        try {
            int[] values = new int[]{json.getInt("rate_accurate"), json.getInt("rate_not_bad"), json.getInt("rate_bad")};
            // The largest of the three counts scales the chart; for example, 12, 30 and 5 give max
            // 30.
            int max = values[0];
            if (values[1] > max) {
                max = values[1];
            }
            if (values[2] > max) {
                max = values[2];
            }
            chart.updateChart(values, max);
            spinner.setVisibility(View.GONE);
        } catch (JSONException ignored) {}
    }
}
