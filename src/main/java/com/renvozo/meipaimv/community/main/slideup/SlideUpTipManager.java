package com.renvozo.meipaimv.community.main.slideup;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvozo.meipaimv.community.R;

/**
 * Shows once, over the main page's content, the tip that sliding up brings the next media. The
 * tip goes on a touch or after a few seconds.
 */
public class SlideUpTipManager {
    private static final String PREFS = "slide_up_tip";
    private static final String KEY_SHOWN = "shown";
    private static final long SHOW_MILLIS = 3000L;

    private final FragmentActivity activity;
    private final View contentView;
    private TextView tipView;

    public SlideUpTipManager(FragmentActivity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;
    }

    public static boolean isTipShown(Context context) {
        return context != null && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_SHOWN, false);
    }

    public void showIfNeeded() {
        if (tipView != null || isTipShown(activity) || !(contentView instanceof ViewGroup)) {
            return;
        }
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_SHOWN, true).apply();
        tipView = new TextView(activity);
        tipView.setText(R.string.media_detail_slide_up_tip_default);
        tipView.setTextColor(activity.getResources().getColor(android.R.color.white));
        tipView.setBackgroundColor(0x99000000);
        tipView.setGravity(Gravity.CENTER);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        tipView.setPadding(padding, padding, padding, padding);
        tipView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        ViewGroup.LayoutParams params;
        if (contentView instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ((ViewGroup) contentView).addView(tipView, params);
        tipView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, SHOW_MILLIS);
    }

    private void dismiss() {
        if (tipView != null && tipView.getParent() instanceof ViewGroup) {
            ((ViewGroup) tipView.getParent()).removeView(tipView);
        }
    }
}
