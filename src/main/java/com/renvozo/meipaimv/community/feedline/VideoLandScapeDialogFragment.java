/*
 * Shows a feed video full screen by moving the caller's existing player view, its progress holder
 * and an optional extra view out of their list parents into a frameless dialog, then putting them
 * back when the fragment is destroyed. onCreateView records each view's parent, child index and
 * layout params, detaches the views and adds them to the landscape container. restoreViews later
 * uses those saved values to re-add the views in reverse order. For videos whose ratio counts as
 * vertical, it swaps the decor width and height to size the views, requests sensor landscape, and
 * requests portrait again on dismissal. The caller is told through DismissCallback once
 * restoration has run.
 */
package com.renvozo.meipaimv.community.feedline;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.media.ProgressViewHolder;
import com.renvozo.meipaimv.community.feedline.media.view.MediaPlayerTextureView;
import com.renvozo.meipaimv.community.feedline.utils.MediaCompat;
import com.renvozo.meipaimv.dialog.CommonDialog;
import com.renvozo.meipaimv.util.ActivityUtils;

public class VideoLandScapeDialogFragment extends CommonDialog {
    /**
     * Inflated once and reused if onCreateView runs again, in which case it is first detached from
     * its old parent.
     */
    private View rootView = null;
    private ViewGroup originalMediaParent;
    private ViewGroup originalPlayerParent;
    private ViewGroup originalExtraParent;
    private View extraView;

    /**
     * Child indexes in the original parents, recorded before removal; -1 means the view was not
     * moved, and restoreViews then skips it.
     */
    private int mediaIndex = -1;
    private int playerIndex = -1;
    private int extraIndex = -1;

    private ViewGroup landContainer;
    /**
     * Layout params the views had in their original parents, reattached when the views are
     * restored.
     */
    private ConstraintLayout.LayoutParams mediaLayoutParams;
    private ConstraintLayout.LayoutParams playerLayoutParams;
    private ConstraintLayout.LayoutParams extraLayoutParams;
    @Nullable
    private ConstraintLayout.LayoutParams coverLayoutParams;

    /**
     * Becomes true only after every view has been moved in onCreateView; until then restoreViews
     * leaves the views alone.
     */
    private boolean viewsAttached;

    private MediaPlayerTextureView mediaPlayerView;
    private ProgressViewHolder mediaHolder;
    private boolean isVerticalVideo;
    /**
     * The first onResume skips the system UI call because onCreateView has just made it.
     */
    private boolean firstResume = true;
    /**
     * Saved in onSaveInstanceState and read back in onCreateView; restoreViews uses its scaled
     * size as the player's target size.
     */
    private MediaCompat.MediaViewSizeInfo mediaViewSizeInfo;
    private DismissCallback dismissCallback;

    /**
     * 创建全屏播放器的Fragment
     *
     * @param mediaPlayerView  原先的播放器
     * @param holder           原先的播放器Holder
     * @param extra            原先的操作view
     */
    public static VideoLandScapeDialogFragment newInstance(MediaPlayerTextureView mediaPlayerView, ProgressViewHolder holder, View extra, MediaCompat.MediaViewSizeInfo mediaViewSizeInfo, DismissCallback dismissCallback) {
        // The references go into plain fields rather than arguments, so only mediaViewSizeInfo
        // survives a rebuild from saved state; a rebuilt fragment has a null player, and
        // onCreateView then moves nothing.
        final VideoLandScapeDialogFragment fullScreenPlayerFragment = new VideoLandScapeDialogFragment();
        fullScreenPlayerFragment.extraView = extra;
        fullScreenPlayerFragment.mediaViewSizeInfo = mediaViewSizeInfo;
        fullScreenPlayerFragment.mediaPlayerView = mediaPlayerView;
        fullScreenPlayerFragment.mediaHolder = holder;
        fullScreenPlayerFragment.dismissCallback = dismissCallback;
        return fullScreenPlayerFragment;
    }

