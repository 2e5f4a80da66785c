/*
 * Builds its whole UI in code: a scroll view holding a vertical list with a centred title and one
 * checkbox row per log switch. Each row gets a LogToggleListener that reads and writes the
 * underlying setting, so the fragment keeps no state of its own. The only row shown maps to the
 * dialog flag in MediaDetailConfig.
 */
package com.renvozo.meipaimv.community.test;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailConfig;

public class TestOpenDebugLogFragment extends BaseFragment {

    public static TestOpenDebugLogFragment newInstance() {
        return new TestOpenDebugLogFragment();
    }

    /**
     * 10 dp converted to pixels once per instance, used on every side of the title and of each
     * row.
     */
    private final int padding = DisplayUtils.dip2px(10.0F);

    /**
     * Each further switch needs one more call like this in onCreateView.
     */
    private void addMediaDetailLogToggle(LinearLayout parent) {
        addToggleRow(parent,
                "详情页模块日志",
                new LogToggleListener() {
                    @Override
                    public void setLogEnabled(boolean enabled) {
                        MediaDetailConfig.setDialogEnabled(enabled);
                    }

                    @Override
                    public boolean isLogEnabled() {
                        return MediaDetailConfig.getDialogEnabled();
                    }
                });
    }

    /**
     * The checkbox starts from the stored value. By the time a click reaches the handler, the box
     * has already toggled itself. The handler then flips the stored value and sets the box from it
     * again. Example: stored false, click, setLogEnabled(true), box set to true. The box therefore
     * always ends on what the listener reports.
     */
    private void addToggleRow(LinearLayout parent,String log,final LogToggleListener listener) {
        final CheckBox checkBox = new CheckBox(getContext());
        checkBox.setChecked(listener.isLogEnabled());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.setLogEnabled(!listener.isLogEnabled());
                checkBox.setChecked(listener.isLogEnabled());
            }
        });
        checkBox.setText(log);
        checkBox.setPadding(padding, padding, padding, padding);
        parent.addView(checkBox, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentActivity context = getActivity();

        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout logView = new LinearLayout(context);
        logView.setOrientation(LinearLayout.VERTICAL);
        // The list wraps its content in height, so the scroll view can scroll once the rows
        // outgrow the screen.
        scrollView.addView(logView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView textView = new TextView(getContext());
        textView.setText("日志开关");
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setPadding(padding, padding, padding, padding);
        logView.addView(textView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        addMediaDetailLogToggle(logView);

        return scrollView;
    }

    /**
     * Pairs a setter and a getter for one switch; addToggleRow reads isLogEnabled right after
     * calling setLogEnabled to show the value just stored.
     */
    private interface LogToggleListener {
        void setLogEnabled(boolean enabled);
        boolean isLogEnabled();
    }
}
