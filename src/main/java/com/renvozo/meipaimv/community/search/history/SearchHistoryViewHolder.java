/*
 * Holds one history row; the adapter fills in textView after construction, not the constructor.
 */
package com.renvozo.meipaimv.community.search.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

class SearchHistoryViewHolder extends RecyclerView.ViewHolder {
    TextView textView;

    SearchHistoryViewHolder(View itemView) {
        super(itemView);
    }
}
