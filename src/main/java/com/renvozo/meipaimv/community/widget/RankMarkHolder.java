/*
 * Inflates a small rank-mark layout with no parent and keeps its text view. The mark starts
 * hidden. Callers take the view from getView, attach it themselves and switch it between VISIBLE
 * and GONE.
 */
package com.renvozo.meipaimv.community.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvozo.meipaimv.community.R;

public class RankMarkHolder {
    private View rootView;
    private TextView rankText;

    public RankMarkHolder(Context context) {
        // With a null root, the layout params of the inflated root are not applied until the view
        // is added to a parent.
        rootView = LayoutInflater.from(context).inflate(R.layout.rank_mark_view, null);
        rankText = (TextView) rootView.findViewById(R.id.rank_mark_tv);
        // Starts GONE so the mark takes no space until it is shown.
        setVisible(false, false);
    }

    public View getView(){
        return rootView;
    }

    public void setVisible(boolean visible, boolean animate) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
