/*
 * Hosts the search screen: on first creation it builds a SearchUnifyFragment from two intent
 * extras, and it passes activity results to SnsFramework and the back key to the share panel or to
 * finishing.
 */
package com.renvozo.meipaimv.community.search;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;

import com.renvozo.libmtsns.framwork.SnsFramework;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.share.BottomShareHelper;

/**
 * <p>
 * 通用搜索页面
 */
public class SearchUnifyActivity extends BaseActivity {
    public static String TAG = SearchUnifyActivity.class.getSimpleName();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SnsFramework.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.content_frame);
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            // The initialize word becomes the box hint, and the default word, when non-empty,
            // makes the fragment search right away.
            String initSearchWord = getIntent().getStringExtra("search_unity_initialize_word");
            String defaultSearchWord = getIntent().getStringExtra("SEARCH_UNITY_DEFAULTSEARCH_WORD");
            addFragment(SearchUnifyActivity.this, SearchUnifyFragment.newInstance(initSearchWord, defaultSearchWord),
                    SearchUnifyFragment.TAG, R.id.content_frame);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back closes an open bottom share panel first; only a press with no panel showing
        // dismisses the progress dialog and finishes. Back is always consumed, and other keys go
        // to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (BottomShareHelper.isBottomShareVisible(SearchUnifyActivity.this)) {
                BottomShareHelper.dismissBottomShare(SearchUnifyActivity.this);
            } else {
                dismissProgressDialog();
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
