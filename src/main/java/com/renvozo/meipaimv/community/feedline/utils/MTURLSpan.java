/*
 * Turns plain text into tappable links: Linkify marks "@name" mentions with a custom mention URL
 * scheme, and every URLSpan in the text is swapped for an MTURLSpan carrying a color and optional
 * statistics. A URLSpan that a UrlClickableSpan starts or ends inside is removed without
 * replacement. setTextWithMentions drives the whole path for a TextView and posts the text to the
 * view when called off the main thread. On click, only mention links do anything: the screen name
 * is taken from the URL and the user's homepage is opened.
 */
package com.renvozo.meipaimv.community.feedline.utils;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.renvozo.meipaimv.community.feedline.listener.TextLinkTouchListener;
import com.renvozo.meipaimv.community.feedline.tag.TagKeys;
import com.renvozo.meipaimv.community.homepage.HomepageLaunchParams;
import com.renvozo.meipaimv.community.homepage.HomepageLauncher;
import com.renvozo.meipaimv.util.span.UrlClickableSpan;

import java.io.Serializable;
import java.util.regex.Pattern;

@SuppressLint("ParcelCreator")
public class MTURLSpan extends URLSpan {
    private static final Pattern hashtagPattern = Pattern.compile("(#[^#]+#)");
    /**
     * Matches "@" followed by characters other than whitespace, the ideographic space, full- or
     * half-width colons, "@" or "#".
     */
    private static final Pattern mentionPattern = Pattern.compile("@[^\\s　：:@#]+");
    private final String url;
    private String color = null;
    /**
     * A single touch listener instance is shared by every TextView this class configures.
     */
    private static final View.OnTouchListener touchListener = new TextLinkTouchListener();

    /**
     * Optional. When set, its enterFrom value is passed to the homepage launch.
     */
    private Statistics statistics;

    /**
     * A null color makes updateDrawState fall back to the default link color.
     */
    public MTURLSpan(String url, String color, String limitKey) {
        super(url);
        this.url = url;
        this.color = color;
    }

    public static SpannableStringBuilder addMentionSpans(SpannableStringBuilder content, Statistics statistics,
                                                         String color, String limitKey) {
        if (content == null) {
            return null;
        }
        Linkify.addLinks(content, mentionPattern, "com.renvozo.meipai.mention://");
        return identity(replaceUrlSpans(content, color, limitKey, statistics));
    }

