/*
 * Builder collects the activity, picture, button text, scheme and tag, and build copies them into
 * the config's final fields. Listeners and the customizer are then set on the config. show creates
 * a new BaseImageDialog from the three strings, wraps the listeners, lets the customizer adjust
 * the dialog, and shows it through the activity's support FragmentManager under the tag. Each call
 * to show makes a fresh dialog.
 */
package com.renvozo.meipaimv.dialog;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Describes an image dialog (picture, button text, scheme opened on tap) and shows it as a
 * {@link BaseImageDialog} under the given fragment tag. Listeners set here are handed to the
 * dialog when it is shown.
 */
public class ImageDialogConfig {

    public interface GoClickListener {
        void onGoClick(View view);
    }

    public interface CloseClickListener {
        void onCloseClick(View view);
    }

    /**
     * Gets the dialog after it is created and before it shows.
     */
    public interface DialogCustomizer {
        void customize(BaseImageDialog dialog);
    }

    private final FragmentActivity activity;
    private final String pic;
    private final String btn;
    private final String scheme;
    private final String tag;
    private GoClickListener goListener;
    private CloseClickListener closeListener;
    private DialogInterface.OnShowListener showListener;
    private DialogCustomizer customizer;

    private ImageDialogConfig(Builder builder) {
        this.activity = builder.activity;
        this.pic = builder.pic;
        this.btn = builder.btn;
        this.scheme = builder.scheme;
        this.tag = builder.tag;
    }

    public void setGoListener(GoClickListener listener) {
        this.goListener = listener;
    }

    public void setCloseListener(CloseClickListener listener) {
        this.closeListener = listener;
    }

    public void setShowListener(DialogInterface.OnShowListener listener) {
        this.showListener = listener;
    }

    public void setCustomizer(DialogCustomizer customizer) {
        this.customizer = customizer;
    }

    public void show() {
        BaseImageDialog dialog = BaseImageDialog.newInstance(pic, btn, scheme);
        // The listeners are copied into locals when show runs, so replacing them on the config
        // afterwards does not reach a dialog already shown.
        final GoClickListener go = goListener;
        final CloseClickListener close = closeListener;
        // The dialog always gets non-null click listeners. Each wrapper turns a
        // View.OnClickListener call into the config's own interface and does nothing when none was
        // set.
        dialog.setGoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (go != null) {
                    go.onGoClick(v);
                }
            }
        });
        dialog.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (close != null) {
                    close.onCloseClick(v);
                }
            }
        });
        // Passed on as it is, and may be null.
        dialog.setShowListener(showListener);
        // Runs after the listeners are set, so a customizer can replace them, and before show, so
        // its changes apply from the first display.
        if (customizer != null) {
            customizer.customize(dialog);
        }
        dialog.show(activity.getSupportFragmentManager(), tag);
    }

    public static class Builder {
        private final FragmentActivity activity;
        private String pic;
        private String btn;
        private String scheme;
        private String tag;

        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder setPic(String pic) {
            this.pic = pic;
            return this;
        }

        public Builder setBtn(String btn) {
            this.btn = btn;
            return this;
        }

        public Builder setScheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Each build makes a separate config, and listeners are not part of the builder.
         */
        public ImageDialogConfig build() {
            return new ImageDialogConfig(this);
        }
    }
}
