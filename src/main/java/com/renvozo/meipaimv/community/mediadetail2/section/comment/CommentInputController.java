/*
 * Binds the media detail's comment input bar to a MediaData, and keeps the bar's hint and text in
 * step with the reply target and with EventBus events. The constructor finds the bar in the given
 * root view, hands it the input listener and binds the data. register() and unregister() bracket
 * the EventBus subscription, so the two @Subscribe handlers run only between them, on the main
 * thread. showReplyHint() sets the default hint and marks it pending so that a later register()
 * restores it; onReplyTo() clears that mark and shows a reply prefix built from the replied user's
 * screen name.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.a.MediaDetailEvent;
import com.renvozo.meipaimv.community.mediadetail2.a.MediaEvent;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.CommentInputBarLayout;
import com.renvozo.meipaimv.community.mediadetail2.util.CommentTextUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentInputController {

    @NonNull
    private final Context                context;
    @NonNull
    private final CommentInputBarLayout  inputBar;
    @NonNull
    private final MediaData mediaData;
    /**
     * Set by showReplyHint() and cleared by onReplyTo(); while it is true, each register() puts
     * the default hint back.
     */
    private       boolean   hasPendingHint;

    public CommentInputController(@NonNull Context context, @NonNull View rootView,
                                  @NonNull MediaData data,
                                  @NonNull CommentInputBarLayout.CommentInputListener inputListener) {
        this.context = context;
        this.inputBar = (CommentInputBarLayout) rootView.findViewById(R.id.media_detail_comment_input_bar);
        inputBar.setCommentInputBarListener(inputListener);
        inputBar.bindMediaData(data);
        mediaData = data;
    }

    private void resetHint() {
        inputBar.setHintText(R.string.say_something);
    }

    public void register() {
        EventBus.getDefault().register(this);
        if (hasPendingHint) {
            resetHint();
        }
    }

    /**
     * The pending default hint is dropped either way. The hint only changes when the comment has a
     * bean with a user; a comment without one leaves the current hint as it is.
     */
    public void onReplyTo(@NonNull CommentData commentData) {
        hasPendingHint = false;
        if (commentData.getCommentBean() != null) {
            if (commentData.getCommentBean() != null &&
                commentData.getCommentBean().getUser() != null) {
                inputBar.setHintText(CommentTextUtil.buildReplyPrefix(context,
                        commentData.getCommentBean().getUser().getScreen_name()));
            }
        }
    }

    public void setInputText(String inputText) {
        inputBar.setInputText(inputText);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public String getInputText() {
        return inputBar.getInputText();
    }

    public void showReplyHint() {
        hasPendingHint = true;
        resetHint();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommentAdd(MediaDetailEvent event) {
        MediaDetailEvent.Action action = event.listener;
        if (action instanceof MediaDetailEvent.CommentEvent) {
            inputBar.setInputText("");
        } else if (action instanceof MediaDetailEvent.CommentErrorEvent) {
            MediaDetailEvent.CommentErrorEvent errorEvent = (MediaDetailEvent.CommentErrorEvent) event.listener;
            if (errorEvent.error.getErrorBean() != null) {
                switch (errorEvent.error.getErrorBean().getError_code()) {
                    case 20308:
                    case 20317:
                        inputBar.setInputText("");
                        break;
                    case 22906:
                        inputBar.setInputText("");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSectionMediaDataUpdate(MediaEvent eventData) {
        inputBar.bindMediaData(mediaData);
    }
}