    public static SpannableStringBuilder replaceUrlSpans(SpannableStringBuilder content,
                                                         String color, String limitKey, Statistics statistics) {
        // Every URLSpan is collected, whether from the mention pass or already on the text.
        URLSpan[] spans = content.getSpans(0, content.length(), URLSpan.class);
        if (spans != null && spans.length != 0) {
            MTURLSpan mtUrlSpan;
            URLSpan urlSpan;
            UrlClickableSpan[] clickableSpans = content.getSpans(0,
                    content.length(), UrlClickableSpan.class);
            for (URLSpan span : spans) {
                mtUrlSpan = new MTURLSpan(span.getURL(), color, limitKey);
                mtUrlSpan.setStatistics(statistics);
                urlSpan = span;
                int start = content.getSpanStart(urlSpan);
                int end = content.getSpanEnd(urlSpan);
                boolean drop = false;
                for (UrlClickableSpan clickableSpan : clickableSpans) {
                    int clickableSpanStart = content.getSpanStart(clickableSpan);
                    int clickableSpanEnd = content.getSpanEnd(clickableSpan);
                    // Only strict containment counts. A clickable span that starts or ends exactly
                    // on this span's boundary does not cause a drop.
                    if ((clickableSpanStart > start && clickableSpanStart < end)
                            || (clickableSpanEnd > start && clickableSpanEnd < end)) {
                        drop = true;
                        break;
                    }
                }
                // The original span is always removed, so a dropped link is left with no link span
                // at all.
                content.removeSpan(urlSpan);
                if (!drop) {
                    // The replacement covers exactly the original range.
                    content.setSpan(mtUrlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return content;
    }

    /**
     * 直接返回传入的SpannableStringBuilder
     */
    private static SpannableStringBuilder identity(SpannableStringBuilder builder) {
        return builder;
    }

    /**
     * 直接返回传入的字符串
     */
    public static String identity(String string) {
        return string;
    }

    private void onMentionClick(View view) {
        String rawUrl = getURL();
        // Only URLs that start with the mention prefix are handled. Anything else is ignored.
        if (rawUrl.indexOf("com.renvozo.meipai.mention://") != 0) {
            return;
        }
        // 跳过链接前缀后的"@"
        String screenName = getURL().substring("com.renvozo.meipai.mention://".length() + 1);
        HomepageLaunchParams.HomepageLaunchParamsBuilder builder =
                new HomepageLaunchParams.HomepageLaunchParamsBuilder(screenName);
        if (statistics != null) {
            builder.statisticsFrom(statistics.enterFrom);
        }
        HomepageLauncher.launch(view.getContext(), builder.build());
    }

    public static void setTextWithMentions(TextView tv, @Nullable View detail) {
        // The default flags include EMAIL_ADDRESSES, which is the bit that turns on mention
        // linking below.
        setTextWithMentions(tv, detail, null, null, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
    }

    public static void setTextWithMentions(TextView tv, View detail, String color, String limitKey, int linkFlags) {
        setTextWithMentions(tv, detail, color, limitKey, linkFlags, null);
    }

    public static void setTextWithMentions(final TextView tv, @Nullable View detail, String color, String limitKey, int linkFlags, Statistics statistics) {
        if (tv == null) {
            return;
        }
        if (detail != null) {
            // The detail view is stored on the TextView under a tag key.
            tv.setTag(TagKeys.mediaDescKey, detail);
        }

        SpannableStringBuilder content = SpannableStringBuilder.valueOf(tv.getText());
        // Mention links are added only when the EMAIL_ADDRESSES bit is set. The other flag bits
        // are not read here.
        if ((linkFlags & Linkify.EMAIL_ADDRESSES) > 0) {
            Linkify.addLinks(content, mentionPattern, "com.renvozo.meipai.mention://");
        }

        SpannableStringBuilder spannableStringBuilder = content;

        final SpannableStringBuilder newText = replaceUrlSpans(spannableStringBuilder, color, limitKey, statistics);
        if(newText != null) {
            final SpannableStringBuilder text;
            text = identity(newText);
            // Views may only be modified on the main thread, so off-thread callers have setText
            // posted to the view instead.
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                tv.post(new Runnable() {
                    @Override
                    public void run() {
                        tv.setText(text);
                    }
                });
            } else {
                tv.setText(text);
            }
            if (tv.getLinksClickable()) {
                tv.setOnTouchListener(touchListener);
                return;
            }
        }
        // The shared touch listener is installed on both paths, whether or not links are
        // clickable.
        tv.setOnTouchListener(touchListener);
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }

    public int describeContents() {
        return 0;
    }

    public int getSpanTypeId() {
        return super.getSpanTypeId();
    }

    public String getURL() {
        return url;
    }

    public void onClick(View widget) {
        // Only the mention scheme triggers an action. Clicks on any other URL do nothing.
        Uri uri = Uri.parse(getURL());
        if ("com.renvozo.meipai.mention".equals(uri.getScheme())) {
            onMentionClick(widget);
        }
    }

    public void updateDrawState(TextPaint ds) {
        // Because ClickableSpan's own updateDrawState is not called, link text is colored but not
        // underlined. A malformed color string makes Color.parseColor throw
        // IllegalArgumentException.
        if (TextUtils.isEmpty(color)) {
            ds.setColor(Color.parseColor("#5c75a7"));
        } else {
            ds.setColor(Color.parseColor(color));
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Only the URL is written, so color and statistics are not part of the parcel.
        dest.writeString(url);
    }


    /**
     * Serializable holder for the source value forwarded to the homepage launch builder.
     */
    public static class Statistics implements Serializable {
        final int enterFrom;

        public Statistics(int enterFrom) {
            this.enterFrom = enterFrom;
        }
    }
}
