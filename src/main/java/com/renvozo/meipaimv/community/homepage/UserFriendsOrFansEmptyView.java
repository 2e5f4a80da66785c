/*
 * Empty-state view for friend or fan lists: it inflates a layout with one message text and shows a
 * message chosen by list type and by whether the page belongs to the logged-in user. setEmptyType
 * must be called before showEmptyMessage; otherwise the type stays 0 and the text is left as it
 * was, though the view is still made visible.
 */
package com.renvozo.meipaimv.community.homepage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvozo.meipaimv.community.R;

/**
 * 粉丝或者关注列表的空数据视图
 */
public class UserFriendsOrFansEmptyView extends FrameLayout {
    private TextView emptyMessageView;
    /**
     * Only 2 and 3 select a text; any other value keeps the current text.
     */
    private int emptyType;

    public UserFriendsOrFansEmptyView(Context context) {
        this(context, null);
    }

    public UserFriendsOrFansEmptyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserFriendsOrFansEmptyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All constructors funnel here, so the layout is inflated exactly once.
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_user_friends_or_fans_empty_view, this);
        emptyMessageView = (TextView) findViewById(R.id.tv_empty_message);
    }

    public void hideEmptyMessage() {
        emptyMessageView.setVisibility(GONE);
    }

    public void setEmptyType(int emptyType) {
        this.emptyType = emptyType;
    }

    public void showEmptyMessage(boolean isCurrentUser) {
        if (isCurrentUser) {
            switch (emptyType) {
                case 2:
                    emptyMessageView.setText(R.string.empty_friends_in_myhomepage);
                    break;
                case 3:
                    emptyMessageView.setText(R.string.empty_fans_in_myhomepage);
                    break;
            }
        } else {
            switch (emptyType) {
                case 2:
                    emptyMessageView.setText(R.string.no_follows_in_other_friends);
                    break;
                case 3:
                    emptyMessageView.setText(R.string.no_fans_in_other_friends);
                    break;
            }
        }
        emptyMessageView.setVisibility(VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Width is forced to fill the parent once attached; missing params get match-parent width
        // and wrap-content height, while existing height is kept.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else {
            lp.width = LayoutParams.MATCH_PARENT;
        }
        setLayoutParams(lp);
    }
}
