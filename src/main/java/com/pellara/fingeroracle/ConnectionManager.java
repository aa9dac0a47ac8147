/*
 * Performs blocking HTTP requests and returns the response body as text, but only after a
 * connectivity check. getData picks GET, form POST or JSON POST from which of its two body
 * arguments is non-null, then reads the whole response line by line. A 2xx reply whose body is
 * exactly an empty JSON array becomes the NO_CONTENT marker. Failures are logged rather than
 * thrown, so callers get an empty or partial string instead of an exception.
 */
package com.pellara.fingeroracle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ConnectionManager {
    private static final String TAG = "ConnectionManager";
    /**
     * Returned by getData in place of a "[]" body, so callers can tell an empty list from a failed
     * request.
     */
    public static final String NO_CONTENT = "no_content";

    public static boolean isNetworkAvailable(Context cont) {
        boolean isConnect = false;
        try {
            ConnectivityManager conn = (ConnectivityManager) cont
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network this line throws, and the catch below turns that, like any
            // other failure, into false.
            isConnect = conn.getActiveNetworkInfo().isConnected();
        } catch (Exception e) {
        }
        return isConnect;
    }

    public static String getData(String url, Context cont, BasicNameValuePair[] postData, String json) {
        InputStream is = null;
        StringBuilder rez = new StringBuilder();
        // Stays 0 when the request never completes, so the NO_CONTENT test below cannot match on
        // failure.
        int httpCode = 0;
        if (isNetworkAvailable(cont)) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response;

                // Form data wins when both are given, and the json string is then ignored.
                if (postData == null && json == null) {
                    HttpGet httpget = new HttpGet(url);
                    response = httpclient.execute(httpget);
                } else {
                    HttpPost httppost = new HttpPost(url);
                    if (postData != null) {
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(postData.length);
                        Collections.addAll(nameValuePairs, postData);
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    } else {
                        httppost.setHeader("Content-Type", "application/json; charset=UTF-8");
                        StringEntity entity = new StringEntity(json, "UTF-8");
                        httppost.setEntity(entity);
                    }
                    response = httpclient.execute(httppost);
                }

                is = response.getEntity().getContent();
                httpCode = response.getStatusLine().getStatusCode();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
                String line;
                // readLine strips line breaks, so each line gets "\n" back, and a body of "[]"
                // becomes "[]\n".
                while ((line = reader.readLine()) != null) {
                    rez.append(line).append("\n");
                }
                is.close();
                reader.close();
            } catch (Exception e) {
                Log.e(TAG, "Error converting result (get_data) " + e.toString());
                Log.e(TAG, "Error url " + url);
            }
        }
        // Example: a 200 reply with body "[]" yields "[]\n" and returns NO_CONTENT, while the same
        // body with status 404 is returned as "[]\n".
        if (rez.toString().equals("[]\n") && httpCode >= 200 && httpCode < 300) {
            return NO_CONTENT;
        }
        return rez.toString();
    }

}
