/*
 * Shows a dialog anchored at the bottom that holds a comment input bar with the soft keyboard up,
 * and returns the typed text through InputResultListener when it closes. newInstance() stores the
 * starting text and hint, and showInput() shows the dialog only while the activity is alive.
 * onCreateView() builds the bar, registers on EventBus and starts a keyboard visibility observer,
 * which onResume() and onPause() register and unregister. Send, the back key, a touch on the outer
 * view, the keyboard hiding, and close or deleted-media events all end in dismissWithResult(),
 * which reports at most once. onActivityResult() inserts a picked friend name at the cursor.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.mediadetail2.a.EventBase;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.CommentInputBarLayout;
import com.renvozo.meipaimv.dialog.CommonDialog;
import com.renvozo.meipaimv.event.IdNameHolder;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.InputMethodUtils;
import com.renvozo.meipaimv.util.KeyboardVisibilityListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InputFragment extends CommonDialog implements View.OnKeyListener, CommentInputBarLayout.CommentInputListener,
        KeyboardVisibilityListener.KeyboardStateCallback {

    public static final String TAG = InputFragment.class.getSimpleName();

    private View rootView;
    private CommentInputBarLayout commentInputBar;
    private String                initialText;
    private String                hintText;
    private InputResultListener   resultListener;
    private KeyboardVisibilityListener keyboardObserver;
    /**
     * Makes dismissWithResult() run only once even when several exit paths fire together, for
     * example the back key followed by the keyboard hiding.
     */
    private boolean dismissed;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int after) {
        }

        @Override
        public void afterTextChanged(Editable text) {
        }
    };

    /**
     * The values are set straight on the new instance and applied only in onCreateView(). There, a
     * null or empty hint falls back to the default say-something text.
     */
    public static InputFragment newInstance(String initialText, String hintText) {
        InputFragment fragment = new InputFragment();
        fragment.initialText = initialText;
        fragment.hintText = hintText;
        return fragment;
    }

    /**
     * Returns early unless the fragment is added, not detached and not yet dismissed. hasInput is
     * true only when called from onSend(). The listener gets the current text in both cases and is
     * cleared after one call, so no later exit path can report a second time.
     */
    private void dismissWithResult(boolean hasInput) {
        if (!isAdded() || isDetached() || dismissed) {
            return;
        }
        dismissed = true;
        if (getActivity() != null) {
            InputMethodUtils.hideSoftInput((Activity) getActivity(), commentInputBar.getEtComment());
            if (resultListener != null) {
                resultListener.onInputResult(commentInputBar.getInputText(), hasInput);
                resultListener = null;
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onSend() {
        // A user who is not logged in is sent to login and the dialog stays open. Empty text shows
        // a toast. Only non-empty text from a logged-in user closes the dialog with hasInput true.
        if (!AccountHelper.isLoggedIn()) {
            LoginLauncher.login3(this);
        } else if (TextUtils.isEmpty(commentInputBar.getInputText())) {
            UiHelper.showToastById(R.string.please_write_your_comment);
        } else {
            dismissWithResult(true);
        }
    }

    @Override
    public void onEditTouch() {

    }

    /**
     * Uses an empty fragment tag. Nothing is shown when ActivityUtils reports the activity as not
     * alive.
     */
    public void showInput(@NonNull FragmentActivity fragmentActivity) {
        if (ActivityUtils.isActivityAlive(fragmentActivity)) {
            show(fragmentActivity.getSupportFragmentManager(), "");
        }
    }

    public void setResultListener(InputResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public void onKeyboardStateChanged(boolean visible) {
        Debug.logDebug(TAG, "onKeyboardStateChange：isShow = " + visible);
        if (!visible) {
            commentInputBar.setVisibility(View.INVISIBLE);
            dismissWithResult(false);
        } else {
            commentInputBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 滚动选择好友
        if (requestCode == 3) {
            if (-1 == resultCode) {
                if (null != data && null != commentInputBar) {
                    EditText etComment = commentInputBar.getEtComment();
                    String friendName = data.getStringExtra("request_code_roll_friend_result");
                    // 在光标处插入@好友名字
                    if (!TextUtils.isEmpty(friendName)) {
                        // 去掉好友名最开始的@
                        String spannableName = (String) friendName.subSequence(1, friendName.length());
                        // The name's first character is dropped before insertion. With no cursor
                        // (selection -1) the name is appended at the end; otherwise it is inserted
                        // at the cursor. A failed insert is only logged.
                        if (-1 == etComment.getSelectionStart()) {
                            etComment.getEditableText().append(spannableName);
                        } else {
                            try {
                                etComment.getEditableText().insert(etComment.getSelectionStart(), spannableName);
                            } catch (Exception e) {
                                Debug.logException(e);
                            }
                        }
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cancelable by back and by touching outside. Width, gravity, dim and keyboard mode are
        // set later in onStart(), on the dialog's window.
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_input, null, false);
        // Registered here and unregistered in onDestroy(), so the event handlers below can fire
        // for the whole life of the view.
        EventBus.getDefault().register(this);

        commentInputBar = (CommentInputBarLayout) rootView.findViewById(R.id.comment_input_bar);
        commentInputBar.setInputMode(CommentInputBarLayout.InputMode.INPUT);
        commentInputBar.setInputText(initialText);
        commentInputBar.setHintText(TextUtils.isEmpty(hintText) ? getString(R.string.say_something) : hintText);

        commentInputBar.getEtComment().setOnKeyListener(this);
        commentInputBar.getEtComment().addTextChangedListener(textWatcher);
        commentInputBar.setCommentInputBarListener(this);
        commentInputBar.setVisibility(View.VISIBLE);

        // The observer reports keyboard show and hide to onKeyboardStateChanged(). It is
        // registered in onResume() and unregistered in onPause() and onDestroy().
        keyboardObserver = new KeyboardVisibilityListener(rootView, true);
        keyboardObserver.setCallback(this);

        // Resize mode shrinks the window above the keyboard so the bar stays in view; the keyboard
        // is then requested for the text field.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        InputMethodUtils.showSoftInput(getActivity(), commentInputBar.getEtComment());

        // Any touch on this view, not only a completed tap, closes the dialog without input and
        // consumes the event.
        rootView.findViewById(R.id.alpha_click_view).setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        dismissWithResult(false);
                        return true;
                    }
                }
        );
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (keyboardObserver != null) {
            keyboardObserver.unregister();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommentClose(EventBase action) {
        if (action != null) {
            dismissWithResult(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMVHasDeleted(IdNameHolder mvData) {
        if (!TextUtils.isEmpty(mvData.getName())) {
            UiHelper.showDefaultToast(mvData.getName());
        }
        resultListener = null;
        dismissWithResult(false);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean isHandle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissWithResult(false);
            isHandle = true;
        }
        return isHandle;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (keyboardObserver != null) {
            keyboardObserver.unregister();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (keyboardObserver != null) {
            keyboardObserver.register();
        }
        // Focus is requested on every resume so that typing goes back to the comment field.
        commentInputBar.getEtComment().requestFocus();
    }


    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            try {
                Window dialogWindow = getDialog().getWindow();
                WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();
                dialogParams.width = DisplayUtils.getScreenWidth();
                dialogParams.dimAmount = 0;
                dialogParams.gravity = Gravity.BOTTOM;
                dialogWindow.setAttributes(dialogParams);
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            } catch (Exception e) {
                Debug.logError(TAG, e);
            }
        }
    }

    /**
     * content is the bar's text at the moment of closing; hasInput is true only when the user sent
     * it.
     */
    public interface InputResultListener {
        void onInputResult(String content, boolean hasInput);
    }
}
