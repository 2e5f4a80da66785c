/*
 * Runs the search page: a text box above a child container that swaps between a history page, a
 * result fragment and an empty or error message. Every search path (the IME search key, the
 * default page relaying a request, the auto-search argument and the refresh in onResume) goes
 * through search(). It posts the trimmed word on EventBus so onEventSearchWord adds it to history,
 * then moves to the result state. switchState alone edits the child fragments, and showDefaultPage
 * in onCreateView must run first because the default branch needs defaultPageFragment.
 */
package com.renvozo.meipaimv.community.search;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.media.PlayRecordCache;
import com.renvozo.meipaimv.community.search.history.SearchWord;
import com.renvozo.meipaimv.community.search.result.SearchResultFragment;
import com.renvozo.meipaimv.player.PlayerManager;
import com.renvozo.meipaimv.util.InputMethodUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>
 * 全局搜索页面，搜索页面上半部分——搜索框，取消按钮，下半部为碎片容器
 */
public class SearchUnifyFragment extends BaseFragment
        implements View.OnClickListener, SearchInputProvider, SearchWordListener, SearchStatusView {

    public static String TAG = SearchUnifyFragment.class.getSimpleName();
    private static final String EXTRA_HINT = "EXTRA_HINT";
    /**
     * 若设置此键值，则自动搜索
     */
    private static final String EXTRA_DEFAULT_SEARCH_WORD = "EXTRA_DEFAULT_SEARCH_WORD";

    private static final int STATE_DEFAULT = 0;
    private static final int STATE_RESULT = 2;
    private static final int STATE_EMPTY = 3;

    private String hintText;
    private EditText searchInput;
    private ImageView clearButton;
    private TextView emptyView;

    private SearchResultFragment resultFragment;
    private SearchDefaultPageFragment defaultPageFragment;
    /**
     * Starts at Integer.MIN_VALUE, which matches no state, so the first switchState call always
     * runs.
     */
    private int state2 = Integer.MIN_VALUE;
    private boolean loggedIn;

    public static SearchUnifyFragment newInstance(String hintText, String defaultSearchKeyword) {
        SearchUnifyFragment fragment = new SearchUnifyFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_HINT, hintText);
        // The default word is stored only when non-empty, so onCreateView's emptiness check
        // decides whether to auto-search; the hint is stored even when null.
        if (!TextUtils.isEmpty(defaultSearchKeyword)) {
            args.putString(EXTRA_DEFAULT_SEARCH_WORD, defaultSearchKeyword);
        }
        fragment.setArguments(args);
        return fragment;
    }

    private void initView() {
    }

    private void bindListeners() {
        //是否清除输入框的内容
        searchInput.addTextChangedListener(new TextWatcher() {

            private String lastText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button keeps its space in the layout (INVISIBLE, not GONE) and shows
                // only while the box has text.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // Whitespace-only text counts as empty: typing "  " or pressing clear resets the
                // result fragment and returns to the history page.
                if (TextUtils.isEmpty(text)) {
                    lastText = text;
                    clearResult();
                    switchState(STATE_DEFAULT);
                } else {
                    lastText = text;
                }
            }
        });

        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the box stops a running search in the result fragment and gives focus
                // and the cursor back to the box.
                if (resultFragment != null) {
                    resultFragment.cancelSearch();
                }
                searchInput.setFocusable(true);
                searchInput.requestFocus();
                searchInput.setCursorVisible(true);
            }
        });

        searchInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = v.getText().toString();
                    // An empty box falls back to the hint; a box holding only spaces is not empty
                    // here, so search() rejects it with a toast.
                    if (TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(hintText)) {
                        search(hintText, SEARCH_FROM.DEFAULT);
                    } else {
                        search(keyword, SEARCH_FROM.DEFAULT);
                    }
                    consumed = true;
                }
                return consumed;
            }
        });
    }

    private void clearResult() {
        if (resultFragment != null) {
            resultFragment.resetSearch();
        }
    }

    private void showDefaultPage() {
        // A new default page is made on each call; switchState adds it on first use and shows it
        // afterwards.
        defaultPageFragment = SearchDefaultPageFragment.newInstance();
        switchState(STATE_DEFAULT);
    }

    private void clearInput() {
        searchInput.setText("");
    }

    @Override
    public String getKeyword() {
        return searchInput.getText().toString();
    }

    @Override
    public void search(String keyword, SEARCH_FROM searchFrom) {
        // Null, empty and whitespace-only keywords are refused before anything changes.
        if (TextUtils.isEmpty(keyword) || keyword.trim().length() == 0) {
            UiHelper.showToastById(R.string.error_search_unity_keywords);
            return;
        }

        searchInput.clearFocus();
        // The text is set here, before switchState, so that a new result fragment is built from
        // this keyword; the untrimmed text stays in the box with the cursor at its end.
        searchInput.setText(keyword);
        searchInput.setSelection(searchInput.getText().toString().length());

        String word = keyword.trim();
        // Posted before the network check, so the word reaches history even when offline.
        EventBus.getDefault().post(new SearchWord(word));

        // When offline, only a toast is shown and the page stays in its current state.
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            UiHelper.showToastById(R.string.error_network);
        } else {
            //隐藏软键盘
            InputMethodUtils.hideSoftInput(getActivity(), searchInput);
            // If the page already shows results, switchState does nothing and the existing result
            // fragment runs the new search; otherwise switchState builds a fresh one, which then
            // receives this call.
            switchState(STATE_RESULT);
            if (resultFragment != null) {
                resultFragment.search(word,
                        SEARCH_UNITY_TYPE.ALL, searchFrom,
                        true, true);
            }
        }
    }

    @Override
    public void clearSearchFocus() {
        if (searchInput != null) {
            searchInput.clearFocus();
            searchInput.setCursorVisible(false);
        }
    }

    @Override
    public void showNetworkError() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            switchState(STATE_EMPTY);
            if (emptyView != null) {
                String errorMsg = BaseApplication.getApplication().getResources().getString(R.string.error_network);
                emptyView.setText(errorMsg);
            }
        }
    }

    @Override
    public void showEmptyResult() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            switchState(STATE_EMPTY);
            if (emptyView != null) {
                String tips = BaseApplication.getApplication().getResources().getString(R.string.search_unity_empty_tips);
                emptyView.setText(tips);
            }
        }
    }

    public void switchState(int state2) {
        // Repeating the current state is a no-op: for example, a second search while results show
        // keeps the same result fragment.
        if (this.state2 != state2) {
            //非空状态时隐藏空布局
            if (state2 != STATE_EMPTY) {
                hideEmptyView();
            }
            this.state2 = state2;

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The result fragment is taken out of the container on every state change, so the
            // empty state and the history page never sit beside stale results.
            if (resultFragment != null) {
                transaction.remove(resultFragment);
            }
            switch (state2) {
                case STATE_RESULT:
                    // History is hidden, not removed, so its fragment and records survive until
                    // the page returns to it.
                    if (defaultPageFragment != null) {
                        transaction.hide(defaultPageFragment);
                    }
                    // Built from the box text, which search() has already set to the keyword.
                    resultFragment = SearchResultFragment.newInstance(searchInput.getText().toString());
                    transaction.add(R.id.fragment_container, resultFragment);
                    break;
                case STATE_EMPTY:
                    // Only the empty view's parent is toggled; the history page keeps whatever
                    // visibility it had, which is hidden when coming from results.
                    if (emptyView != null && emptyView.getParent() != null) {
                        ((View) emptyView.getParent()).setVisibility(View.VISIBLE);
                    }
                    break;
                case STATE_DEFAULT:
                default:
                    // Requires defaultPageFragment to have been set by showDefaultPage; the page
                    // is added the first time and shown afterwards.
                    if (!defaultPageFragment.isAdded()) {
                        transaction.add(R.id.fragment_container, defaultPageFragment);
                    } else {
                        transaction.show(defaultPageFragment);
                    }
                    break;
            }
            // Runs synchronously so the new result fragment is attached before search() calls it,
            // and does not throw if state has already been saved.
            transaction.commitNowAllowingStateLoss();
        }
    }

    @Override
    public void hideEmptyView() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && emptyView != null && emptyView.getParent() != null) {
            ((View) emptyView.getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opens the keyboard for the box 200 ms after the activity is created, on a Handler tied
        // to the main looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (searchInput != null) {
                    InputMethodUtils.showSoftInput(getActivity(), searchInput);
                }
            }
        }, 200L);
    }

    @Override
    public void onClick(View v) {
        // When isDoubleClick() returns true, neither cancel nor clear reacts.
        if (isDoubleClick()) {
            return;
        }
        int id = v.getId();
        // Cancel closes the whole activity; clear empties the box, whose text watcher then resets
        // results and returns to the history page.
        if (id == R.id.btn_cancel) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else if (id == R.id.btn_clear_edit_text) {
            clearInput();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            PlayerManager.reset();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView();
        View view = inflater.inflate(R.layout.search_unity_fragment, container, false);
        clearButton = (ImageView) view.findViewById(R.id.btn_clear_edit_text);
        clearButton.setOnClickListener(this);
        searchInput = (EditText) view.findViewById(R.id.edt_search_unity);
        emptyView = (TextView) view.findViewById(R.id.empty_search_result_tv);
        searchInput.setCursorVisible(true);
        // The hint is also the fallback keyword for the IME search key and for the resume refresh
        // when the box is empty.
        hintText = getArguments().getString(EXTRA_HINT);
        if (!TextUtils.isEmpty(hintText)) {
            searchInput.setHint(hintText);
        }
        View btnCancel = view.findViewById(R.id.btn_cancel);
        View touchableView = view.findViewById(R.id.v_touchable);
        btnCancel.setOnClickListener(this);
        // Hides the keyboard on each touch-down on this view and returns false so the touch still
        // reaches other handlers.
        touchableView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (searchInput != null) {
                        InputMethodUtils.hideSoftInput(getActivity(), searchInput);
                    }
                }
                //不拦截事件
                return false;
            }
        });
        bindListeners();
        // Must run before anything switches to STATE_DEFAULT, since that branch dereferences
        // defaultPageFragment; this call also gives the history page its first showing.
        showDefaultPage();
        final String searchWord = getArguments().getString(EXTRA_DEFAULT_SEARCH_WORD);
        if (!TextUtils.isEmpty(searchWord)) {
            // Posted to the box's message queue so the auto-search runs after this view is
            // attached. It is tagged SEARCH_FROM.MORE and is skipped if the activity is finishing
            // by then.
            searchInput.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        search(searchWord, SEARCH_FROM.MORE);
                    }
                }
            });
        }

        // Registered per view and unregistered in onDestroyView, so events reach this fragment
        // only while its view exists.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onDestroy() {
        // The static SearchCache is emptied when this fragment is destroyed, not on view teardown.
        SearchCache.clearCache();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSearchWord(SearchWord searchWord) {
        if (defaultPageFragment != null) {
            // Delivered on the main thread; null or blank words are ignored, and the rest go to
            // the history page through the default fragment.
            if (searchWord != null && !TextUtils.isEmpty(searchWord.getWord())) {
                defaultPageFragment.showSearchWord(searchWord.getWord());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When results are shown, the search reruns on return if
        // PlayRecordCache.isExpired(5) holds and the network is up. Empty input falls back
        // to the hint, as with the IME search key.
        if (state2 == STATE_RESULT) {
            // Since the page is already in STATE_RESULT, the rerun skips switchState and reuses
            // the current result fragment.
            if (searchInput != null) {
                //超过间隔时重新搜索一次
                if (PlayRecordCache.isExpired(5)
                        && NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                    String keyword = searchInput.getText().toString();
                    if (TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(hintText)) {
                        search(hintText, SEARCH_FROM.DEFAULT);
                    } else {
                        search(keyword, SEARCH_FROM.DEFAULT);
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        loggedIn = AccountHelper.isLoggedIn();
    }
}
