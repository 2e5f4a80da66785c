/*
 * Reads the saved history string from SettingConfig on an AsyncTask thread-pool thread and parses
 * it as a JSON array of strings. onPostExecute then hands the list to the callback on the main
 * thread. cancel only clears the callback, so a running task still finishes but its result is
 * dropped.
 */
package com.renvozo.meipaimv.community.search.history;

import android.os.AsyncTask;

import com.renvozo.meipaimv.config.SettingConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class SearchHistoryLoader {
    private Callback callback;

    public void cancel() {
        callback = null;
    }

    public void loadHistory(Callback callback) {
        // There is a single callback field, so a second loadHistory replaces it and both running
        // tasks report to the newer callback.
        this.callback = callback;
        AsyncTask<Void, Void, List<String>> task = new AsyncTask<Void, Void, List<String>>() {

            @Override
            protected List<String> doInBackground(Void... params) {
                return loadRecords(params);
            }

            @Override
            protected void onPostExecute(List<String> strings) {
                onRecordsLoaded(strings);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onRecordsLoaded(List<String> records) {
        if (callback != null) {
            callback.onHistoryLoaded(records);
        }
    }

    private List<String> loadRecords(Void[] params) {
        String historyInfo = SettingConfig.getSearchUnityHistoryInfo();
        // "-1" is what the footer's clear action writes. Both it and a missing value yield null,
        // which the adapter treats as no records.
        if (historyInfo == null || historyInfo.equals("-1")) {
            return null;
        }
        JSONArray productsArray;
        try {
            productsArray = new JSONArray(SettingConfig.getSearchUnityHistoryInfo());
            List<String> records = new ArrayList<>();
            // An empty array gives an empty list, not null.
            if (productsArray.length() > 0) {
                for (int i = 0; i < productsArray.length(); i++) {
                    records.add(productsArray.getString(i));
                }
            }
            return records;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    interface Callback {
        /**
         * 搜索历史加载完毕
         */
        void onHistoryLoaded(List<String> searchWords);
    }
}
