/*
 * Shows the saved search history as a list and keeps it in step with storage. onCreateView builds
 * the list and its SearchHistoryAdapter. onActivityCreated then takes the parent fragment as the
 * SearchWordListener and builds a SearchHistoryController, which wires row taps to that listener
 * and starts an asynchronous load that comes back through onHistoryLoaded. New words arrive
 * through addSearchRecord, a ClearSearchHistoryEvent on the EventBus empties the list, and onPause
 * writes at most the ten newest records back to SettingConfig as a JSON array.
 */
package com.renvozo.meipaimv.community.search.history;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.search.SearchWordListener;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.support.widget.RecyclerListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * 搜索 - 历史记录
 */
public class HistorySearchRecordFragment extends BaseFragment implements SearchHistoryLoader.Callback {
    private SearchHistoryController historyController;
    private SearchWordListener searchProxy;
    private SearchHistoryAdapter adapter;

    public static HistorySearchRecordFragment newInstance() {
        return new HistorySearchRecordFragment();
    }

    /**
     * Needs the adapter that onCreateView built, and onCreateView runs before onActivityCreated.
     * bindAdapter has to come before any rows exist, because the adapter gives each row its click
     * listener only when the row view is created.
     */
    private void initController() {
        historyController = new SearchHistoryController();
        historyController.setSearchProxy(searchProxy);
        historyController.bindAdapter(adapter);
        historyController.attachLoader(this);
    }

    /**
     * The adapter keeps the newest word first, so subList(0, 10) keeps the ten most recent: with
     * 12 records the two oldest are dropped. With no records nothing is written, so a "-1" left by
     * the clear button stays in storage.
     */
    private void saveSearchHistory() {
        if (adapter == null || adapter.getRecordCount() == 0) {
            return;
        }
        JSONArray saveRecords;
        if (adapter.getRecordCount() > 10) {
            saveRecords = new JSONArray(adapter.getRecords().subList(0, 10));
        } else {
            saveRecords = new JSONArray(adapter.getRecords());
        }
        SettingConfig.setSearchUnityHistoryInfo(saveRecords.toString());
    }

    @Override
    public void onHistoryLoaded(List<String> records) {
        Activity activity = getActivity();
        // The load reports from a background task and may land after the activity has started
        // finishing. records may be null, which setRecords treats as no records.
        if (adapter == null || activity == null || activity.isFinishing()) {
            return;
        }
        adapter.setRecords(records);
    }

    /**
     * 添加到搜索历史队列中
     */
    public void addSearchRecord(String record) {
        // Null, empty and whitespace-only words are ignored. The word is trimmed before it is
        // stored, so " cat " and "cat" are the same record.
        if (TextUtils.isEmpty(record) || record.trim().length() == 0) {
            return;
        }
        if (adapter != null) {
            adapter.addRecord(record.trim());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getParentFragment() instanceof SearchWordListener) {
            searchProxy = (SearchWordListener) getParentFragment();
        } else {
            throw new IllegalStateException(
                    getParentFragment() + " must instanceof OnSearchProxy !");
        }
        initController();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.common_recycler_listview, container, false);
        RecyclerListView recyclerListView = (RecyclerListView) root
                .findViewById(R.id.recycler_listview);
        recyclerListView.setHasFixedSize(true);
        recyclerListView.setItemAnimator(null);
        recyclerListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerListView.setLayoutManager(new LinearLayoutManager(getContext()));
        //noinspection ConstantConditions
        adapter = new SearchHistoryAdapter(recyclerListView);
        recyclerListView.setAdapter(adapter);
        // Registered here and unregistered in onDestroyView, so each created view registers
        // exactly once; EventBus rejects a second registration of the same subscriber.
        EventBus.getDefault().register(this);
        return root;
    }

    @Override
    public void onDestroy() {
        if (historyController != null) {
            // Clears the loader's callback, so a load that is still running cannot call back into
            // this destroyed fragment.
            historyController.release();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 清除所有搜索历史
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSearchWord(ClearSearchHistoryEvent event) {
        if (adapter != null) {
            adapter.clearRecords();
        }
    }

    @Override
    public void onPause() {
        saveSearchHistory();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
