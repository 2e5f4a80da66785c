/*
 * Custom view that draws a badge. Empty text draws a filled dot of pointRadius; any other text
 * draws a rounded pill with the text centred inside. XML attributes set the colors, sizes,
 * padding, border and initial text. The setters update the paints and call requestLayout when the
 * size can change, or invalidate when only a color changes. onMeasure sizes the view from the text
 * and fills badgeRect and fontMetrics, which onDraw then uses, and onSizeChanged applies a
 * vertical gradient when the two background colors differ.
 */
package com.renvozo.meipaimv.community.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.meipaimv.community.R;

public class BadgeView extends View {

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    //描边画笔
    protected Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint.FontMetrics fontMetrics;

    private RectF textBounds = new RectF();
    protected RectF badgeRect = new RectF();

    private float textSize;
    private int textColor;
    private int pointRadius;//点的半径

    private int backgroundColor;
    private int backgroundEndColor;

    protected int badgeNumber;//数量
    protected String badgeText;
    /**
     * When true, numbers above 99 are shown in full; when false they become 99+.
     */
    protected boolean exactMode;

    //描边的宽度
    private int borderWidth;
    private int borderColor;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BadgeView);
        textSize = array.getDimensionPixelSize(R.styleable.BadgeView_bv_textSize, dpToPx(10));
        textColor = array.getColor(R.styleable.BadgeView_bv_textColor, Color.WHITE);
        pointRadius = array.getDimensionPixelSize(R.styleable.BadgeView_bv_pointRadius, dpToPx(3));
        int padding = array.getDimensionPixelSize(R.styleable.BadgeView_bv_padding, dpToPx(1));
        backgroundColor = array.getColor(R.styleable.BadgeView_bv_backgroundColor, Color.RED);
        backgroundEndColor = array.getColor(R.styleable.BadgeView_bv_backgroundEndColor, backgroundColor);
        // The attribute is named bv_extraMode but it sets exactMode, which defaults to true.
        exactMode = array.getBoolean(R.styleable.BadgeView_bv_extraMode, true);
        setBadgeText(array.getString(R.styleable.BadgeView_bv_text));
        borderWidth = array.getDimensionPixelSize(R.styleable.BadgeView_bv_borderWidth, 0);
        borderColor = array.getColor(R.styleable.BadgeView_bv_borderColor, Color.WHITE);
        boolean textBold = array.getBoolean(R.styleable.BadgeView_bv_textBold, false);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        if (textBold) {
            textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        backgroundPaint.setColor(backgroundColor);

        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);

        setPadding(padding, padding, padding, padding);
        array.recycle();
    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel; 3 dp at density 1.5
     * gives 4.5 + 0.5 = 5.
     */
    public int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getBadgeBackgroundColor() {
        return backgroundColor;
    }

    public int getBadgeNumber() {
        return badgeNumber;
    }

    public int getBadgePointRadius() {
        return pointRadius;
    }

    public String getBadgeText() {
        return badgeText;
    }

    public int getBadgeTextColor() {
        return textColor;
    }

    public float getBadgeTextSize() {
        return textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the rect height, so the ends of the pill are semicircles.
        float radius = badgeRect.height() / 2F;
        float cx = canvas.getWidth() / 2F;
        if (TextUtils.isEmpty(badgeText)) {
            //点
            canvas.drawCircle(cx, cx, radius, backgroundPaint);
            if (borderWidth > 0) {
                // The border circle sits borderWidth inside the edge of the filled circle.
                canvas.drawCircle(cx, cx, radius - borderWidth, borderPaint);
            }
        } else {
            canvas.drawRoundRect(badgeRect, radius, radius, backgroundPaint);
            if (borderWidth > 0) {
                canvas.drawRoundRect(badgeRect, radius, radius, borderPaint);
            }

            // Centres the text vertically: the baseline is the rect's vertical midpoint shifted by
            // the midpoint of the font's top and bottom metrics. fontMetrics is set only when
            // onMeasure handles non-empty text.
            float baseline = (badgeRect.bottom + badgeRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
            canvas.drawText(badgeText, cx, baseline, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float fontWidth;
        float fontHeight;
        float paddingWidth = getPaddingLeft() + getPaddingRight();
        float paddingHeight = getPaddingTop() + getPaddingBottom();
        float rectHeight = 0;
        float rectWidth = 0;
        //点
        if (TextUtils.isEmpty(badgeText)) {
            textBounds.right = 0;
            textBounds.bottom = 0;
            rectHeight = pointRadius * 2;
            rectWidth = rectHeight;

        } else {
            // An extra 9 is measured, so badges with more than one character keep some space at
            // the sides.
            String widthText = badgeText + "9";//+9 保持一定间距
            textBounds.right = textPaint.measureText(widthText);

            //高度使用ascent,descent计算
            fontMetrics = textPaint.getFontMetrics();
            textBounds.bottom = (fontMetrics.descent - fontMetrics.ascent);
            fontHeight = textBounds.height();


            // A single character gets a square of the text height plus vertical padding, so it
            // renders as a circle.
            if (badgeText.length() == 1) {
                //单个字符时宽度与高度相同
                rectWidth = fontHeight + paddingHeight;
                rectHeight = fontHeight + paddingHeight;
            } else {
                fontWidth = textBounds.width();
                rectWidth = fontWidth + paddingWidth;
                rectHeight = fontHeight + paddingHeight;
            }
        }
        // badgeRect is inset by borderWidth on every side so the stroke stays inside the measured
        // bounds; a 2 px border on a 20 by 16 badge gives a rect from (2,2) to (18,14).
        float borderLeft = borderWidth + 0;
        float borderTop = borderWidth + 0;
        float borderRight = rectWidth - borderWidth;
        float borderBottom = rectHeight - borderWidth;
        badgeRect.set(borderLeft, borderTop, borderRight, borderBottom);
        // Rounding up keeps a fractional text size from clipping the badge's last pixel.
        setMeasuredDimension((int) Math.ceil(rectWidth), (int) Math.ceil(rectHeight));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient runs from top to the new height only when the two colors differ; otherwise
        // backgroundPaint keeps its flat color.
        if (backgroundColor != backgroundEndColor) {
            LinearGradient linearGradient = new LinearGradient(0, 0, 0,
                    h, backgroundColor, backgroundEndColor,
                    Shader.TileMode.CLAMP);
            backgroundPaint.setShader(linearGradient);
        }
    }

    public void setBadgeBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        backgroundEndColor = backgroundColor;
        // Clearing the shader and making both colors equal stops later size changes from bringing
        // the gradient back.
        backgroundPaint.setShader(null);
        backgroundPaint.setColor(backgroundColor);
        invalidate();
    }

    /**
     * Negative gives empty text and zero gives null, and both measure and draw as a dot. 1 to 99
     * show the digits. Above 99, exact mode shows the number and otherwise 99+, so 150 shows 150
     * or 99+.
     */
    public void setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
        if (this.badgeNumber < 0) {
            //点
            badgeText = "";
        } else if (this.badgeNumber > 99) {
            badgeText = exactMode ? String.valueOf(badgeNumber) : "99+";
        } else if (this.badgeNumber > 0 && this.badgeNumber <= 99) {
            badgeText = String.valueOf(badgeNumber);
        } else if (this.badgeNumber == 0) {
            badgeText = null;
        }
        requestLayout();
    }

    public void setBadgePointRadius(int pointRadius) {
        this.pointRadius = pointRadius;
        requestLayout();
    }

    /**
     * Setting text directly also sets badgeNumber to 1, so a later setExactMode leaves this text
     * alone.
     */
    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
        this.badgeNumber = 1;
        requestLayout();
    }

    public void setBadgeTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
        invalidate();
    }

    public void setBadgeTextSize(float textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        requestLayout();
    }

    //设置是否为准确模式
    public void setExactMode(boolean exactMode) {
        this.exactMode = exactMode;
        // Only numbers above 99 depend on the mode, so only they are reformatted.
        if (badgeNumber > 99) {
            setBadgeNumber(badgeNumber);
        }
    }

    public void setFontBold(boolean isFontBold) {
        // Bold text is wider than normal text, so layout is requested to remeasure the badge.
        textPaint.setTypeface(Typeface.defaultFromStyle(isFontBold ? Typeface.BOLD : Typeface.NORMAL));
        requestLayout();
    }

}
