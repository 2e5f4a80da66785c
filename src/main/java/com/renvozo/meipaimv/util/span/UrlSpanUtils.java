/*
 * Replaces each occurrence of a link's url string in text with its title, and marks it with a
 * clickable span and an IconTitleSpan badge. buildUrlSpans builds the text, and applyUrlSpans or
 * setUrlText set it on a view with matching line spacing. loadSpanIcons then fetches each badge's
 * icon with Glide and swaps in a new badge once it arrives. A shared default icon is created on
 * first use and serves as both the first badge icon and the loading placeholder.
 */
package com.renvozo.meipaimv.util.span;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.bean.URLSpanBean;
import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.util.ActivityUtils;

import java.util.List;

public class UrlSpanUtils {
    final static String TAG = UrlSpanUtils.class.getName();

    private static Drawable linkIcon;


    public static SpannableStringBuilder buildUrlSpans(Context context, CharSequence text, List<URLSpanBean> data) {

        // valueOf returns the same builder when the text already is one, so such input is changed
        // in place.
        SpannableStringBuilder spannableBuilder = SpannableStringBuilder.valueOf(text);
        if (!ActivityUtils.isContextValid(context)) return spannableBuilder;

        if (data != null && !data.isEmpty()) {
            if (linkIcon == null) {
                // Loaded once at its intrinsic size and reused by every later call.
                linkIcon = context.getResources().getDrawable(R.drawable.feedline_ic_link);
                linkIcon.setBounds(0, 0, linkIcon.getIntrinsicWidth(), linkIcon.getIntrinsicHeight());
            }

            for (URLSpanBean urlSpanBean : data) {
                // The trailing space keeps the title apart from the following text; the badge
                // covers the title only.
                String replaceTo = urlSpanBean.getTitle() + ' ';
                String url = urlSpanBean.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    int start = spannableBuilder.toString().indexOf(url);
                    while (start >= 0) {
                        spannableBuilder.replace(start, start + url.length(), replaceTo);
                        int iconStart;
                        int iconEnd;
                        int end = iconStart = start;
                        // Example: a 10-character url string at offset 4 with title "Link" becomes
                        // "Link " at 4 to 9. The clickable span covers 4 to 9 and the badge 4 to
                        // 8.
                        iconEnd = end + replaceTo.length();
                        spannableBuilder.setSpan(new UrlClickableSpan(urlSpanBean), iconStart, iconEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableBuilder.setSpan(new IconTitleSpan(linkIcon, urlSpanBean), iconStart, iconEnd - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // Searched again after the inserted title, so text within the title is
                        // not matched again.
                        start = spannableBuilder.toString().indexOf(url, iconEnd);
                    }
                }
            }

        } else {
            // With null or empty data, UrlClickableSpans already on the text are removed.
            UrlClickableSpan[] spans = spannableBuilder.getSpans(0, spannableBuilder.length(), UrlClickableSpan.class);
            if (spans != null && spans.length > 0) {
                for (UrlClickableSpan span : spans) {
                    spannableBuilder.removeSpan(span);
                }
            }
        }
        return spannableBuilder;
    }

    public static void applyUrlSpans(TextView textView, SpannableStringBuilder sp) {
        if (textView == null || sp == null) return;

        IconTitleSpan[] iconTitleSpans = sp.getSpans(0, sp.length(), IconTitleSpan.class);
        if (iconTitleSpans != null && iconTitleSpans.length != 0) {

            // The larger multiplier leaves room for the badges' height between lines.
            textView.setLineSpacing(0, 1.3f);
        } else {
            textView.setLineSpacing(0, 1f);
        }
        textView.setText(sp);
        // Icons are requested after setText, because the callback looks up each span in the text
        // the view holds.
        loadSpanIcons(textView, iconTitleSpans);

    }

    public static void setUrlText(TextView textView, List<URLSpanBean> data) {
        if (textView == null) return;
        CharSequence text = textView.getText();
        Context context = textView.getContext();
        // A null view, empty text or an invalid context leaves the view untouched.
        if (text == null || text.length() == 0 || !ActivityUtils.isContextValid(context)) return;

        if (data != null && !data.isEmpty()) {
            textView.setLineSpacing(0, 1.3f);
            // SpanMovementMethod is attached only when there are links; otherwise the view keeps
            // its current movement method.
            textView.setMovementMethod(SpanMovementMethod.getInstance());
        } else {
            textView.setLineSpacing(0, 1f);
        }


        // Built from the view's current text, so on text whose url strings were already replaced,
        // no occurrence is found.
        SpannableStringBuilder spannableBuilder = buildUrlSpans(context, textView.getText(), data);

        if (spannableBuilder != null) {

            IconTitleSpan[] iconTitleSpans = spannableBuilder.getSpans(0, spannableBuilder.length(), IconTitleSpan.class);

            textView.setText(spannableBuilder);
            loadSpanIcons(textView, iconTitleSpans);
        }
    }

    /**
     * Each span whose bean has a non-empty icon url gets one request. The request is tied to the
     * application context rather than to the view, caches the decoded result on disk, and shows
     * the default icon as placeholder.
     */
    public static void loadSpanIcons(@NonNull final TextView textView, IconTitleSpan[] iconTitleSpans) {
        if (iconTitleSpans == null) return;

        for (final IconTitleSpan titleSpan : iconTitleSpans) {
            final URLSpanBean urlBean = titleSpan.getUrlBean();
            if (urlBean == null) continue;
            String url = urlBean.getIcon();
            if (TextUtils.isEmpty(url)) continue;

            Glide.with(BaseApplication.getApplication())
                    .load(url)
                    .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE).placeholder(linkIcon))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                            // Works on the text present when the image arrives; if the span is no
                            // longer in it, its start is -1 and nothing changes.
                            SpannableStringBuilder spannableStringBuilder = SpannableStringBuilder.valueOf(textView.getText());
                            int start = spannableStringBuilder.getSpanStart(titleSpan);
                            int end = spannableStringBuilder.getSpanEnd(titleSpan);
                            if (start > -1 && end > -1) {
                                spannableStringBuilder.removeSpan(titleSpan);
                                // The new span applies the card icon size to the loaded drawable,
                                // and setting the text again redraws the badge.
                                spannableStringBuilder.setSpan(new IconTitleSpan(resource, urlBean), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textView.setText(spannableStringBuilder);
                            }
                        }
                    });
        }
    }
}
