/*
 * Shows the info panel over a media item: author avatar, follow button, username, description,
 * like, comment and share counts, and a bottom comment bar. bindMedia stores the media and the
 * bottom-bar flag, then runs DataBinder, which fills each part from the media bean and its user
 * and falls back to empty states when either is null. Child views are looked up in
 * onFinishInflate, and each bind method returns early while its view is null. Clicks and long
 * clicks on the children become integer action codes sent to one MediaInfoViewListener. A draft
 * comment text sits on the comment label as a BottomComment keyed by data id and is shown only
 * while that id matches the bound media.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media.viewmodel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.listener.TextLinkTouchListener;
import com.renvozo.meipaimv.community.feedline.view.FollowAnimButton;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.util.AvatarLoader;
import com.renvozo.meipaimv.community.mediadetail2.util.CommentTextUtil;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailChecks;
import com.renvozo.meipaimv.community.widget.ScrollableTextView;
import com.renvozo.meipaimv.util.ViewUtils;
import com.renvozo.meipaimv.util.span.UrlSpanUtils;

@SuppressWarnings("unused")
public class MediaInfoLayout extends ConstraintLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Current follow-button pulse, replaced on every pulse; startFollowPulse checks it so a new
     * series does not start while one is running.
     */
    private ObjectAnimator scaleAnimator;
    /**
     * The delayed runnable that starts the next pulse, kept so stopAnimations can remove it; only
     * the most recently posted one is held.
     */
    private Runnable nextPulse;
    private ObjectAnimator likeTipAnimator;
    private Context context;
    /**
     * Supplies the like icons. It must be set before bindLikeIcon runs with a like view present,
     * because it is dereferenced without a check.
     */
    private ResourceProvider resGetter;
    private View statusPlaceholder;
    private TextView usernameView;
    private ScrollableTextView descView;
    private RelativeLayout avatarLayout;
    private ImageView avatarView;
    private ImageView avatarVerifyView;
    private FollowAnimButton followButton;
    private TextView likeView;
    private TextView commentView;
    private TextView shareView;
    private Guideline infoBottomGuideline;
    /**
     * The avatar's bottom margin while the author is not followed; animateAvatarMargin slides it
     * down to 0.
     */
    private int avatarBottomMarginMax;
    /**
     * Distance of the bottom guideline from the panel's end. It starts as the dimen read in init,
     * is applied in onFinishInflate and can be overridden through setInfoMarginBottom.
     */
    private int infoMarginBottom;
    private ValueAnimator avatarMarginAnimator;
    /**
     * Pulses completed in the current series; startFollowPulse resets it to 0, and the delayed
     * runnable stops restarting once it reaches 2.
     */
    private int bounceCount = 0;
    private int pendingCount = 0;
    private MediaData mediaData;
    private MediaInfoViewListener listener;
    /**
     * 0 means not read yet; applyDescHeight loads the dimen once and reuses it.
     */
    private int descMaxHeight = 0;
    private RelativeLayout bottomCommentBar;
    private TextView bottomCommentLabel;
    private TextView bottomCommentForbidLabel;
    private ImageView bottomCommentIcon;
    /**
     * Set in bindMedia. While false, the bottom comment bar stays hidden and draft text is
     * ignored.
     */
    private boolean bottomBarEnabled;

    public MediaInfoLayout(Context context) {
        super(context);
        init(context);
    }

    public MediaInfoLayout(Context context,
                           AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaInfoLayout(Context context,
                           AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Calls setVisibility only when the value differs, and ignores a null view and any value other
     * than VISIBLE, INVISIBLE and GONE.
     */
    public static void setVisibilityIfChanged(@Nullable View view, int visibility) {
        if (view == null) {
            return;
        }
        switch (visibility) {
            case VISIBLE:
                if (view.getVisibility() != VISIBLE) {
                    view.setVisibility(VISIBLE);
                }
                break;
            case INVISIBLE:
                if (view.getVisibility() != INVISIBLE) {
                    view.setVisibility(INVISIBLE);
                }
                break;
            case GONE:
                if (view.getVisibility() != GONE) {
                    view.setVisibility(GONE);
                }
                break;
        }
    }

    /**
     * The text comes from the media's preprocessed description; the bean is used only as the
     * view's tag while text is shown.
     */
    private void bindDesc(@NonNull MediaData mediaData) {
        if (descView == null) {
            return;
        }
        MediaBean mediaBean = mediaData.getMediaBean();
        if (mediaBean == null) {
            setVisibilityIfChanged(descView, GONE);
            return;
        }
        SpannableStringBuilder description = mediaData.getPreProcessData().getDesc();

        // Missing or empty text clears the tag and hides the view, so a reused panel does not keep
        // the previous media's description.
        if (description == null || description.length() == 0) {
            descView.setTag(null);
            descView.setText("");
            setVisibilityIfChanged(descView, GONE);
        } else {
            descView.setTag(mediaBean);
            setVisibilityIfChanged(descView, VISIBLE);
            UrlSpanUtils.applyUrlSpans(descView, description);
        }
    }

    private void setUsername(@Nullable String username) {
        if (usernameView == null) {
            return;
        }
        if (TextUtils.isEmpty(username)) {
            setVisibilityIfChanged(usernameView, GONE);
        } else {
            // Prefixes the name with @, so name becomes @name.
            usernameView.setText(String.format("@%s", username));
            setVisibilityIfChanged(usernameView, VISIBLE);
        }
    }

    private void bindUsername(@Nullable UserBean userBean) {
        if (userBean == null) {
            // A missing user maps to an empty name, which hides the username view.
            setUsername("");
        } else {
            setUsername(userBean.getScreen_name());
        }
    }

    private void bindBottomComment(@Nullable MediaBean mediaBean) {
        if (bottomCommentLabel == null
            || bottomCommentForbidLabel == null
            || bottomCommentIcon == null) {
            return;
        }
        // Checked before the bean, so a disabled bar is hidden even for media without a bean.
        if (!bottomBarEnabled) {
            setVisibilityIfChanged(bottomCommentBar, GONE);
            return;
        }
        // Without a bean, the bar stays visible with the forbid label hidden; the prompt label and
        // icon keep their previous state.
        if (null == mediaBean) {
            setVisibilityIfChanged(bottomCommentBar, VISIBLE);
            setVisibilityIfChanged(bottomCommentForbidLabel, INVISIBLE);
            return;
        }
        if (MediaDetailChecks.canComment(mediaBean)) {
            BottomComment comment = (BottomComment) bottomCommentLabel.getTag(R.id.media_detail_bottom_comment_content);
            // A draft is restored only if it is non-empty and was tagged with the bound data id. A
            // draft tagged with id 7 is dropped when the panel now shows id 8, and the prompt
            // returns. This reads this.mediaData, which bindMedia sets before binding.
            if (comment != null
                && comment.dataId == mediaData.getDataId()
                && !TextUtils.isEmpty(comment.text)) {
                bottomCommentLabel.setText(comment.text);
            } else {
                // Clearing the tag keeps getBottomBarText and refreshBottomComment from picking up
                // a stale draft.
                bottomCommentLabel.setTag(R.id.media_detail_bottom_comment_content, null);
                setVisibilityIfChanged(bottomCommentLabel, VISIBLE);
                bottomCommentLabel.setText(R.string.say_something);
                setVisibilityIfChanged(bottomCommentIcon, VISIBLE);
                setVisibilityIfChanged(bottomCommentForbidLabel, INVISIBLE);
            }
        } else {
            // When commenting is not allowed, the prompt and icon are hidden but keep their space,
            // and the forbid label shows one of two messages chosen by isCommentForbidden.
            setVisibilityIfChanged(bottomCommentLabel, INVISIBLE);
            setVisibilityIfChanged(bottomCommentIcon, INVISIBLE);
            setVisibilityIfChanged(bottomCommentForbidLabel, VISIBLE);
            if (MediaDetailChecks.isCommentForbidden(mediaBean)) {
                bottomCommentForbidLabel.setText(context.getResources().getString(R.string.media_detail_forbid_comment));
            } else {
                bottomCommentForbidLabel.setText(context.getResources().getString(R.string.comment_only_follow));
            }
        }
    }

    private void startScaleAnimation() {
        // One pulse: X widens to 1.2 while Y shrinks to 0.8, and both return to 1.0 over one
        // second with a bounce interpolator.
        scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(followButton,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.2f, 1.0f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.8f, 1.0f)
        );
        scaleAnimator.setDuration(1000L);
        scaleAnimator.addListener(new AnimatorListenerAdapter() {

            // Flag for each pulse. onAnimationEnd also runs after a cancel, and this flag stops a
            // cancelled pulse from scheduling another.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
                // Resets the scale so a cancel mid-pulse does not leave the button stretched.
                if (followButton != null) {
                    followButton.setScaleX(1.0f);
                    followButton.setScaleY(1.0f);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    // Posted through the view and kept, so stopAnimations can drop a pending next
                    // pulse without touching what other views of the window posted.
                    postDelayed(nextPulse = new Runnable() {
                        @Override
                        public void run() {
                            // With bounceCount starting at 0, runs at counts 0 and 1 restart the
                            // pulse, giving three pulses half a second apart. The third pulse's
                            // end posts one more run that only raises the count to 3.
                            if (bounceCount < 2) {
                                startScaleAnimation();
                            }
                            bounceCount++;
                        }
                    }, 500L);
                }
            }
        });
        scaleAnimator.setInterpolator(new BounceInterpolator());
        scaleAnimator.start();
    }

    public void showBottomCommentBar() {
        // Does nothing unless the bar is enabled and the bound media has a bean.
        if (bottomCommentBar != null
            && mediaData != null
            && mediaData.getMediaBean() != null
            && bottomBarEnabled) {
            setVisibilityIfChanged(bottomCommentBar, VISIBLE);
        }
    }

    public void init(Context context) {
        this.context = context;
        // Children are attached to this layout itself; their references are found later, in
        // onFinishInflate.
        LayoutInflater.from(context).inflate(R.layout.media_detail2_info_layout, this, true);
        avatarBottomMarginMax = context.getResources().getDimensionPixelOffset(R.dimen.media_detail_avatar_max_bottom_margin);
        infoMarginBottom = context.getResources().getDimensionPixelOffset(R.dimen.media_detail_item_info_bottom_margin);
    }

    public void bindLikeCount(@Nullable MediaBean mediaBean) {
        if (likeView == null) {
            return;
        }
        int likeCount = 0;
        boolean isLike = false;
        if (mediaBean != null) {
            // A null bean, count or liked flag counts as 0 likes and not liked.
            likeCount = mediaBean.getLike_count() == null ? 0 : mediaBean.getLike_count();
            isLike = mediaBean.getLiked() == null ? false : mediaBean.getLiked();
        }
        // Zero shows the plain like label instead of a number; other counts are formatted by
        // CommentTextUtil.
        if (likeCount == 0) {
            likeView.setText(context.getText(R.string.label_like));
        } else {
            CommentTextUtil.setLikeCountText(likeCount, likeView);
        }
        bindLikeIcon(isLike);
    }

    public void bindAvatar(@Nullable UserBean user) {
        if (avatarView == null || avatarVerifyView == null) {
            return;
        }
        // A null user loads an empty avatar path and hides the verify badge.
        if (null == user) {
            AvatarLoader.loadAvatarThumb(context, "", avatarView);
            setVisibilityIfChanged(avatarVerifyView, GONE);
        } else {
            AvatarLoader.loadAvatarThumb(context, user.getAvatar(), avatarView);
            boolean following = user.getFollowing() == null ? false : user.getFollowing();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) avatarView.getLayoutParams();
            if (following) {
                // While a slide has started, including its start delay, the animator owns the
                // margin; otherwise a followed author's avatar gets a margin of 0 at once.
                if (avatarMarginAnimator == null || !avatarMarginAnimator.isStarted()) {
                    layoutParams.bottomMargin = 0;
                }
            } else {
                // For an author who is not followed, any slide is cancelled and the avatar takes
                // the full margin.
                if (avatarMarginAnimator != null) {
                    avatarMarginAnimator.cancel();
                }
                layoutParams.bottomMargin = avatarBottomMarginMax;
            }
            setVisibilityIfChanged(avatarVerifyView, GONE);
        }
    }

    public void bindMedia(@NonNull MediaData mediaData, boolean bottomBarEnabled) {
        // Both fields are set before DataBinder runs, because bindBottomComment and its draft
        // check read them.
        this.mediaData = mediaData;
        this.bottomBarEnabled = bottomBarEnabled;
        DataBinder dataBinder = new DataBinder();
        dataBinder.bindMedia(mediaData);
    }

    public void animateAvatarMargin(boolean reverse) {
        if (followButton != null) {
            // reverse animates the follow button to state 1, otherwise to state 0; only reverse
            // also slides the avatar margin.
            followButton.setFollowState(reverse ? 1 : 0, true);
            if (reverse) {
                if (avatarMarginAnimator != null) {
                    avatarMarginAnimator.cancel();
                }
                // Slides the margin from its maximum to 0 over 300 ms after a 3 s delay. Any
                // earlier slide is cancelled first so two animators never write the margin at
                // once.
                avatarMarginAnimator = ValueAnimator.ofInt(avatarBottomMarginMax, 0);
                avatarMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Object value = animation.getAnimatedValue();
                        if (value instanceof Integer) {
                            if (avatarView != null) {
                                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                                    avatarView.getLayoutParams();
                                layoutParams.bottomMargin = (int) value;
                                avatarView.setLayoutParams(layoutParams);
                            }
                        }
                    }
                });
                avatarMarginAnimator.setDuration(300L);
                avatarMarginAnimator.setStartDelay(3000L);
                avatarMarginAnimator.start();
            }
        }
    }

    /**
     * Drops a draft that belongs to the bound media and rebinds, so the bar goes back to the
     * prompt or the forbid notice. A draft tagged with another id is left in place.
     */
    public void refreshBottomComment() {
        if (bottomCommentLabel == null) {
            return;
        }
        Object tag = bottomCommentLabel.getTag(R.id.media_detail_bottom_comment_content);
        if (tag == null || mediaData == null || mediaData.getMediaBean() == null || !bottomBarEnabled) {
            return;
        }
        BottomComment comment = (BottomComment) tag;
        if (comment.dataId == mediaData.getDataId()) {
            bottomCommentLabel.setTag(R.id.media_detail_bottom_comment_content, null);
            bindBottomComment(mediaData.getMediaBean());
        }
    }

    public void bindCommentCount(@Nullable MediaBean mediaBean) {
        if (commentView == null) {
            return;
        }
        int commentCount = 0;
        // A null bean or count counts as 0, which shows the plain comment label instead of a
        // number.
        if (mediaBean != null && mediaBean.getComment_count() != null) {
            commentCount = mediaBean.getComment_count();
        }
        if (commentCount == 0) {
            commentView.setText(context.getText(R.string.comment));
        } else {
            CommentTextUtil.setCommentCountText(commentCount, commentView);
        }
    }

    public void bindFollowButton(@Nullable UserBean user) {
        if (followButton == null) {
            return;
        }
        if (user == null) {
            setVisibilityIfChanged(followButton, GONE);
        } else {
            final boolean following = user.getFollowing() == null ? false : user.getFollowing();
            final long userId = user.getId() == null ? 0L : user.getId();
            // The button is hidden for a missing user, for the logged-in user's own media or for
            // an author already followed; a null id counts as 0.
            boolean hide = userId == AccountHelper.getLoginUserId() || following;
            if (hide) {
                setVisibilityIfChanged(followButton, GONE);
            } else {
                followButton.setFollowState(0, false);
            }
        }
    }

    public void bindLikeIcon(boolean isLike) {
        if (likeView != null) {
            if (isLike) {
                // setCompoundDrawables uses the drawables' existing bounds, so the provider's
                // icons need their bounds set.
                likeView.setCompoundDrawables(null, resGetter.getLikedIcon(), null, null);
            } else {
                likeView.setCompoundDrawables(null, resGetter.getUnlikedIcon(), null, null);
            }
        }
    }

    public void hideBottomCommentBar() {
        if (bottomCommentBar != null) {
            // INVISIBLE keeps the bar's space in the layout.
            setVisibilityIfChanged(bottomCommentBar, INVISIBLE);
        }
    }

    public void bindShareCount(@Nullable MediaBean mediaBean) {
        if (shareView == null) {
            return;
        }
        int shareCount = 0;
        if (mediaBean != null && mediaBean.getShare_count() != null) {
            shareCount = mediaBean.getShare_count();
        }
        // Zero or a missing count shows the plain share label; other counts are formatted by
        // CommentTextUtil.
        if (shareCount == 0) {
            shareView.setText(R.string.share);
        } else {
            CommentTextUtil.setCountText(shareCount, shareView);
        }
    }

    public void bindShareIcon(boolean showWeChatCircle) {
        if (shareView == null) {
            return;
        }
        Drawable drawable;
        if (showWeChatCircle) {
            drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.media_detail2_share_wechat_circle_ic, null);
        } else {
            drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.media_detail2_share_ic_ab, null);
        }
        if (drawable != null) {
            // Intrinsic bounds are set because setCompoundDrawables draws with the bounds it is
            // given; a null drawable leaves the current icon.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            shareView.setCompoundDrawables(null, drawable, null, null);
        }
    }

    public void startFollowPulse() {
        // Ignored while a pulse is running; otherwise resets the count and starts the first pulse
        // of a new series.
        if (followButton != null && (scaleAnimator == null || !scaleAnimator.isRunning())) {
            bounceCount = 0;
            startScaleAnimation();
        }
    }

    /**
     * The like tip is three slow pulses of the like button; hiding it stops them at once.
     */
    public void setLikeTipVisible(boolean visible) {
        if (likeView == null) {
            return;
        }
        // A running tip is cancelled and the scale reset first, so both showing and hiding start
        // from a scale of 1.
        if (likeTipAnimator != null) {
            likeTipAnimator.cancel();
            likeTipAnimator = null;
        }
        likeView.setScaleX(1.0f);
        likeView.setScaleY(1.0f);
        if (visible) {
            likeTipAnimator = ObjectAnimator.ofPropertyValuesHolder(likeView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.2f, 1.0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.2f, 1.0f));
            likeTipAnimator.setDuration(1000L);
            likeTipAnimator.setRepeatCount(2);
            likeTipAnimator.start();
        }
    }

    public void clickLike() {
        if (likeView != null) {
            // Goes through performClick, so this layout's onClick raises the usual like action.
            likeView.performClick();
        }
    }

    /**
     * Drops a pending next pulse, then cancels the margin animation and the pulse.
     */
    public void stopAnimations() {
        // A view has a handler only while attached, so removal is attempted only then.
        if (getHandler() != null) {
            removeCallbacks(nextPulse);
        }
        if (avatarMarginAnimator != null) {
            avatarMarginAnimator.cancel();
        }
        if (scaleAnimator != null) {
            // Cancelling the pulse runs its cancel listener, which resets the scale and stops it
            // from posting another run.
            scaleAnimator.cancel();
        }
        if (getHandler() != null) {
            removeCallbacks(nextPulse);
        }
    }

    public String getBottomBarText() {
        if (bottomCommentLabel != null) {
            Object tag = bottomCommentLabel.getTag(R.id.media_detail_bottom_comment_content);
            if (tag != null) {
                BottomComment comment = (BottomComment) tag;
                // Returns the draft only when its data id matches the bound media; otherwise the
                // method returns null.
                if (comment.dataId == mediaData.getDataId()) {
                    return comment.text;
                }
            }
        }
        return null;
    }

    public FollowAnimButton getFollowAnimButton() {
        return followButton;
    }

    public MediaData getShowMediaData() {
        return mediaData;
    }

    public TextView getTvLike() {
        return likeView;
    }

    @Override
    public void onClick(View v) {
        // Maps each child view to an integer action code sent with this layout and the bound
        // media; clicks are dropped while no listener is set.
        if (listener != null) {
            int viewId = v.getId();
            if (viewId == R.id.tv_media_detail_username) {
                listener.onMediaInfoAction(this, 1, mediaData);
            } else if (viewId == R.id.iv_media_detail_avatar) {
                listener.onMediaInfoAction(this, 2, mediaData);
            } else if (viewId == R.id.tv_media_detail_like) {
                listener.onMediaInfoAction(this, 8, mediaData);
            } else if (viewId == R.id.tv_media_detail_comment) {
                listener.onMediaInfoAction(this, 5, mediaData);
            } else if (viewId == R.id.tv_media_detail_share) {
                listener.onMediaInfoAction(this, 6, mediaData);
                // After a share click is reported, the share icon goes back to the default
                // drawable.
                bindShareIcon(false);
            } else if (viewId == R.id.iv_media_detail_follow) {
                listener.onMediaInfoAction(this, 25, mediaData);
            } else if (viewId == R.id.rl_media_detail_bottom_comment_bar) {
                // The bottom bar reports code 18 when commenting is allowed and 19 otherwise, and
                // nothing while the media has no bean.
                if (mediaData != null && mediaData.getMediaBean() != null) {
                    if (MediaDetailChecks.canComment(mediaData.getMediaBean())) {
                        listener.onMediaInfoAction(this, 18, mediaData);
                    } else {
                        listener.onMediaInfoAction(this, 19, mediaData);
                    }
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        statusPlaceholder = findViewById(R.id.status_placeholder);
        usernameView = (TextView) findViewById(R.id.tv_media_detail_username);
        descView = (ScrollableTextView) findViewById(R.id.tv_media_detail_desc);
        avatarLayout = (RelativeLayout) findViewById(R.id.cl_media_detail_avatar);
        avatarView = (ImageView) findViewById(R.id.iv_media_detail_avatar);
        avatarVerifyView = (ImageView) findViewById(R.id.iv_media_detail_avatar_verify);
        followButton = (FollowAnimButton) findViewById(R.id.iv_media_detail_follow);
        likeView = (TextView) findViewById(R.id.tv_media_detail_like);
        commentView = (TextView) findViewById(R.id.tv_media_detail_comment);
        shareView = (TextView) findViewById(R.id.tv_media_detail_share);
        infoBottomGuideline = (Guideline) findViewById(R.id.gl_media_detail_info_bottom);
        bottomCommentBar = (RelativeLayout) findViewById(R.id.rl_media_detail_bottom_comment_bar);
        bottomCommentIcon = (ImageView) findViewById(R.id.iv_media_detail_info_bottom_comment_icon);
        bottomCommentLabel = (TextView) findViewById(R.id.tv_media_detail_info_bottom_comment_label);
        bottomCommentForbidLabel = (TextView) findViewById(R.id.tv_media_detail_info_bottom_comment_forbid_label);
        // Listeners are attached without null checks, so the inflated layout must contain all of
        // these views.
        followButton.setOnClickListener(this);
        usernameView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        commentView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        bottomCommentBar.setOnClickListener(this);
        descView.setOnLongClickListener(this);
        TextLinkTouchListener touchListener = new TextLinkTouchListener();
        touchListener.setConsumeEvent(false);
        descView.setOnTouchListener(touchListener);

        // Applies the margin read in init, or one already given to setInfoMarginBottom before
        // inflation finished.
        ConstraintLayout.LayoutParams layoutParams = (LayoutParams) infoBottomGuideline.getLayoutParams();
        layoutParams.guideEnd = infoMarginBottom;
        infoBottomGuideline.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the description registers this long-click listener; it reports code 7 and always
        // consumes the long click.
        if (listener != null) {
            listener.onMediaInfoAction(this, 7, mediaData);
        }
        return true;
    }

    public void setBottomBarText(String text) {
        // Ignored unless the bar is enabled and the bound media can be commented on.
        if (mediaData != null
            && mediaData.getMediaBean() != null
            && MediaDetailChecks.canComment(mediaData.getMediaBean())
            && bottomCommentLabel != null
            && bottomBarEnabled) {
            // Empty text removes the draft and rebinds the bar. Other text is tagged with the
            // current data id, so a draft typed for id 42 gives way to the prompt once id 43 is
            // bound.
            if (TextUtils.isEmpty(text)) {
                bottomCommentLabel.setTag(R.id.media_detail_bottom_comment_content, null);
                bindBottomComment(mediaData.getMediaBean());
            } else {
                BottomComment bottomComment = new BottomComment(mediaData.getDataId(), text);
                bottomCommentLabel.setTag(R.id.media_detail_bottom_comment_content, bottomComment);
                bottomCommentLabel.setText(text);
            }
        }
    }

    public void setInfoMarginBottom(int margin) {
        // Stored first, so if the guideline is not found yet, onFinishInflate applies the value
        // later.
        this.infoMarginBottom = margin;
        if (infoBottomGuideline != null) {
            LayoutParams layoutParams = (LayoutParams) infoBottomGuideline.getLayoutParams();
            layoutParams.guideEnd = infoMarginBottom;
            infoBottomGuideline.setLayoutParams(layoutParams);
        }
    }

    public void setMediaDescClickListener(OnClickListener descClickListener) {
        // descView is used without a check, so this must run after onFinishInflate.
        descView.setOnClickListener(descClickListener);
    }

    public void setMediaInfoViewListener(MediaInfoViewListener infoViewListener) {
        this.listener = infoViewListener;
    }

    public void setResGetter(ResourceProvider resGetter) {
        this.resGetter = resGetter;
    }

    public void setStatusBarHeight(int barHeight) {
        // Skipped while the placeholder has not been found; the height is not stored for later.
        if (statusPlaceholder != null) {
            ViewGroup.LayoutParams layoutParams = statusPlaceholder.getLayoutParams();
            layoutParams.height = barHeight;
            statusPlaceholder.setLayoutParams(layoutParams);
        }
    }

    /**
     * Supplies the liked and unliked icons used by bindLikeIcon.
     */
    public interface ResourceProvider {
        Drawable getUnlikedIcon();

        Drawable getLikedIcon();
    }

    /**
     * Helper created for each bindMedia call that fills the panel in a fixed order, ending with
     * the description and the bottom bar.
     */
    private class DataBinder {
        public void bindMedia(@NonNull MediaData mediaData) {
            MediaBean mediaBean = mediaData.getMediaBean();
            UserBean user = mediaBean != null ? mediaBean.getUser() : null;
            // Avatar, follow button and name are bound only when both the bean and its user exist;
            // otherwise each gets its empty state.
            if (mediaBean != null && user != null) {
                bindAvatar(user);
                bindFollowButton(user);
                bindUsername(user);
            } else {
                bindAvatar(null);
                bindFollowButton(null);
                bindUsername(null);
            }
            bindLikeCount(mediaBean);
            bindCommentCount(mediaBean);
            bindShareCount(mediaBean);
            applyDescHeight(mediaData);
            bindBottomComment(mediaBean);
        }

        private void applyDescHeight(MediaData mediaData) {
            if (descMaxHeight == 0) {
                descMaxHeight = getResources().getDimensionPixelSize(R.dimen.media_detail_info_desc_max_height);
            }
            ViewUtils.setMaxHeight(descView, descMaxHeight);
            bindDesc(mediaData);
        }
    }

    /**
     * A draft text tied to the data id it was typed for, stored as a tag on the comment label.
     */
    public static class BottomComment {
        public final long dataId;
        public final String text;

        public BottomComment(long dataId, String text) {
            this.dataId = dataId;
            this.text = text;
        }
    }
}