    private void onDismiss() {
        if (landContainer != null) {
            int uiFlag = 0;
            // Immersive sticky with hidden navigation needs API 19; older versions get flag 0,
            // which clears the hidden UI flags.
            if (Build.VERSION.SDK_INT >= 19) {
                uiFlag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            landContainer.setSystemUiVisibility(uiFlag);
        }
    }

    private void requestLandscape() {
        // Orientation is forced only for vertical videos; other videos keep the current
        // orientation. requestPortrait below follows the same rule.
        if (isVerticalVideo) {
            FragmentActivity activity = getActivity();
            if (ActivityUtils.isActivityValid(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

    }

    private void requestPortrait() {
        if (isVerticalVideo) {
            FragmentActivity activity = getActivity();
            if (ActivityUtils.isActivityValid(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }


    private void restoreViews() {
        try {
            // No views were moved, so there is nothing to put back; the finally block still
            // notifies the callback.
            if (!viewsAttached) {
                return;
            }
            if (mediaPlayerView != null) {
                //将所有的view先都remove掉
                if (landContainer != null) {
                    // A view must leave the landscape container before it can be added to another
                    // parent.
                    landContainer.removeView(mediaPlayerView);
                    landContainer.removeView(mediaHolder.itemView);
                    landContainer.removeView(extraView);
                }
                // Re-added in the reverse of the order they were taken out, so each index meets the
                // same siblings it was read among.
                //将操作view添加回去
                if (originalExtraParent != null && extraIndex > -1) {
                    originalExtraParent.addView(extraView, extraIndex, extraLayoutParams);
                    // Undoes the horizontal shift applied to vertical videos in onCreateView.
                    extraView.setTranslationX(0);
                }
                //将播放器Holder添加回去
                if (originalPlayerParent != null && playerIndex > -1) {
                    originalPlayerParent.addView(mediaHolder.itemView, playerIndex, playerLayoutParams);
                }
                //将播放器添加回去
                if (originalMediaParent != null && mediaIndex > -1) {
                    mediaLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                    mediaLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    mediaLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;

                    if (mediaViewSizeInfo!= null) {
                        // Restores the player's size from before full screen, replacing the
                        // decor-sized target that was set for vertical videos.
                        mediaPlayerView.getVideoPlayerTextureView().setTargetSize(mediaViewSizeInfo.scaledWidth, mediaViewSizeInfo.scaledHeight);
                    }
                    originalMediaParent.addView(mediaPlayerView, mediaIndex, mediaLayoutParams);
                    if (mediaPlayerView.needsLayoutUpdate()) {
                        mediaPlayerView.updateVideoLayout();
                    }
                }
                //将截图预览参数还原
                if (coverLayoutParams != null) {
                    final ImageView cover = mediaPlayerView.getCoverView();
                    if (cover != null && cover.getParent() != null) {
                        cover.setLayoutParams(coverLayoutParams);
                    }
                }
            }

        } finally {
            // Because this is in finally, the caller hears of the dismissal even after the early
            // return or if restoring throws.
            if (dismissCallback != null) {
                dismissCallback.onDismiss();
            }
        }
    }

    @Override
    public void dismiss() {
        // Every dismissal goes through dismissAllowingStateLoss, so portrait is requested before
        // the dialog closes and state loss is tolerated.
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        requestPortrait();
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so that the frameless full-screen style applies when the dialog is
        // built.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Brings back the size info after a rebuild from saved state, when the plain fields
            // start empty.
            mediaViewSizeInfo = (MediaCompat.MediaViewSizeInfo) savedInstanceState.getSerializable("SAVE_MEDIA_VIEW_SIZE");
        }
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        } else {
            View view = inflater.inflate(R.layout.activity_full_screen_player, container, false);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores rapid repeat taps so that dismissal is requested only once.
                    if (!UiHelper.isDoubleClick()) {
                        dismissAllowingStateLoss();
                    }
                }
            };
            final View ivBack = view.findViewById(R.id.iv_back);
            final View ivBackNoRation = view.findViewById(R.id.iv_back_no_ration);
            ivBack.setOnClickListener(onClickListener);
            ivBackNoRation.setOnClickListener(onClickListener);
            rootView = view;

            landContainer = (ViewGroup) view.findViewById(R.id.land_content);
            // Hides the system bars on the new container right away; onResume repeats this on
            // later resumes.
            onDismiss();
            if (mediaPlayerView != null) {
                MediaBean mediaBean = mediaPlayerView.getMediaBean();
                if (mediaBean != null) {
                    if (mediaPlayerView.getParent() != null) {
                        originalMediaParent = (ViewGroup) mediaPlayerView.getParent();
                        mediaLayoutParams = (ConstraintLayout.LayoutParams) mediaPlayerView.getLayoutParams();
                        mediaIndex = originalMediaParent.indexOfChild(mediaPlayerView);
                        originalMediaParent.removeView(mediaPlayerView);
                    }

                    playerLayoutParams = (ConstraintLayout.LayoutParams) mediaHolder.itemView.getLayoutParams();
                    if (mediaHolder.itemView.getParent() != null) {
                        originalPlayerParent = (ViewGroup) mediaHolder.itemView.getParent();
                        playerIndex = originalPlayerParent.indexOfChild(mediaHolder.itemView);
                        originalPlayerParent.removeView(mediaHolder.itemView);
                    }
                    mediaHolder.itemView.setVisibility(View.VISIBLE);
                    View decorView = getActivity().getWindow().peekDecorView();
                    // The decor size is read before rotation, so for vertical videos width and
                    // height are swapped below to get the landscape size; for example, a 1080x1920
                    // decor gives a 1920x1080 player target.
                    int decorWidth = decorView.getWidth();
                    int decorHeight = decorView.getHeight();
                    final float ratio = MediaCompat.getMediaRatio(mediaBean, false);
                    // Example: a ratio of 0.75 counts as vertical, while 1.0 and 1.5 do not.
                    // Vertical videos show ivBack and the others show ivBackNoRation.
                    this.isVerticalVideo = (ratio != 1.0F && ratio < 1.3333334F);
                    if (isVerticalVideo) {
                        ivBack.setVisibility(View.VISIBLE);
                    } else {
                        ivBackNoRation.setVisibility(View.VISIBLE);
                    }

                    if (extraView != null) {
                        // extraView must have a parent here, because its parent and index are read
                        // without a null check.
                        originalExtraParent = (ViewGroup) extraView.getParent();
                        extraIndex = originalExtraParent.indexOfChild(extraView);
                        extraLayoutParams = (ConstraintLayout.LayoutParams) extraView.getLayoutParams();
                        originalExtraParent.removeView(extraView);
                    }

                    ConstraintLayout.LayoutParams mediaViewLayoutParams = null;

                    if (isVerticalVideo) {
                        //将截图预览缩放为横屏后的尺寸
                        final ImageView cover = mediaPlayerView.getCoverView();
                        if (cover != null && cover.getParent() != null) {
                            coverLayoutParams = (ConstraintLayout.LayoutParams) cover.getLayoutParams();
                            // Works on a copy, so the saved coverLayoutParams stay untouched for
                            // restoring.
                            final ConstraintLayout.LayoutParams coverTemp = new ConstraintLayout.LayoutParams(coverLayoutParams);
                            coverTemp.width = decorHeight;
                            coverTemp.height = decorWidth;
                            cover.setLayoutParams(coverTemp);
                        }
                        mediaPlayerView.getVideoPlayerTextureView().setTargetSize(decorHeight, decorWidth);

                        // The holder is stretched to the landscape width (the decor height) and
                        // pinned to the container bottom, keeping its own height and side margins.
                        final ConstraintLayout.LayoutParams holderParams = new ConstraintLayout.LayoutParams(decorHeight, playerLayoutParams.height);
                        holderParams.leftMargin = playerLayoutParams.leftMargin;
                        holderParams.rightMargin = playerLayoutParams.rightMargin;
                        holderParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                        // Index -1 appends, so the holder is drawn above the player, which is
                        // inserted at index 0 further down.
                        landContainer.addView(mediaHolder.itemView, -1, holderParams);

                        mediaViewLayoutParams = new ConstraintLayout.LayoutParams(decorView.getHeight(), decorView.getWidth());
                    } else {
                        landContainer.addView(mediaHolder.itemView, -1, playerLayoutParams);
                        // A copy of the original params, so the constraint and margin changes
                        // below do not alter mediaLayoutParams, which is reused on restore.
                        mediaViewLayoutParams = new ConstraintLayout.LayoutParams(mediaLayoutParams);
                    }
                    // Pins all four sides to the container with zero margins so that the player
                    // fills it.
                    mediaViewLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                    mediaViewLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    mediaViewLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                    mediaViewLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                    mediaViewLayoutParams.leftMargin = 0;
                    mediaViewLayoutParams.rightMargin = 0;
                    mediaViewLayoutParams.bottomMargin = 0;
                    mediaViewLayoutParams.topMargin = 0;

                    landContainer.addView(mediaPlayerView, 0, mediaViewLayoutParams);


                    // Added only if the view was detached above.
                    if (extraView != null && extraView.getParent() == null) {
                        if (isVerticalVideo) {
                            final ConstraintLayout.LayoutParams extraViewLayoutParams = new ConstraintLayout.LayoutParams(decorHeight, extraLayoutParams.height);
                            landContainer.addView(extraView, -1, extraViewLayoutParams);
                            // Example: a decor width of 1080 and an extra height of 200 shift the
                            // view right by 880. getHeight returns the view's size from its last
                            // layout, before it was moved.
                            extraView.setTranslationX(decorWidth - extraView.getHeight());
                        } else {
                            final ConstraintLayout.LayoutParams extraViewLayoutParams = new ConstraintLayout.LayoutParams(extraLayoutParams);
                            extraViewLayoutParams.width = decorHeight;
                            extraViewLayoutParams.height = extraLayoutParams.height;
                            landContainer.addView(extraView, -1, extraViewLayoutParams);
                        }
                    }
                    mediaPlayerView.setVideoModeSpecial();
                    mediaPlayerView.updateVideoLayout();
                    // Marks the move as complete so that restoreViews will undo it.
                    viewsAttached = true;
                    requestLandscape();
                }
            }
            return view;
        }
    }

    @Override
    public void onDestroy() {
        // The views go back to the list before the fragment is torn down.
        restoreViews();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!firstResume) {
            onDismiss();
        }
        firstResume = false;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mediaViewSizeInfo != null ) {
            // Uses the same key that onCreateView reads back.
            outState.putSerializable("SAVE_MEDIA_VIEW_SIZE", mediaViewSizeInfo);
        }
    }

    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            boolean isBackKey = false;
            // Only vertical videos consume the back key, dismissing so that portrait is requested.
            // Otherwise the listener returns false and leaves back to the dialog's default
            // handling.
            if (isVerticalVideo && keyCode == KeyEvent.KEYCODE_BACK) {
                isBackKey = true;
                VideoLandScapeDialogFragment.this.dismissAllowingStateLoss();
            }
            return isBackKey;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Set in onStart because getDialog can return null before the dialog exists.
            dialog.setOnKeyListener(keyListener);
        }
    }

    /**
     * Called from restoreViews when the fragment is destroyed.
     */
    public interface DismissCallback {
        void onDismiss();
    }
}
