/*
 * Draws a rounded, colored badge with an icon and the link title in place of the text it covers,
 * and shows a pressed look on touch. The constructor fixes every size from dimension resources and
 * measures the title once, so getSize can return a fixed width. draw lays out the background, icon
 * and title inside that width. The background is a state list whose state onPress, onRelease and
 * onCancel switch when SpanMovementMethod calls them.
 */
package com.renvozo.meipaimv.util.span;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.bean.URLSpanBean;
import com.renvozo.meipaimv.framework.R;

public class IconTitleSpan extends ReplacementSpan implements SpanTouchListener {

    private Drawable backgroundDrawable;
    private Drawable iconDrawable;
    private URLSpanBean urlBean;

    private final int leftMargin;
    private final int rightMargin;
    private final int iconMarginLeft;
    private final int titleMarginLeft;
    private final String title;
    private final int totalWidth;
    private final int contentWidth;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IconTitleSpan(Drawable drawable, URLSpanBean urlBean) {
        Resources resources = BaseApplication.getApplication().getResources();
        this.iconDrawable = drawable;
        int iconWidth = resources.getDimensionPixelSize(R.dimen.timeline_small_card_icon_width);
        int iconHeight = resources.getDimensionPixelSize(R.dimen.timeline_small_card_icon_height);
        // The passed drawable's own bounds are overwritten with the card icon size, with negative
        // dimensions clamped to 0. UrlSpanUtils passes one shared icon, so each new span sets its
        // bounds again.
        iconDrawable.setBounds(0, 0, iconWidth > 0 ? iconWidth : 0, iconHeight > 0 ? iconHeight : 0);
        this.urlBean = urlBean;
        backgroundDrawable = createBackground(urlBean);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(DisplayUtils.dpToPx(10f));
        textPaint.setColor(resources.getColor(R.color.white80_white_text));

        leftMargin = resources.getDimensionPixelSize(R.dimen.timeline_small_card_bolder_margin_left);
        rightMargin = resources.getDimensionPixelSize(R.dimen.timeline_small_card_bolder_margin_right);
        iconMarginLeft = resources.getDimensionPixelSize(R.dimen.timeline_small_card_icon_margin_left);
        // Unlike the other margins this uses the offset variant, which truncates instead of
        // rounding.
        titleMarginLeft = resources.getDimensionPixelOffset(R.dimen.timeline_small_card_title_margin_left);
        title = urlBean.getTitle();
        // The icon's left margin is reused as trailing padding after the title. Example: margin 4,
        // icon 12, title gap 3 and a 40 px title give 63, and outer margins of 2 and 5 make a
        // total of 70.
        contentWidth = iconMarginLeft + iconWidth + titleMarginLeft + ((int) textPaint.measureText(title, 0, title.length()) + iconMarginLeft);
        totalWidth = leftMargin + contentWidth + rightMargin;
    }

    protected final static int[] PRESSED_STATE = new int[]{
            android.R.attr.state_pressed
    };
    /**
     * The empty state set matches any state.
     */
    protected final static int[] NORMAL_STATE = new int[0];

    private void updateState(View view, int[] state) {
        // Compared by reference. Only the two constant arrays are passed, and the drawable keeps
        // the array it was given, so repeating the same state skips the redraw.
        if (backgroundDrawable.getState() != state) {
            backgroundDrawable.setState(state);
            view.postInvalidate();
        }
    }

    protected Drawable createBackground(URLSpanBean urlSpanBean) {
        // All four corners get the same 3 dp radius on both axes.
        float radius = DisplayUtils.dpToPx(3);
        float[] radii = new float[]{
                radius, radius, radius, radius,
                radius, radius, radius, radius};
        RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);

        ShapeDrawable normalShape = new ShapeDrawable(roundRectShape);
        String strColor = urlSpanBean.getColor();
        int normalColor = BaseApplication.getApplication().getResources().getColor(R.color.colora8542ea);
        if (!TextUtils.isEmpty(strColor)) {
            // A non-empty color string from the bean overrides the resource color; a string
            // Color.parseColor cannot read throws IllegalArgumentException here.
            normalColor = Color.parseColor(strColor);
        }
        normalShape.getPaint().setColor(normalColor);

        final ShapeDrawable pressedShape = new ShapeDrawable(roundRectShape);
        pressedShape.getPaint().setColor(normalColor);
        // The pressed shape uses the same color at alpha 179 of 255, about 70 % opaque.
        pressedShape.getPaint().setAlpha(179);

        StateListDrawable stateListDrawable = new StateListDrawable();
        // Pressed is added before the empty set because a StateListDrawable uses the first
        // matching entry, and the empty set would match a pressed state too.
        stateListDrawable.addState(PRESSED_STATE, pressedShape);
        stateListDrawable.addState(NORMAL_STATE, normalShape);
        stateListDrawable.setState(NORMAL_STATE);

        return stateListDrawable;
    }

    public URLSpanBean getUrlBean() {
        return urlBean;
    }

    @Override
    public boolean onPress(TextView tv) {
        updateState(tv, PRESSED_STATE);
        // Returns false, so SpanMovementMethod reports the event as not handled.
        return false;
    }

    @Override
    public boolean onRelease(TextView tv) {
        updateState(tv, NORMAL_STATE);
        return false;
    }

    @Override
    public void onCancel(TextView tv) {
        updateState(tv, NORMAL_STATE);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int baselineY, int bottom, Paint paint) {

        int backgroundHeight = DisplayUtils.dpToPx(15);
        Rect iconRect = iconDrawable.getBounds();
        int iconWidth = iconRect.width();
        int iconHeight = iconRect.height();

        canvas.save();
        // The badge starts after the left margin and at the line's ascent above the baseline, so
        // its top lines up with the top of the surrounding text.
        canvas.translate(leftMargin + x, baselineY + paint.getFontMetricsInt().ascent);

        Drawable backgroundDrawable = this.backgroundDrawable;
        // Only contentWidth is filled, so the outer margins counted in getSize stay blank.
        backgroundDrawable.setBounds(0, 0, contentWidth, backgroundHeight);
        backgroundDrawable.draw(canvas);

        canvas.save();
        // Centers the icon in the 15 dp background, rounding up: a 45 px background and a 36 px
        // icon give a top of 5.
        int iconTop = (int) Math.ceil((backgroundHeight - iconHeight) / 2f);
        canvas.translate(iconMarginLeft, iconTop);
        iconDrawable.draw(canvas);
        canvas.restore();

        float strX = iconMarginLeft + iconWidth + titleMarginLeft;
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Example with top -12, ascent -10 and bottom 3: baseLine is 14, and in a 45 px background
        // strY is 45 - 15.5 - 3 = 26.5.
        float baseLine = fontMetrics.bottom - (fontMetrics.top + fontMetrics.ascent) / 2f;
        float strY = backgroundHeight - (backgroundHeight - baseLine) / 2 - fontMetrics.bottom;

        canvas.drawText(title, strX, strY, textPaint);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The line metrics use the bottom bound of a newly built background, not the 15 dp drawn
        // height; descent and bottom are set to 0.
        Drawable drawable = createBackground(urlBean);
        Rect rect = drawable.getBounds();
        if (fm != null) {
            fm.ascent = -rect.bottom;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        // The width includes both outer margins, which space the badge from the neighbouring text.
        return totalWidth;
    }
}
