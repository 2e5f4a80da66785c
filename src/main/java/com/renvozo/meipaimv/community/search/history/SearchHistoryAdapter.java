/*
 * Holds search history words in a LinkedList, newest first, and shows at most three rows until
 * expanded, then at most ten. A footer button below the rows either expands the list or clears the
 * history. Clearing writes "-1" to SettingConfig and posts ClearSearchHistoryEvent, which the
 * owning fragment answers by calling clearRecords. Each method that changes the records calls
 * notifyDataSetChanged and then refreshFooter, so the footer matches the new count. A null records
 * list counts as zero records.
 */
package com.renvozo.meipaimv.community.search.history;

import android.support.annotation.MainThread;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.view.ListDividerDecoration;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.support.widget.RecyclerListAdapter;
import com.renvozo.support.widget.RecyclerListView;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedList;
import java.util.List;

class SearchHistoryAdapter extends RecyclerListAdapter {
    private final RecyclerListView recyclerListView;
    /**
     * Null until the first word arrives, and set back to null by clearRecords. It may grow past
     * ten entries; only the shown count and the saved copy are capped.
     */
    private LinkedList<String> records;
    private TextView optTextView;
    private View optFooterView;
    private boolean expanded;
    /**
     * Attached to each row view when that view is created, so rows created before
     * setItemClickListener have no listener.
     */
    private View.OnClickListener itemClickListener;

    SearchHistoryAdapter(RecyclerListView recyclerListView) {
        super(recyclerListView);
        this.recyclerListView = recyclerListView;
        ListDividerDecoration itemDecoration = new ListDividerDecoration();
        recyclerListView.addItemDecoration(itemDecoration);
    }

    private void showFooter() {
        // The footer view and its click handler are built once and then reused.
        if (optTextView == null) {
            optFooterView = LayoutInflater.from(BaseApplication.getApplication())
                    .inflate(R.layout.list_search_history_opt, null);
            optTextView = (TextView) optFooterView
                    .findViewById(R.id.tv_search_history_opt);

            optTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // UiHelper.isDoubleClick filters out a repeated tap. With 2 records a tap
                    // clears. With 5 records the first tap expands the list and the next tap
                    // clears.
                    if (!UiHelper.isDoubleClick()) {
                        if (getRecordCount() <= 3) {//搜索历史小于4条，按钮仅显示“清除历史记录”
                            SettingConfig.setSearchUnityHistoryInfo("-1");
                            EventBus.getDefault().post(new ClearSearchHistoryEvent());
                        } else if (!expanded) {//搜索历史大于3条，按钮一开始显示“查看全部历史记录”, 点击后展开到多 10 条
                            expandRecords();
                        } else {//搜索历史大于3条（并且已展开到 10 条），按钮显示“清除历史记录”
                            SettingConfig.setSearchUnityHistoryInfo("-1");
                            EventBus.getDefault().post(new ClearSearchHistoryEvent());
                        }
                    }
                }
            });
            optFooterView.setLayoutParams(
                    new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                                                  RecyclerView.LayoutParams.WRAP_CONTENT));
        }
        // Removing the footer first keeps it from being added twice when showFooter runs again.
        hideFooter();
        recyclerListView.addFooterView(optFooterView);
    }

    private void hideFooter() {
        if (optFooterView != null) {
            recyclerListView.removeFooterView(optFooterView);
        }
    }

    /**
     * 刷新底部选项
     */
    private void refreshFooter() {
        if (getRecordCount() > 0) {
            showFooter();
            updateFooterText();
        } else {
            hideFooter();
        }
    }

    /**
     * Uses the same three cases as the footer click, so the label names what a tap will do: clear
     * for up to 3 records or once expanded, show all otherwise.
     */
    private void updateFooterText() {
        int recordCount = getRecordCount();
        if (optTextView != null) {
            if (recordCount <= 3) {
                optTextView.setText(R.string.search_unity_clear_history);
            } else if (!expanded) {
                optTextView.setText(R.string.search_unity_all_history);
            } else {
                optTextView.setText(R.string.search_unity_clear_history);
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        return createRecordViewHolder(parent, viewType);
    }

    @MainThread
    public void expandRecords() {
        // Acts only while collapsed; clearRecords is the only place that collapses the list again.
        if (!expanded) {
            expanded = true;
            notifyDataSetChanged();
            updateFooterText();
        }
    }

    @Override
    protected void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        bindRecordViewHolder((SearchHistoryViewHolder) holder, position);
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    protected void bindRecordViewHolder(SearchHistoryViewHolder holder,
                                        int position) {
        // position is used directly as an index into records. The word is stored as the row's tag,
        // where the controller's click listener reads it back.
        String word = records.get(position);
        holder.itemView.setTag(word);
        holder.textView.setText(word);
    }

    @MainThread
    public void addRecord(String record) {
        if (!TextUtils.isEmpty(record)) {
            // A word already present moves to the front instead of being added twice: adding b to
            // [a, b, c] gives [b, a, c].
            if (records != null && records.contains(record)) {
                records.remove(record);
            }
            if (records == null) {
                records = new LinkedList<>();
            }
            records.addFirst(record);
            notifyDataSetChanged();
            refreshFooter();
        }
    }

    @MainThread
    public void setRecords(List<String> records) {
        // Copies the given words into its own list instead of keeping the caller's list. A null or
        // empty argument clears the existing records. If both the old and new lists are empty,
        // nothing is notified. expanded is left unchanged.
        boolean recordChanged = false;
        if (this.records != null && !this.records.isEmpty()) {
            this.records.clear();
            recordChanged = true;
        }

        if (records != null && !records.isEmpty()) {
            if (this.records == null) {
                this.records = new LinkedList<>();
            }
            this.records.addAll(records);
            recordChanged = true;
        }
        if (recordChanged) {
            notifyDataSetChanged();
            refreshFooter();
        }
    }

    protected SearchHistoryViewHolder createRecordViewHolder(ViewGroup parent, int viewType) {
        View recordItemView = LayoutInflater.from(BaseApplication.getApplication())
                .inflate(R.layout.list_search_history_item, parent, false);
        SearchHistoryViewHolder viewHolder = new SearchHistoryViewHolder(recordItemView);
        viewHolder.textView = (TextView) recordItemView
                .findViewById(R.id.tv_search_history_record);
        recordItemView.setOnClickListener(itemClickListener);
        return viewHolder;
    }

    @MainThread
    public void clearRecords() {
        // Collapses the list and drops the records; refreshFooter then sees zero records and
        // removes the footer.
        expanded = false;
        records = null;
        notifyDataSetChanged();
        refreshFooter();
    }

    @Override
    public int getBasicItemCount() {
        // Example: 7 records show 3 rows when collapsed and 7 when expanded; 15 records show 10
        // once expanded.
        int count = getRecordCount();
        if (!expanded) {//一开始历史记录最多显示前 3 个
            count = Math.min(count, 3);
        } else {//展开后历史记录最多显示 10 个
            count = Math.min(count, 10);
        }
        return count;
    }

    @MainThread
    public int getRecordCount() {
        return records == null ? 0 : records.size();
    }

    public LinkedList<String> getRecords() {
        // Returns the live list, which is null when there are no records.
        return records;
    }
}
