/*
 * A dialog fragment that shows a remotely loaded image above a text button, driven by three
 * strings (text, image, scheme) kept in its arguments Bundle. The setters for customizer,
 * close-icon position and image clickability must be called before onCreateDialog, the only place
 * those fields are read. onCreateDialog inflates the layout, lets the customizer adjust the views,
 * loads the image and text, and routes every click to onClick. Close icons call closeListener and
 * dismiss; the button, or the image if enabled, calls goListener and then openScheme, which
 * launches the scheme and dismisses. onStart stretches the window to full size with no dimming.
 */
package com.renvozo.meipaimv.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.scheme.SchemeIntents;
import com.renvozo.meipaimv.util.StoragePaths;
import com.renvozo.meipaimv.widget.RoundedCornerTransformation;

public class BaseImageDialog extends CommonDialog implements DialogInterface.OnShowListener, View.OnClickListener {

    private DialogInterface.OnShowListener showListener;
    private View.OnClickListener goListener;
    private View.OnClickListener closeListener;
    private DialogViewCustomizer customizer;
    /**
     * False by default, so the bottom close icon is shown and the top-right one is hidden.
     */
    private boolean rightTopClose = false;
    /**
     * False by default, so taps on the image do nothing.
     */
    private boolean contentClickable;

    /**
     * The keys "text", "image" and "scheme" must match those read in loadContent and openScheme;
     * null values are allowed and handled there.
     */
    public static BaseImageDialog newInstance(String imageUrl, String content, String scheme) {
        BaseImageDialog dialog = new BaseImageDialog();
        Bundle args = new Bundle();
        args.putString("text", content);
        args.putString("image", imageUrl);
        args.putString("scheme", scheme);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * If the activity is gone or finishing, nothing happens. An http or https scheme is first
     * wrapped by StoragePaths.buildWebViewScheme, while other schemes are passed as they are. An
     * empty or null scheme leaves the dialog open.
     */
    private void openScheme() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String scheme = getArguments().getString("scheme");
        if (!TextUtils.isEmpty(scheme)) {
            if (URLUtil.isNetworkUrl(scheme)) {
                scheme = StoragePaths.buildWebViewScheme(scheme);
            }
            Intent intent = SchemeIntents.createViewIntentFromString(scheme);
            activity.startActivity(intent);
            // Dismissing with state loss allowed avoids an exception if the activity has already
            // saved its state after starting the new screen.
            dismissAllowingStateLoss();
        }

    }

    /**
     * Called once in onCreateDialog, before the text and image are loaded and before click
     * listeners are bound.
     */
    public interface DialogViewCustomizer {
        void customize(TextView bt, ImageView image);
    }


    /**
     * Exactly one of the two close icons is visible, and only that one gets a click listener.
     */
    private void bindClickListeners(View parent, TextView bt) {
        ImageView close1 = parent.findViewById(R.id.iv_image_dialog_close);
        ImageView close2 = parent.findViewById(R.id.iv_image_dialog_close_right_top);

        if (rightTopClose) {
            close1.setVisibility(View.GONE);
            close2.setVisibility(View.VISIBLE);
            parent.findViewById(R.id.iv_image_dialog_close_right_top).setOnClickListener(this);
        } else {
            close1.setVisibility(View.VISIBLE);
            close2.setVisibility(View.GONE);
            parent.findViewById(R.id.iv_image_dialog_close).setOnClickListener(this);
        }

        if (contentClickable) {
            parent.findViewById(R.id.iv_image_dialog_content).setOnClickListener(this);
        }
        // This replaces any click listener the customizer set on the button, because binding runs
        // after customize.
        bt.setOnClickListener(this);
    }

    private void loadContent(ImageView im, TextView bt) {

        Bundle arguments = getArguments();

        String imageUrl = arguments.getString("image");
        String content = arguments.getString("text");

        // Glide is bound to the application context, so the load is not tied to this fragment's
        // lifecycle. The 14, 290 and 316 dp values are converted to pixels for the rounded-corner
        // transformation.
        Glide.with(im.getContext().getApplicationContext())
                .load(imageUrl)
                .apply(RequestOptions.formatOf(DecodeFormat.PREFER_ARGB_8888)
                        .transform(new RoundedCornerTransformation(im.getContext().getApplicationContext(), DisplayUtils.dpToPx(14.0F), DisplayUtils.dpToPx(290.0F), DisplayUtils.dpToPx(316.0F), true)))
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {

                        im.setImageDrawable(drawable);
                        // An animated GIF only plays after start is called on it.
                        if (drawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                            ((com.bumptech.glide.load.resource.gif.GifDrawable) drawable).start();
                        }

                    }
                });

        // With null text, the button keeps whatever text the layout or customizer set.
        if (content != null) {
            bt.setText(content);
        }
    }


    public void setShowListener(DialogInterface.OnShowListener listener) {
        showListener = listener;
    }

    public void setCloseListener(View.OnClickListener listener) {
        this.closeListener = listener;
    }

    public void setCustomizer(DialogViewCustomizer dialogViewCustomizer) {
        this.customizer = dialogViewCustomizer;
    }

    public void setRightTopClose(boolean rightTopClose) {
        this.rightTopClose = rightTopClose;
    }

    public void setGoListener(View.OnClickListener goListener) {
        this.goListener = goListener;
    }

    public void setContentClickable(boolean contentClickable) {
        this.contentClickable = contentClickable;
    }

    @Override
    public void onClick(View v) {

        // Rapid repeated taps are dropped, so a second tap cannot trigger a listener or a scheme
        // launch twice.
        if (UiHelper.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        //close button click event
        if (id == R.id.iv_image_dialog_close || id == R.id.iv_image_dialog_close_right_top) {

            if (closeListener != null) {
                closeListener.onClick(v);
            }
            // closeListener runs before the dialog is dismissed.
            dismissAllowingStateLoss();
        } else if (id == R.id.tv_image_dialog_go || id == R.id.iv_image_dialog_content) {
            if (goListener != null) {
                goListener.onClick(v);
            }

            // goListener always runs first. If the scheme is empty, the dialog stays open.
            openScheme();
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), R.style.dialog);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.common_image_dialog, null);

        ImageView content = root.findViewById(R.id.iv_image_dialog_content);
        TextView go = root.findViewById(R.id.tv_image_dialog_go);

        if (customizer != null) {
            customizer.customize(go, content);
        }

        loadContent(content, go);

        dialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Touching outside the dialog does not close it, but the back key can still cancel it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        // Key events go to the key handler this class inherits.
        dialog.setOnKeyListener(this);
        dialog.setOnShowListener(this);

        // Binding runs last, so its visibility settings and listeners override anything the
        // customizer set on these views.
        bindClickListeners(root, go);

        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The optional listener is forwarded the dialog when its window is shown.
        if (showListener != null) {
            showListener.onShow(dialog);
        }
    }

    @Override
    public void onStart() {

        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // onStart reapplies these attributes on every start, so the window fills the
                // screen and dimAmount 0 turns off the dim behind it.
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.dimAmount = 0f;
                window.setAttributes(layoutParams);
            }
        }
    }
}
