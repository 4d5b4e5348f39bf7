/*
 * Fetches the current server time off the main thread and reports it through a
 * DDServerTimeCallBack. fetch starts the AsyncTask. doInBackground POSTs a fixed JSON request,
 * parses serverTime from the reply and returns it in milliseconds, or null on any failure.
 * onPostExecute then runs on the main thread and calls either the callback's success method or its
 * failure method.
 */
package com.brivolix.galaxyAttack;

import android.os.AsyncTask;

import com.doodlemobile.helper.time.DDServerTimeCallBack;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ServerTimeFetcher extends AsyncTask<Void, Void, Long> {
    /**
     * The endpoint can be replaced through the galaxy.timeServer system property; the built-in
     * value is used otherwise.
     */
    private static final String REQUEST_URL = System.getProperty("galaxy.timeServer", "https://time-service.example/marble_quest");
    private static final String REQUEST_BODY = "{\"requestName\": \"serverTime\"}";

    private final DDServerTimeCallBack callback;

    public ServerTimeFetcher(DDServerTimeCallBack callback) {
        this.callback = callback;
    }

    public static void fetch(DDServerTimeCallBack callback) {
        new ServerTimeFetcher(callback).execute();
    }

    @Override
    protected Long doInBackground(Void... voids) {
        HttpURLConnection conn = null;

        try {
            URL url = new URL(REQUEST_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);
            // Connecting and reading each give up after 10 seconds; the resulting exception is
            // caught below and yields null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            try (OutputStream os = conn.getOutputStream()) {
                byte[] input = REQUEST_BODY.getBytes("utf-8");
                os.write(input, 0, input.length);
            }

            int responseCode = conn.getResponseCode();
            // Any status other than 200 counts as failure; the finally block still disconnects.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return null;
            }

            StringBuilder response = new StringBuilder();
            try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), "utf-8"))) {
                String responseLine;
                // Lines are trimmed and joined without separators, which keeps a JSON body
                // parseable.
                while ((responseLine = br.readLine()) != null) {
                    response.append(responseLine.trim());
                }
            }

            JSONObject responseJson = new JSONObject(response.toString());
            // A reply without serverTime falls through to null. Example: a serverTime of 1,234 is
            // returned as 1,234,000 ms.
            if (responseJson.has("serverTime")) {
                // server answers in seconds
                long serverTime = responseJson.getLong("serverTime") * 1000;
                return serverTime;
            }

        } catch (Exception e) {
            // Network, encoding and JSON errors all end here and yield null.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Long serverTime) {
        // With a null callback the result is dropped; otherwise a null time means failure.
        if (callback != null) {
            if (serverTime != null) {
                callback.onTimeReceiveSuccess(serverTime);
            } else {
                callback.onTimeReceiveFailed();
            }
        }
    }
}
