/*
 * Hosts the comment bottom sheet for one media item: a top-level comment list, a sub-comment reply
 * section and a bottom input bar, whose switching is driven by a CommentSectionController.
 * newInstance stores the media and launch parameters as serialized arguments, and onCreate reads
 * them back, so onCreate must run before createContentView uses mediaData. Taps in either list
 * reach commentActionListener. It either acts directly through the CommentActionController or
 * opens a separate InputFragment, whose text comes back through InputCallback and replyToComment.
 * Sheet show, dismiss, drag and slide events are passed on to an optional CommentListener.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.homepage.HomepageLaunchParams;
import com.renvozo.meipaimv.community.homepage.HomepageLauncher;
import com.renvozo.meipaimv.community.mediadetail2.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail2.base.BottomSheetFragment;
import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.player.PlaybackController;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.menu.CommentMenuOperator;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.presenter.CommentActionController;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.CommentActionListener;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.CommentInputBarLayout;
import com.renvozo.meipaimv.community.mediadetail2.util.CommentTextUtil;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailChecks;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;
import com.renvozo.meipaimv.player.MediaPlayerSurfaceView;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.DateTimeUtils;

public class CommentFragment extends BottomSheetFragment {
    private LaunchParams launchParams;
    private MediaData mediaData;
    private CommentMenuOperator commentRequester;
    private CommentSectionController sectionCoordinator;
    private TopCommentView commentHintHelper;
    private SubCommentSection replyHintHelper;
    private CommentInputController inputBarHelper;
    private CommentActionController commentPresenter;
    /**
     * Pixel height of the top placeholder, computed in createContentView and reused by
     * isDragAllowed to keep drags out of the placeholder and top bar.
     */
    private int placeholderHeight;//占位高度
    @Nullable
    private PlaybackController playbackProvider;
    /**
     * Comment supplied by setCommentData; it is the target of the delayed reply input and the
     * fallback target in replyToComment when an id is not found in the top list.
     */
    private CommentData commentData;
    private CommentListener commentListener;
    /**
     * Returned by isShowing2; attachTo sets it and onSheetShown clears it, and while it is true
     * actions 17 and 258 do not open the comment menu.
     */
    private boolean visible = false;
    /**
     * Set by setCommentData so that onContentViewCreated schedules a reply input; it is cleared
     * only once that message is actually posted.
     */
    private boolean pendingShow = false;
    /**
     * Replaced by a new InputFragment on every showInput call.
     */
    private InputFragment inputFragment;
    /**
     * Created once and reused for every input dialog; setTarget overwrites its reply target each
     * time.
     */
    private InputCallback inputCallback;//需要传递text进输入框

    /**
     * Receives fixed state ints from the sheet callbacks below, raw placeholder touches for
     * special media, and slide offsets.
     */
    public interface CommentListener {
        void onStateChanged(int newState);

        void onTouchEvent(@NonNull MotionEvent event);

        void onSlide(int slideOffset);
    }


    /**
     * Holds the target chosen in showInput: dataId is a comment id, or -1 for a comment on the
     * media, and replyPosition is the value from getCurrentTime.
     */
    private class InputCallback implements InputFragment.InputResultListener {
        private long dataId;
        private int replyPosition;

        public void setTarget(long dataId, int position) {
            this.dataId = dataId;
            this.replyPosition = position;
        }

        @Override
        public void onInputResult(String text, boolean isSubmit) {
            // Cancelled input: for a comment reply (dataId > 0) the bar is cleared; for a media
            // comment the draft is copied back into the bar.
            if (!isSubmit) {
                inputBarHelper.setInputText(dataId > 0 ? null : text);//回复评论时输入框置空
            } else {
                if (AccountHelper.isLoggedIn()) {
                    replyToComment(text, dataId, replyPosition);
                } else {
                    inputBarHelper.setInputText(text);
                    requestLogin();
                }
            }
        }
    }

    /**
     * 工厂创建实例
     */
    public static CommentFragment newInstance(@NonNull MediaData mediaData, @NonNull LaunchParams launchParams,
                                    @NonNull PlaybackController playbackController) {
        // The playback controller goes into a field, not the arguments Bundle; only the two
        // Serializable params are stored as arguments.
        Bundle args = new Bundle();
        args.putSerializable("param_launch", launchParams);
        args.putSerializable("param_media", mediaData);
        CommentFragment fragment = new CommentFragment();
        fragment.addLifeCycleObserver(playbackController);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Order matters: while the reply section is open, every submission goes to a comment found in
     * that section, even when dataId is -1. Only otherwise does -1 mean a comment on the media.
     * For example, id 42 that is missing from the top list but equals commentData's id still
     * replies to commentData, and an id found nowhere is dropped without feedback.
     */
    private void replyToComment(final String text, final long dataId, final int replyPosition) {
        if (sectionCoordinator.isReplyShown()) {//当在回复列表的时候，直接评论子评论
            CommentData targetComment = replyHintHelper.getCommentById(dataId);//找到需要回复的评论
            if (null != targetComment) {
                commentPresenter.replyComment(text, targetComment);
            }
            return;
        }
        if (dataId == -1) {// 如果回复对象为空，默认为评论主视频
            commentPresenter.sendCommentWithDuration(text, replyPosition, true);
            return;
        }
        //回复的对象为列表中的评论
        CommentData targetComment = commentHintHelper.getCommentById(dataId);
        if (null != targetComment) {
            //其他情况下，都回复评论
            commentPresenter.replyComment(text, targetComment);
        } else if (commentData != null && dataId == commentData.getDataId()) {
            commentPresenter.replyComment(text, commentData);
        }
    }

    /**
     * @param isDanmu 是否显示弹幕提示
     */
    private void showInput(boolean isDanmu, long replyCommentId, @Nullable String replyCommentName, @Nullable String defaultText) {
        // Login is checked before any dialog is built, so a logged-out user gets the login screen
        // and no input.
        if (!AccountHelper.isLoggedIn()) {
            requestLogin();
            return;
        }
        // getCurrentTime always returns -1, so replyPosition here is -1 and the formatted-duration
        // hint branch is not taken.
        int replyPosition = getCurrentTime();
        String replyPrefix = CommentTextUtil.buildReplyPrefix(getContext(), replyCommentName);
        String hintText;
        if (isDanmu) {
            if (replyPosition > -1) {
                hintText = getString(R.string.hint_danmu_tip_with_time
                        , DateTimeUtils.formatDuration(Math.max(replyPosition, 0)));
            } else {
                hintText = getString(R.string.hint_danmu_tip_with_time
                        , MediaPlayerSurfaceView.getLastCurrentInfo());
            }
        } else if (!TextUtils.isEmpty(replyPrefix)) {
            hintText = replyPrefix;
        } else {
            hintText = getString(R.string.say_something);
        }
        inputFragment = InputFragment.newInstance(defaultText, hintText);
        if (inputCallback == null) {
            inputCallback = new InputCallback();
        }
        inputCallback.setTarget(replyCommentId, replyPosition);
        inputFragment.setResultListener(inputCallback);
        inputFragment.showInput(getActivity());
    }

    /**
     * Does nothing unless the comment has a bean with a user.
     */
    private void openUserHomepage(@NonNull CommentData commentData) {
        if (commentData.getCommentBean() != null && commentData.getCommentBean().getUser() != null) {
            HomepageLauncher.launch(getActivity(),
                    new HomepageLaunchParams.HomepageLaunchParamsBuilder(commentData.getCommentBean().getUser())
                            .statisticsFrom(8)
                            .build());
        }
    }

    private void openCommentMenu(@NonNull CommentData commentData) {
        // A comment without a bean, a missing menu operator or a detached fragment leaves the menu
        // closed.
        if (commentData.getCommentBean() != null && commentRequester != null && getActivity() != null) {
            commentRequester.show(getActivity(), commentData.getCommentBean());
        }
    }

    /**
     * Login is launched only while the activity is still valid, so late callbacks after the
     * activity ends do nothing.
     */
    private void requestLogin() {
        FragmentActivity activity = getActivity();
        if (ActivityUtils.isContextValid(activity)) {
            LoginLauncher.loginOnCurrentWindow3(activity);
        }
    }

    private boolean canInteract() {
        // Actions proceed only while isDoubleClick() returns false and the context is still valid.
        return !isDoubleClick()
                && ActivityUtils.isContextValid(getContext());
    }

    /**
     * 评论事件监听
     */
    private final CommentActionListener commentActionListener = new CommentActionListener() {

        @Override
        public void onAction(int actionCode, final CommentData commentData) {
            // Every action first passes canInteract and a null check; codes not handled below
            // reach default and are ignored.
            if (!canInteract()) {
                return;
            }
            if (commentData == null) {
                return;
            }
            switch (actionCode) {
                // Code 4099 only asks for confirmation; the deletion runs from the positive
                // button's callback.
                case 4099:
                    new CommonAlertDialogFragment.AlertDialogBuilder(getContext())
                            .setMessage(R.string.ensure_delete)
                            .setCancelable(true)
                            .setNegativeButton(R.string.button_cancel, null)
                            .setPositiveButton(R.string.button_sure, new CommonAlertDialogFragment.ButtonClickListener() {
                                @Override
                                public void onClick(int i) {
                                    commentPresenter.deleteComment(commentData);
                                }
                            }).create()
                            .show(getChildFragmentManager(), CommonAlertDialogFragment.TAG);
                    break;
                // Codes 1 and 2 both open the author's homepage.
                case 1:
                case 2:
                    openUserHomepage(commentData);
                    break;
                // Code 17 opens the menu only when isShowing2 is false and the comment is not a
                // sham. A comment with no bean passes this check, but openCommentMenu then ignores
                // it.
                case 17:
                    if (!isShowing2() && (commentData.getCommentBean() == null || !commentData.getCommentBean().isSham())) {
                        openCommentMenu(commentData);
                    }
                    break;
                // Code 16 opens a reply input carrying over the bar's current text. It is skipped
                // for a sham comment, a missing id, a missing input bar, or media that does not
                // allow comments.
                case 16:
                    CommentBean commentBean = commentData.getCommentBean();
                    if (commentBean != null && commentBean.isSham()) {
                        return;
                    }
                    if (commentBean != null && commentBean.getId() != null) {
                        if (inputBarHelper != null) {
                            if (mediaData.getMediaBean() != null && MediaDetailChecks.canComment(mediaData.getMediaBean())) {
                                final long replyCommentId = commentBean.getId();
                                final UserBean replyUser = commentBean.getUser();
                                final String replyName = replyUser != null ? replyUser.getScreen_name() : null;
                                showInput(false, replyCommentId, replyName, inputBarHelper.getInputText());
                            }
                        }
                    }
                    break;
                // Code 18 opens replies under the tapped comment itself, while code 256 opens them
                // under its top comment and still passes the tapped one as the second argument.
                case 18:
                    if (sectionCoordinator != null) {
                        sectionCoordinator.onReply(commentData, commentData);
                    }
                    break;
                case 256:
                    if (sectionCoordinator != null && commentData.getTopCommentData() != null) {
                        sectionCoordinator.onReply(commentData.getTopCommentData(), commentData);
                    }
                    break;
                // Codes 4097 and 4098 send the same comment and differ only in the boolean given
                // to sendComment; both need login.
                case 4097:
                    if (AccountHelper.isLoggedIn()) {
                        commentPresenter.sendComment(commentData, true);
                    } else {
                        requestLogin();
                    }
                    break;
                case 4098:
                    if (AccountHelper.isLoggedIn()) {
                        commentPresenter.sendComment(commentData, false);
                    } else {
                        requestLogin();
                    }
                    break;
                // Code 4100 does not check login; it resends whatever failed comment it is given.
                case 4100:
                    // A sub-comment is resent as a reply, a top-level comment as a comment.
                    if (commentData.isSubComment()) {//补发子评论
                        commentPresenter.resendReply(commentData);
                    } else {//补发主评论
                        commentPresenter.resendComment(commentData);
                    }
                    break;
                // Code 258 opens the menu without the sham check that code 17 applies.
                case 258:
                    if (!isShowing2()) {
                        openCommentMenu(commentData);
                    }
                    break;
                default:
            }
        }
    };

    /**
     * 继续编辑，获取当前位置
     *
     * @return -1未显示弹幕
     */
    private int getCurrentTime() {
        //普通输入时返回-1
        return -1;
    }

    @Override
    @NonNull
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.media_detail2_comment_list_fragment, container, false);
        // 占位视图,占据顶部一定的空间，由播放的视频和封面视频填充
        View droWindowPlaceholder = contentView.findViewById(R.id.media_detail_comment_placeholder);
        // The placeholder matches a 16:9 frame at full screen width; for example, 1080 px gives
        // 1080 * 9 / 16 = 607.5, truncated to 607.
        placeholderHeight = (int) (DisplayUtils.getScreenWidth(getContext()) * 9 / 16f);
        droWindowPlaceholder.getLayoutParams().height = placeholderHeight;
        // For special media, every placeholder touch is forwarded raw to the listener and
        // consumed; for other media, a click hides the sheet.
        if (mediaData.getMediaBean() != null && MediaDetailChecks.isSpecialMedia(mediaData.getMediaBean())) {//特殊视频上面触摸事件跟下面一样
            droWindowPlaceholder.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (commentListener != null) {
                        commentListener.onTouchEvent(event);
                    }
                    return true;
                }
            });
        } else {//普通视频
            droWindowPlaceholder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();//隐藏自己
                }
            });
        }
        //评论列表的视图区
        commentHintHelper = new TopCommentView(getActivity(), this, contentView, mediaData, placeholderHeight, commentActionListener, new TopCommentView.CloseListener() {
            @Override
            public void onClose() {
                hide();
            }
        });
        //回复二级评论的视图区
        replyHintHelper = new SubCommentSection(getActivity(), this, contentView, mediaData, placeholderHeight, commentActionListener, new SubCommentSection.SectionCloseListener() {
            @Override
            public void onSectionClose() {
                sectionCoordinator.reset();
            }
        });
        //初始化底部输入框
        inputBarHelper = new CommentInputController(getContext(),
                contentView,
                mediaData,
                inputBarListener);
        // The coordinator needs all three helpers, so it is built last; the same reset() runs
        // again when the sub-section closes or when back is pressed while replies are shown.
        sectionCoordinator = new CommentSectionController(commentHintHelper, replyHintHelper, inputBarHelper);
        sectionCoordinator.reset();
        return contentView;
    }

    @Override
    public void attachTo(@NonNull FragmentManager fm, int containerId) {
        super.attachTo(fm, containerId);
        visible = true;
    }

    /**
     * 各个区域视窗口初始化
     */
    @Override
    public void onContentViewCreated(View contentView, @Nullable Bundle savedInstanceState) {
        // The helpers are created in createContentView, so this must run after it.
        commentHintHelper.refresh();
        replyHintHelper.register();
        inputBarHelper.register();
        // If commentData is still null, pendingShow stays true and a later view creation can still
        // open the input.
        if (pendingShow) {
            if (commentData != null) {
                pendingShow = false;
                Message message = handler.obtainMessage(MSG_SHOW);
                handler.sendMessageDelayed(message, 350);// 延时出来输入框, 同时显示
            }
        }
    }

    private static final int MSG_SHOW = 0;
    /**
     * Runs on the main looper. A message that fires after the activity is gone, or while the
     * fragment is not resumed, opens nothing, and onDestroyView drops pending ones.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW:
                    if (ActivityUtils.isContextValid(getActivity()) && isResumed()) {
                        if (commentData != null) {
                            CommentBean commentBean = commentData.getCommentBean();
                            // Opens a reply to commentData with an empty default text; the name
                            // becomes empty when the user is missing.
                            if (commentBean.getId() != null) {
                                String name = commentBean.getUser() != null ? commentBean.getUser().getScreen_name() : "";
                                showInput(false, commentBean.getId(), name, "");
                            }
                        }
                    }
                    break;
                default:
            }
        }
    };

    /**
     * This takes effect only if called before the content view is created, because pendingShow is
     * read only in onContentViewCreated.
     */
    public void setCommentData(@NonNull CommentData commentData) {
        this.pendingShow = true;
        this.commentData = commentData;
    }

    public void addLifeCycleObserver(PlaybackController playbackController) {
        this.playbackProvider = playbackController;
    }

    public void setListener(CommentListener listener) {
        this.commentListener = listener;
    }

    @Override
    public boolean isDragAllowed(int initialY) {
        // Dragging may start only below the placeholder plus the top bar; with a 607 px
        // placeholder and, for instance, a 132 px top-bar dimension, only touches at y >= 739 can
        // drag.
        return initialY >= BaseApplication.getApplication().getResources().getDimensionPixelOffset(R.dimen.media_detail_comment_topbar_height) + placeholderHeight;
    }

    @Override
    public void onSlide(int slideOffset) {
        super.onSlide(slideOffset);
        if (commentListener != null) {
            commentListener.onSlide(slideOffset);
        }
    }

    @Override
    public boolean isAtTop() {
        // In the reply section the answer comes from replyHintHelper.hasMore(). Otherwise a
        // missing list counts as at top, and an existing list counts as at top while its load tip
        // is showing.
        if (sectionCoordinator.isReplyShown() && replyHintHelper != null) {
            return replyHintHelper.hasMore();
        }

        return commentHintHelper == null || commentHintHelper.isLoadTipShowing();

    }

    @Override
    public void onSheetDismissed() {
        super.onSheetDismissed();
        if (commentListener != null) {
            // Sheet events map to fixed ints for the listener: drag start 1, drag end 2, shown 3,
            // dismissed 4.
            commentListener.onStateChanged(4);
        }
    }

    /**
     * 当前显示评论window
     */
    @Override
    public void onSheetShown() {
        super.onSheetShown();
        // Clearing the flag here means isShowing2 is true only between attachTo and the sheet
        // finishing its show.
        visible = false;
        if (commentListener != null) {
            commentListener.onStateChanged(3);
        }
    }

    @Override
    public void onSheetDragStart() {
        super.onSheetDragStart();
        if (commentListener != null) {
            commentListener.onStateChanged(1);
        }
    }


    @Override
    public void onSheetDragEnd() {
        super.onSheetDragEnd();
        if (commentListener != null)
            commentListener.onStateChanged(2);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are dereferenced without a null check, so the fragment must be created
        // through newInstance.
        Bundle args = getArguments();
        mediaData = (MediaData) args.getSerializable("param_media");
        launchParams = (LaunchParams) args.getSerializable("param_launch");

        commentRequester = new CommentMenuOperator();
        //评论相关业务请求
        commentPresenter = new CommentActionController(getActivity(), mediaData, launchParams);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending show messages are dropped first, so the delayed input cannot open after the view
        // is gone.
        handler.removeCallbacksAndMessages(null);
        if (commentHintHelper != null) {
            commentHintHelper.loadMore();
        }
        if (replyHintHelper != null) {
            replyHintHelper.unregister();
        }
        if (inputBarHelper != null) {
            inputBarHelper.unregister();
        }

        // The menu and any progress indicator are closed so they do not outlive the view.
        if (commentRequester != null) {
            commentRequester.dismiss();
        }
        if (commentPresenter != null) {
            commentPresenter.dismissProgress();
        }
    }

    /**
     * 评论输入条事件监听
     */
    private final CommentInputBarLayout.CommentInputListener inputBarListener = new CommentInputBarLayout.CommentInputListener() {

        @Override
        public void onSend() {
            // While replies are shown, the bar text goes to the section's root comment; otherwise
            // it is sent as a media comment with getCurrentTime's position. The bar is cleared in
            // both cases, even when replyHintHelper is null and nothing was sent.
            if (!canInteract() || sectionCoordinator == null || inputBarHelper == null) {
                return;
            }
            if (sectionCoordinator.isReplyShown()) {
                if (replyHintHelper != null) {
                    CommentData targetComment = replyHintHelper.getRootComment();//找到需要回复的评论
                    commentPresenter.replyComment(inputBarHelper.getInputText(), targetComment);
                }
            } else {
                // 如果回复对象为空，默认为评论主视频
                final int replyPosition = getCurrentTime();
                commentPresenter.sendCommentWithDuration(inputBarHelper.getInputText(), replyPosition, true);
            }
            inputBarHelper.setInputText("");
        }

        @Override
        public void onEditTouch() {
            if (!canInteract()) {
                return;
            }
            // Opens the input dialog prefilled with the bar text. While replies are shown it
            // targets the root comment, and is skipped when that comment's bean or user is
            // missing; otherwise it targets -1, which replyToComment treats as the media.
            if (sectionCoordinator.isReplyShown()) {
                if (replyHintHelper == null) {
                    return;
                }
                final CommentData rootComment = replyHintHelper.getRootComment();//找到需要回复的评论
                CommentBean commentBean = rootComment.getCommentBean();
                if (commentBean != null && commentBean.getUser() != null) {
                    showInput(false, rootComment.getDataId(), commentBean.getUser().getScreen_name()
                            , inputBarHelper.getInputText());
                }
            } else {
                showInput(false, -1, null
                        , inputBarHelper.getInputText());
            }
        }
    };

    /**
     * 返回键处理
     */
    public void handleBackPress() {
        // The first back press leaves the reply section; only a press with no replies shown hides
        // the sheet.
        if (null != sectionCoordinator && sectionCoordinator.isReplyShown()) {
            sectionCoordinator.reset();
        } else {
            hide();
        }
    }

    /**
     * 是否显示
     */
    public boolean isShowing2() {
        return visible;
    }

}
