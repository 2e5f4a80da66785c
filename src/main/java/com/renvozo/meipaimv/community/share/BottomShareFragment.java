/*
 * Shows a bottom share panel inside a container view. newInstance checks the arguments and stores
 * them in a Bundle. onCreateView builds a ShareDialog view, and onViewCreated creates the
 * ShareDispatcher and ShareMenuState and hands both to that view. Closing, whether through
 * onFinished or closeIfIdle, goes through removeFromContainer, which empties the container,
 * removes the fragment, and posts a ShareStateEvent. The fragment listens for LoginEvent from
 * onCreate to onDestroy and releases the view and dispatcher in onDestroy.
 */
package com.renvozo.meipaimv.community.share;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.share.callback.ShareCallback;
import com.renvozo.meipaimv.community.share.dialog.ShareDialog;
import com.renvozo.meipaimv.community.share.dialog.ShareDialogView;
import com.renvozo.meipaimv.community.share.event.ShareStateEvent;
import com.renvozo.meipaimv.community.share.menu.ShareMenuState;
import com.renvozo.meipaimv.community.share.util.ShareUtils;
import com.renvozo.meipaimv.community.share.weixin.ShareDispatcher;
import com.renvozo.meipaimv.event.LoginEvent;
import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.util.ViewUtils;
import com.renvozo.mtpermission.MTPermission;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分享页面
 */
public class BottomShareFragment extends BaseFragment implements ShareCallback {

    /**
     * The arguments are checked before the fragment exists; passing them through a Bundle lets the
     * fragment rebuild them after recreation.
     */
    public static BottomShareFragment newInstance(@NonNull ShareArgsBean shareArgsBean, boolean isTransparent) {
        // 参数校验
        ShareUtils.checkShareArgs(shareArgsBean);
        final BottomShareFragment shareFragment = new BottomShareFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGUMENTS_SHARE_ARGS_BEAN, shareArgsBean);
        bundle.putBoolean(ARGUMENTS_SHARE_IS_TRANSPARENT, isTransparent);
        shareFragment.setArguments(bundle);
        return shareFragment;
    }


    /**
     * Created in onViewCreated and released and nulled in onDestroy.
     */
    private ShareDispatcher presenter;

    public final static String ARGUMENTS_SHARE_ARGS_BEAN = "ARGUMENTS_SHARE_ARGS_BEAN";
    public final static String ARGUMENTS_SHARE_IS_TRANSPARENT = "ARGUMENTS_SHARE_IS_TRANSPARENT";

    private ShareDialogView shareView;

    private View rootView;

    /**
     * BottomShareHelper uses this same tag to add and to look up the fragment.
     */
    static final String TAG = "BottomShareFragment";

    /**
     * 从容器中移除分享页面
     * @param isShare 是否是分享
     */
    public void removeFromContainer(boolean isShare) {
        // The finally block posts ShareStateEvent even if removing the views or the fragment
        // throws.
        try {
            ViewParent vp = rootView.getParent();
            if (vp != null && vp instanceof ViewGroup) {
                ViewGroup vgParent = (ViewGroup) vp;
                if (vgParent.getChildCount() > 0) {
                    // Removes every child of the container, not only rootView.
                    vgParent.removeAllViews();
                }
                ViewUtils.releaseViews(vgParent);
            }
            removeFragment(TAG, true);
        } finally {
            // 发送关闭分享action
            EventBus.getDefault().post(new ShareStateEvent(isShare));
        }
    }

    @Override
    public void onFinished(boolean isShare) {
        removeFromContainer(isShare);
    }


    public void closeIfIdle() {
        // Closes when there is no view or when hideProgressBar() returns false; when it returns
        // true, the panel stays.
        if (shareView == null || !shareView.hideProgressBar()) {
            removeFromContainer(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return enter ? AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_enter_anim)
                : AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_exit_anim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 构建一个分享对话框,并且初始化底部分享按钮布局
        shareView = new ShareDialog();
        // Defaults to transparent when the flag is missing.
        boolean isTransparent = getArguments().getBoolean(ARGUMENTS_SHARE_IS_TRANSPARENT, true);
        rootView = shareView.createView(inflater,container,isTransparent);
        return rootView;
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Null checks allow onDestroy to run when the view or dispatcher was never created.
        if (shareView != null) {
            shareView.release();
            shareView = null;
        }
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogin(LoginEvent event) {
        if (shareView != null) {
            shareView.refresh();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        MTPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, null, this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 获取分享参数对象
        ShareArgsBean shareParams = (ShareArgsBean) getArguments().getSerializable(ARGUMENTS_SHARE_ARGS_BEAN);
        // The dispatcher must exist before ShareMenuState and show(), since both receive it.
        presenter = new ShareDispatcher(this,this);
        ShareMenuState shareMenuState = new ShareMenuState(presenter,shareParams);
        shareView.show(getActivity(), presenter, shareParams, shareMenuState, this);
    }


}
