/*
 * Screen that shows one message category, read from the launching Intent, under a top bar whose
 * left button closes it. It finishes at once when no user is logged in or no category arrives.
 * LIKE is shown in MessageLikeFragment; every other category, FOLLOW included, goes to
 * MessageFragment, with the category handed over before the fragment is added.
 */
package com.renvozo.meipaimv.community.messages;

import android.os.Bundle;

import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.notification.NotificationTips;
import com.renvozo.meipaimv.widget.TopActionBar;

public class MessageDetailsActivity extends BaseActivity {

    private String pageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before setContentView, so a logged-out launch never inflates the layout.
        if (!AccountHelper.isLoggedIn()) {
            finish();
            return;
        }

        setContentView(R.layout.message_details_activity);
        TopActionBar topActionBar = (TopActionBar) findViewById(R.id.topbar);
        topActionBar.setMenuListeners(new TopActionBar.LeftMenuListener() {
            @Override
            public void onLeftMenuClick() {
                finish();
            }
        }, null);

        // The extra must hold a MessageCategory; when it is missing the result is null and the
        // screen finishes.
        MessageCategory category = (MessageCategory) getIntent().getSerializableExtra("EXTRA_MESSAGE_CATEGORY");

        if (category == null) {
            finish();
            return;
        }

        // AT, COMMENT and LIKE each set pageTitle, the bar title and a one-time tip with its own
        // code; FOLLOW sets none of these.
        if (MessageCategory.AT.equals(category)) {
            pageTitle = "@我的";
            topActionBar.setTitle(getString(R.string.at_follow));
            NotificationTips.showTipsOnce(MessageDetailsActivity.this, getSupportFragmentManager(), 2);
        } else if (MessageCategory.COMMENT.equals(category)) {
            pageTitle = "评论";
            topActionBar.setTitle(getString(R.string.comment));
            NotificationTips.showTipsOnce(MessageDetailsActivity.this, getSupportFragmentManager(), 1);
        } else if (MessageCategory.LIKE.equals(category)) {
            pageTitle = "收到赞";
            topActionBar.setTitle(getString(R.string.user_center_liked));
            NotificationTips.showTipsOnce(MessageDetailsActivity.this, getSupportFragmentManager(), 0);

            // A fragment already registered under the tag, such as one restored after recreation,
            // is reused instead of a new instance, and its category is still reapplied.
            MessageLikeFragment messageLikeFragment = (MessageLikeFragment) getSupportFragmentManager().findFragmentByTag(MessageLikeFragment.TAG);
            if (messageLikeFragment == null) {
                messageLikeFragment = MessageLikeFragment.newInstance();
            }
            messageLikeFragment.setCategory(category);
            addFragment(MessageDetailsActivity.this, messageLikeFragment, MessageLikeFragment.TAG, R.id.fl_content);
            // Returning here keeps the LIKE case from also adding a MessageFragment.
            return;
        }

        MessageFragment messageFragment = (MessageFragment) getSupportFragmentManager().findFragmentByTag(MessageFragment.TAG);
        if (messageFragment == null) {
            messageFragment = MessageFragment.newInstance();
        }
        messageFragment.setCategory(category);
        addFragment(MessageDetailsActivity.this, messageFragment, MessageFragment.TAG, R.id.fl_content);

    }

}
