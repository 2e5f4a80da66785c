/*
 * Builds custom toasts by inflating a layout that holds a TextView with id toastTextView, styling
 * it from a ToastConfig or from a message and icon, and showing it through one shared Toast
 * reference. Each show method cancels the toast still held in currentToast before creating a new
 * one, so a new toast replaces an earlier one instead of queuing behind it. Views and toasts are
 * built with the application context from BaseApplication; the two config-driven methods only
 * check their Context argument for null.
 */
package com.renvozo.meipaimv.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.framework.R;

public abstract class ToastUtils {

    /**
     * Holds the most recently shown toast, whichever method created it, so that the next call can
     * cancel it.
     */
    private static Toast currentToast = null;

    public static void showNetworkError(Context context) {
        // Ignores the context and delegates to UiHelper with the network-error string resource.
        UiHelper.showToastById(R.string.error_network);
    }

    public static void showToastWithResId(Context context, int resId, ToastConfig config) {
        // Does nothing unless both config and context are non-null.
        if (config != null && context != null) {
            // A layoutRes of zero or less, including the default of -1, falls back to
            // toast_simple_textview; a custom layout must still contain a TextView with id
            // toastTextView.
            View view =
                    View.inflate(BaseApplication.getApplication(),
                            config.layoutRes > 0 ? config.layoutRes : R.layout.toast_simple_textview, null);
            if (config.background != null) {
                view.setBackgroundDrawable(config.background);
            }

            final TextView txtMsg = (TextView) view.findViewById(R.id.toastTextView);
            // config.text takes priority over resId, and resId is used only when it is positive;
            // with neither, the text from the layout stays.
            if (config.text != null) {
                txtMsg.setText(config.text);
            } else if (resId > 0) {
                txtMsg.setText(BaseApplication.getApplication().getResources().getString(resId));
            }

            if (config.textSize != null) {
                txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.textSize);
            }

            // The cast requires the TextView's parent in the layout to be a LinearLayout,
            // otherwise it throws ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtMsg.getLayoutParams();
            // An overall margin overrides all four per-side values. Without it, each side changes
            // only when set and otherwise keeps the layout's value. The values go straight into
            // the layout params, so they are in pixels.
            if (config.margin != null) {
                params.setMargins(config.margin, config.margin, config.margin, config.margin);
            } else {
                if (config.leftMargin != null) {
                    params.leftMargin = config.leftMargin;
                }

                if (config.topMargin != null) {
                    params.topMargin = config.topMargin;
                }

                if (config.rightMargin != null) {
                    params.rightMargin = config.rightMargin;
                }

                if (config.bottomMargin != null) {
                    params.bottomMargin = config.bottomMargin;
                }
            }

            // hideIcon clears any drawable and padding and ignores icon and
            // compoundDrawablePadding. Otherwise the icon is placed above the text, and a null
            // icon also clears the drawables.
            if (config.hideIcon) {
                txtMsg.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                txtMsg.setCompoundDrawablePadding(0);
            } else {
                if (config.icon != null) {
                    txtMsg.setCompoundDrawablesWithIntrinsicBounds(null, config.icon, null, null);
                } else {
                    txtMsg.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

                if (config.compoundDrawablePadding != null) {
                    txtMsg.setCompoundDrawablePadding(config.compoundDrawablePadding);
                }
            }

            // Cancelling before replacing lets the new toast supersede the one on screen rather
            // than wait for it to finish.
            if (currentToast != null) {
                currentToast.cancel();
                currentToast = null;
            }

            currentToast = new Toast(BaseApplication.getApplication());
            currentToast.setView(view);
            currentToast.setDuration(config.duration);
            // A gravity of 0 or less, including the default of 0, falls back to centring with no
            // offset.
            if (config.gravity > 0) {
                currentToast.setGravity(config.gravity, 0, 0);
            } else {
                currentToast.setGravity(Gravity.CENTER, 0, 0);
            }

            currentToast.show();
        }
    }

