/*
 * A full-screen, frameless dialog fragment that shows an alert's text in the same layout as the
 * toast, used by AlertManager when neither the overlay nor a system toast is chosen.
 * createInstance stores the AlertBean in the arguments and onViewCreated reads it back into the
 * text view. onStart stretches the window to fill the screen, and a tap on the root view dismisses
 * it, as does AlertManager's timer after the alert's duration.
 */
package com.renvozo.meipaimv.apialert;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.dialog.CommonDialog;
import com.renvozo.meipaimv.framework.R;

/**
 * Description  无法显示toast时 使用dialog代替背景透明界面
 */
public class TopToastDialog extends CommonDialog implements View.OnClickListener {

    public static TopToastDialog createInstance(AlertBean alertBean) {
        TopToastDialog toastDialog = new TopToastDialog();
        Bundle args = new Bundle();
        // Kept in the arguments rather than a field, so a fragment recreated by the framework
        // shows the same content.
        args.putSerializable(ARG_ALERTBEAN, alertBean);
        toastDialog.setArguments(args);
        return toastDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.top_toast_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.api_alert_toast, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View root = view.findViewById(R.id.root);
        // After onStart the root fills the whole window, so a tap anywhere closes the dialog
        // early.
        root.setOnClickListener(this);
        TextView toastTextView = (TextView) view.findViewById(R.id.toastTextView);
        setContentText(toastTextView);
    }

    private static final String ARG_ALERTBEAN = "ARG_ALERTBEAN";
    private void setContentText(TextView toastTextView) {
        // A missing bean or null content leaves the layout's own text in place.
        AlertBean alertBean = (AlertBean)getArguments().getSerializable(ARG_ALERTBEAN);
        if (alertBean != null) {
            String content = alertBean.content;
            if (content != null) {
                toastTextView.setText(content);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sized in onStart because the dialog's window exists only once the dialog has been
        // created; MATCH_PARENT in both directions makes it full screen.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(layoutParams);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeated taps, so dismissal is not requested twice.
        if (UiHelper.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (R.id.root == id) {
            // Allows dismissal even after the activity has saved its state, where a plain dismiss
            // would throw.
            dismissAllowingStateLoss();
        }
    }
}