    /**
     * Follows the same steps as showToastWithResId, except the text comes only from config.text;
     * when that is null, the layout's own text is shown.
     */
    public static void showToast(Context context, ToastConfig config) {
        if (config != null && context != null) {
            View view =
                    View.inflate(BaseApplication.getApplication(),
                            config.layoutRes > 0 ? config.layoutRes : R.layout.toast_simple_textview, null);
            if (config.background != null) {
                view.setBackgroundDrawable(config.background);
            }

            final TextView txtMsg = (TextView) view.findViewById(R.id.toastTextView);
            if (config.text != null) {
                txtMsg.setText(config.text);
            }

            if (config.textSize != null) {
                txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.textSize);
            }

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtMsg.getLayoutParams();
            if (config.margin != null) {
                params.setMargins(config.margin, config.margin, config.margin, config.margin);
            } else {
                if (config.leftMargin != null) {
                    params.leftMargin = config.leftMargin;
                }

                if (config.topMargin != null) {
                    params.topMargin = config.topMargin;
                }

                if (config.rightMargin != null) {
                    params.rightMargin = config.rightMargin;
                }

                if (config.bottomMargin != null) {
                    params.bottomMargin = config.bottomMargin;
                }
            }

            if (config.hideIcon) {
                txtMsg.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                txtMsg.setCompoundDrawablePadding(0);
            } else {
                if (config.icon != null) {
                    txtMsg.setCompoundDrawablesWithIntrinsicBounds(null, config.icon, null, null);
                } else {
                    txtMsg.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

                if (config.compoundDrawablePadding != null) {
                    txtMsg.setCompoundDrawablePadding(config.compoundDrawablePadding);
                }
            }

            if (currentToast != null) {
                currentToast.cancel();
                currentToast = null;
            }

            currentToast = new Toast(BaseApplication.getApplication());
            currentToast.setView(view);
            currentToast.setDuration(config.duration);
            if (config.gravity > 0) {
                currentToast.setGravity(config.gravity, 0, 0);
            } else {
                currentToast.setGravity(Gravity.CENTER, 0, 0);
            }

            currentToast.show();
        }
    }

    /**
     * Shows a short, centred toast in the default layout. The context is not used.
     */
    public static void showToastWithIcon(final Context context, final String message, @DrawableRes final Integer icon) {

        // A null message returns without showing anything and without cancelling the current
        // toast.
        if (message == null) {
            return;
        }

        View view = View.inflate(BaseApplication.getApplication(), R.layout.toast_simple_textview, null);
        final TextView txtMsg = (TextView) view.findViewById(R.id.toastTextView);
        txtMsg.setText(message);
        if (icon != null) {
            // Loads the drawable from the application resources and places it above the text; a
            // null icon clears the compound drawables instead.
            Drawable drawable = BaseApplication.getApplication().getResources().getDrawable(icon);
            txtMsg.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        } else {
            txtMsg.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }

        currentToast = new Toast(BaseApplication.getApplication());
        currentToast.setView(view);
        currentToast.setDuration(Toast.LENGTH_SHORT);
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        currentToast.show();
    }

    /**
     * Settings for the config-driven show methods. A null boxed field means unset and leaves the
     * layout's value. The primitive fields have defaults: duration is LENGTH_SHORT, a gravity of 0
     * means centre, the icon is shown, and a layoutRes of -1 means the built-in layout.
     */
    public static final class ToastConfig {

        /**
         * 要显示的文本，如果文本为空，则显示资源文件
         */
        public String text;
        /**
         * 周边样式（边框和背景），如果布局里面自定义了样式，则不需要处理;
         */
        public Drawable background;
        /**
         * 显示的icon
         */
        public Drawable icon;
        /**
         * 等同于{@code Toast.LENGTH_SHORT}和{@code Toast.LENGTH_LONG}
         */
        public int duration = Toast.LENGTH_SHORT;
        /**
         * 等同于left、top、right、bottom 4个的宽度margin
         */
        public Integer margin;
        /**
         * 左边的margin值
         */
        public Integer leftMargin;
        /**
         * 右边的margin值
         */
        public Integer rightMargin;
        /**
         * 底部的margin值
         */
        public Integer bottomMargin;
        /**
         * 顶部的margin值
         */
        public Integer topMargin;
        /**
         * 字号大小单位为DIP
         */
        public Float textSize;
        /**
         * 显示在文本的icon间距
         */
        public Integer compoundDrawablePadding;
        /**
         * 显示的位置
         */
        public int gravity;
        /**
         * 是否隐藏icon
         */
        public boolean hideIcon = false;
        /**
         * 使用布局资源，默认使用{@code R.layout.toast_simple_textview}
         */
        public int layoutRes = -1;
    }
}
