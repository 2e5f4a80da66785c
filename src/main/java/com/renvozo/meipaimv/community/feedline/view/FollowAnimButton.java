/*
 * A View that draws a follow button with one icon, text and background per state (0 unfollowed, 1
 * followed, 2 mutual), all read from styled attributes. The constructor sizes the drawables,
 * precomputes the measured size and starts in state 0. setFollowState applies a state through
 * applyState, then settles visibility either at once or after an alpha fade. Handler message 1
 * does the settling: it hides the button when followed_visibility is VISIBLE and the state is not
 * 0. onMeasure reports the size from updateSize, and onDraw centres the text, then places the icon
 * left of it.
 */
package com.renvozo.meipaimv.community.feedline.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.community.R;

/**
 * 关注动画按钮：发生关注操作时，出现某种状态，渐隐至不可见。
 * 功能包括：
 * 1、根据当前关注状态显示不同的图标和文字
 * 2、根据设置进行动画实现
 */
public class FollowAnimButton extends View
{

    /**
     * Read with obtainStyledAttributes, so index 0 is layout_width and index 1 is layout_height,
     * fetched as raw strings that may become minimum sizes.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.layout_width, android.R.attr.layout_height};

    /**
     * Fixed at construction: true only when the duration attribute is above 0. When false,
     * hideWithFade skips the fade and sends message 1 at once.
     */
    private final boolean animationEnabled;

    @Nullable
    private String unfollowedText;
    @Nullable
    private String followedText;
    @Nullable
    private String followedEachText;

    /** 动画执行时长 */
    private int duration = 400;
    /**  动画延迟时长 */
    private int startOffset = 2600;

    /**
     * Set true by the first setFollowState call with calledFromApi true and not reset in this
     * class; until then, non-api changes to a followed state never fade.
     */
    private boolean hasAnimated;

    /**
     * VISIBLE, the default, means the button hides itself once it settles in a followed state; any
     * other value keeps it shown after settling.
     */
    private int followedVisibility = View.VISIBLE;
    private Drawable followedDrawable;
    private Drawable unfollowedDrawable;
    private Drawable currentDrawable;
    private Drawable followedEachDrawable;
    private int drawableLocation;
    private int drawablePadding;

    @Nullable
    private Paint textPaint;
    @Nullable
    private String currentText;

    /**
     * 0, 1 or 2 as passed to applyState; starts at 0. Other values fall back to the unfollowed
     * icon, text and background in the lookups.
     */
    private int currentState;

    private Drawable unfollowBackground;
    private Drawable followedBackground;
    private Drawable followedEachBackground;

    /**
     * Set by updateSize and reported by onMeasure.
     */
    private int measuredWidth;

    /**
     * Computed by updateSize only while it is still 0, so once set it stays fixed across state
     * changes.
     */
    private int measuredHeight;

    /** xml中定义的最小宽度 */
    private float minWidth = 0;
    /** xml中定义的最小高度 */
    private float minHeight = 0;
    /** 左侧留白 */
    private int leftSpace;
    /** 右侧留白 */
    private int rightSpace;
    /** 文字边框 */
    private final Rect textBounds = new Rect();

    /**
     * Bound to the main looper, so message 1 always runs on the UI thread;
     * removeCallbacksAndMessages(null) cancels any pending settle.
     */
    private Handler handler;
    private VisibilityChangeListener visibilityListener;
    /** 文字位置 */
    private final float[] textPosition = new float[2];
    /** 图标位置 */
    private final int[] drawablePosition = new int[2];


    @SuppressLint("ResourceType")
    public FollowAnimButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        handler = new Handler(Looper.getMainLooper())
        {

            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case 1:
                        // The overridden clearAnimation also empties this handler's queue,
                        // dropping other pending settles. It removes the fill-after alpha too,
                        // which is why visibility is set explicitly next.
                        clearAnimation();

                        if (FollowAnimButton.this.followedVisibility
                                == View.VISIBLE
                                && currentState != 0)
                        {

                            setVisibility(View.GONE);
                        } else
                        {
                            setVisibility(View.VISIBLE);
                        }

                        break;

                    default:
                        break;
                }

            }

        };

        setClickable(true);

        /**********************
         * 见 android.view.View.View(Context,
         * AttributeSet, int, int)
         **********************/
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        String layout_width = a.getString(0);
        String layout_height = a.getString(1);
        a.recycle();

        // Only plain dp or dip numbers such as "48dp" or "12.5dip" become a minimum, stored in dp
        // (48.0); values in any other form leave the minimum at 0.
        if (layout_width != null && layout_width.matches("[-+]?([0-9]*\\.[0-9]+|[0-9]+)(dip|dp)"))
        {
            minWidth = Float.parseFloat(layout_width.replace("dip", "").replace("dp", ""));
        }
        if (layout_height != null)
        {
            if (layout_height.matches("[-+]?([0-9]*\\.[0-9]+|[0-9]+)(dip|dp)"))
            {
                minHeight = Float.parseFloat(layout_height.replace("dip", "").replace("dp", ""));
            }
        }

        TypedArray arrayType = context.obtainStyledAttributes(attrs, R.styleable.FollowAnimButton);
        // 图标

        this.unfollowedDrawable = arrayType.getDrawable(R.styleable.FollowAnimButton_drawable_unfollowed);
        this.followedDrawable = arrayType.getDrawable(R.styleable.FollowAnimButton_drawable_followed);
        this.followedEachDrawable = arrayType.getDrawable(R.styleable.FollowAnimButton_drawable_followed_each);
        this.drawableLocation = arrayType.getInt(R.styleable.FollowAnimButton_drawable_location,
                0);
        // 背景
        this.unfollowBackground = arrayType.getDrawable(R.styleable.FollowAnimButton_unfollow_background);
        this.followedBackground = arrayType.getDrawable(R.styleable.FollowAnimButton_followed_background);
        this.followedEachBackground = arrayType.getDrawable(R.styleable.FollowAnimButton_followed_each_background);
        // Without a mutual background the followed one is reused; the identity checks in
        // getMaxWidth, getMaxHeight and setDrawableBounds then skip the shared drawable.
        if (this.followedEachBackground == null)
        {
            this.followedEachBackground = this.followedBackground;
        }
        // 动画
        this.duration = arrayType.getInt(R.styleable.FollowAnimButton_duration, 400);
        this.startOffset = arrayType.getInt(R.styleable.FollowAnimButton_start_offset, 2600);
        // 杂项
        this.drawablePadding = arrayType.getDimensionPixelOffset(
                R.styleable.FollowAnimButton_drawable_padding,
                0);
        this.leftSpace = arrayType.getDimensionPixelOffset(R.styleable.FollowAnimButton_left_space,
                0);
        this.rightSpace = arrayType.getDimensionPixelOffset(R.styleable.FollowAnimButton_right_space,
                0);
        this.followedVisibility = arrayType.getInt(
                R.styleable.FollowAnimButton_followed_visibility,
                View.VISIBLE);
        // 文字
        this.unfollowedText = arrayType.getString(R.styleable.FollowAnimButton_unfollowed_text);
        this.followedText = arrayType.getString(R.styleable.FollowAnimButton_followed_text);
        this.followedEachText = arrayType.getString(
                R.styleable.FollowAnimButton_followed_each_text);
        int textColor = arrayType.getColor(R.styleable.FollowAnimButton_text_color, Color.WHITE);

        // Text counts as enabled when any of the three texts is set; only then is text_size read
        // (default 10dp) and textPaint created, so a null textPaint means an icon-only button.
        animationEnabled = this.duration > 0;
        boolean textEnabled = this.unfollowedText != null || this.followedText
                != null || followedEachText != null;
        int textSize = 0;
        if (textEnabled)
        {
            textSize = arrayType.getDimensionPixelSize(R.styleable.FollowAnimButton_text_size,
                    DisplayUtils.dpToPx(10.0F));
        }
        arrayType.recycle();

        // Bounds must be set before updateSize runs, because every width and height used for
        // sizing is read from getBounds rather than intrinsic sizes.
        setDrawableBounds();
        this.currentDrawable = this.unfollowedDrawable;
        this.currentText = this.unfollowedText;
        if (textEnabled)
        {
            this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.textPaint.setColor(textColor);
            this.textPaint.setTextSize(textSize);
        }
        // currentState is still 0 here, so the initial size is that of the unfollowed content.
        updateSize(this.currentState);

        setBackgroundCompat(this.unfollowBackground);
    }

    /**
     * Returns early while an animation is attached or message 1 is pending, so repeated calls do
     * not restart the fade. Otherwise alpha goes from 1 to 0 over duration after startOffset ms
     * (defaults 400 and 2600, ending about 3 s later), fill-after keeps it faded, and message 1 at
     * the end sets the final visibility.
     */
    public void hideWithFade()
    {
        if (isAnimating())
        {
            return;
        }
        handler.removeCallbacksAndMessages(null);

        if (animationEnabled)
        {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(duration);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener()
            {

                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    handler.obtainMessage(1).sendToTarget();
                }
            });
            alphaAnimation
                    .setFillAfter(true);
            alphaAnimation
                    .setStartOffset(startOffset);
            startAnimation(alphaAnimation);
        } else
        {
            handler.obtainMessage(1).sendToTarget();
        }

    }

    /**
     * 依据[ 当前状态 ]调整显示
     * 动画显示逻辑：
     * 0、初始化不动画 -> 直接GONE
     * 1、非动画、非初始化 -> 直接VISIBLE
     * 2、动画、非初始化 -> 启用动画、VISIBLE（定时GONE）
     */
    public void setFollowState(int state, boolean calledFromApi)
    {

        // 未关注
        if (state == 0)
        {
            // For state 0, any pending fade or settle is cancelled before the new state is
            // applied, so the button does not hide itself after an unfollow.
            handler.removeCallbacksAndMessages(null);
            clearAnimation();
        }
        // 非动画、非初始化
        else if (!hasAnimated && !calledFromApi && animationEnabled)
        {
            // Reached for a non-zero state before any api-driven change while animation is on.
            // With followed_visibility VISIBLE the button is hidden at once and the new state's
            // resources are not applied; otherwise the state is applied and shown without a fade.
            if (followedVisibility == View.VISIBLE)
            {
                setVisibility(View.GONE);
            } else
            {
                applyState(state);
            }
            return; // 不处理
        }
        // Marks the first api-driven change; from here on updateVisibility may fade.
        if (calledFromApi)
        {
            hasAnimated = true;
        }

        // 更新状态
        applyState(state);

        // 未关注
        if (state == 0)
        {
            return;
        }

        // 非未关注
        updateVisibility(state, calledFromApi);
    }

    /**
     * 允许启用动画 -> 定时GONE
     * 否则、显示按钮
     */
    private void updateVisibility(int state, boolean calledFromApi)
    {
        // Example: setFollowState(1, true) with duration 400 sets hasAnimated, applyState shows
        // the followed look, and hideWithFade fades it before message 1 hides it
        // (followed_visibility VISIBLE). A later setFollowState(2, false) applies the mutual look
        // and sends message 1 at once, without a fade.
        if (hasAnimated)
        {
            if (state != 0)
            {
                if (animationEnabled && calledFromApi)
                {
                    hideWithFade();
                } else
                {
                    handler.obtainMessage(1).sendToTarget();
                }
            } else
            {
                handler.removeCallbacksAndMessages(null);
                clearAnimation();
            }
        } else
        {
            // Without a prior api-driven change the state settles immediately; removing messages
            // first drops any older pending settle.
            handler.removeCallbacksAndMessages(null);
            handler.obtainMessage(1).sendToTarget();
        }
    }

    private boolean isAnimating()
    {
        // A pending message 1 counts as animating too, so the no-fade path of hideWithFade is
        // guarded against repeats as well.
        return getAnimation() != null || handler.hasMessages(1);
    }

    @Override
    public void clearAnimation()
    {
        super.clearAnimation();
        // Clearing the animation anywhere, including from message 1 and onDetachedFromWindow, also
        // cancels every queued handler message.
        handler.removeCallbacksAndMessages(null);
    }

    public void setOnVisibleChangedListener(VisibilityChangeListener listener)
    {
        this.visibilityListener = listener;
    }


    /**
     * 1、记录当前状态
     * 2、设置显示
     */
    private void applyState(int state)
    {
        // Always ends with the button VISIBLE; hiding is decided afterwards by message 1, the
        // fade, or the early branch in setFollowState.
        currentState = state;
        // ---------绘制内容
        // 图标
        currentDrawable = drawableForState(state);
        // 背景
        setBackgroundCompat(backgroundForState(state));
        // 文字
        currentText = textForState(state);
        // 更新实际尺寸
        updateSize(state);
        invalidate();
        setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Queued messages are removed here, so the hiding rule of message 1 is applied directly
        // instead of waiting for it.
        clearAnimation();

        if (followedVisibility
                == View.VISIBLE
                && currentState != 0)
        {

            setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Text is drawn first because drawText records textPosition, which drawDrawable uses to
        // put the icon left of the text.
        drawText(canvas); // 可能影响图标位置
        if (currentDrawable != null)
        {
            drawDrawable(canvas, currentDrawable); // 依赖文字位置
            canvas.save();
            canvas.translate(-drawablePosition[0], -drawablePosition[1]); // 重置位置
            canvas.restore();
        }
    }

    /**
     * Ignores the parent's measure specs and uses the size precomputed by updateSize, so width
     * changes only through updateSize.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public void setVisibility(int visibility)
    {
        // Every call is forwarded to the listener, including those from message 1 and applyState,
        // even when the visibility does not change.
        super.setVisibility(visibility);
        if (visibilityListener != null)
        {
            visibilityListener.onVisibilityChanged(visibility);
        }
    }

    /**
     * 计算按钮尺寸
     * - 文字
     * - 图标
     * - 最小宽高
     * - 左右留白
     */
    private void updateSize(int state)
    {
        // -----------------------计算文字宽度
        int textWidth = 0;
        // The icon for the state decides whether drawable padding and icon width are added; when
        // text is enabled the switch below picks the same icon again.
        Drawable iconDrawable = drawableForState(state);
        if (textPaint != null)
        {
            // 当前状态的文字和图标
            String text;
            switch (state)
            {
                case 2: // 双方关注
                {
                    text = followedEachText;
                    iconDrawable = followedEachDrawable;
                }
                break;
                case 1: // 关注了Ta
                {
                    text = followedText;
                    iconDrawable = followedDrawable;
                }
                break;
                default: // 未关注
                {
                    text = unfollowedText;
                    iconDrawable = unfollowedDrawable;
                }
                break;
            }
            if (text == null)
            {
                text = "";
            }
            // Text width is the sum of per-character advance widths; null text counts as empty and
            // gives 0.
            float[] widths = new float[text.length()];
            textPaint.getTextWidths(text, widths);
            for (float w : widths)
            {
                textWidth += w;
            }
        }
        // -----------------------计算总宽度
        // 左右留白
        int contentWidth = textWidth + (leftSpace + rightSpace);
        // 带有图标
        if (iconDrawable != null)
        {
            // Adds the widest of all three icons rather than the current one, so icon size alone
            // does not change the width between states.
            contentWidth += drawablePadding + getMaxDrawableLeftSize();
        }
        int maxWidth = getMaxWidth();
        maxWidth = Math.max(maxWidth, contentWidth);
        this.measuredWidth = maxWidth;

        // -----------------------高度仅在未计算时设置
        if (this.measuredHeight == 0)
        {
            this.measuredHeight = getMaxHeight();
        }
    }

    /**
     * 依据 xml中定义的最小宽度、背景的宽度，返回其中的最大值
     */
    private int getMaxWidth()
    {
        int w = 0;
        if (this.unfollowBackground != null)
        {
            w = this.unfollowBackground.getBounds().width();
        }
        if (this.followedBackground != null)
        {
            w = Math.max(w, this.followedBackground.getBounds().width());
        }
        if (this.followedEachBackground != null
                && this.followedEachBackground != this.followedBackground)
        {
            w = Math.max(w, this.followedEachBackground.getBounds().width());
        }

        int minW = 0;
        if (minWidth > 0)
        {
            // minWidth is kept in dp and converted to pixels only here; for example 48dp at
            // density 2.0 gives 96px.
            minW = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    minWidth,
                    getResources().getDisplayMetrics());
        }
        return Math.max(minW, w);
    }

    /**
     * 依据 xml中定义的最小高度、图标和背景的高度，返回其中的最大值
     */
    private int getMaxHeight()
    {
        int h = 0;
        if (this.followedDrawable != null)
        {
            h = Math.max(h, this.followedDrawable.getBounds().height());
        }
        if (this.unfollowedDrawable != null)
        {
            h = Math.max(h, this.unfollowedDrawable.getBounds().height());
        }
        if (this.followedEachDrawable != null)
        {
            h = Math.max(h, this.followedEachDrawable.getBounds().height());
        }

        if (this.unfollowBackground != null)
        {
            h = Math.max(h, this.unfollowBackground.getBounds().height());
        }
        if (this.followedBackground != null)
        {
            h = Math.max(h, this.followedBackground.getBounds().height());
        }
        if (this.followedEachBackground != null
                && this.followedEachBackground != this.followedBackground)
        {
            h = Math.max(h, this.followedEachBackground.getBounds().height());
        }

        int minH = 0;
        if (minHeight > 0)
        {
            minH = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    minHeight,
                    getResources().getDisplayMetrics());
        }
        return Math.max(minH, h);
    }


    /**
     * 依据 - 是否存在对应图标，{@link #followedDrawable #followedEachDrawable #unfollowedDrawable }
     * - 返回不同图标的宽度的最大值
     */
    private int getMaxDrawableLeftSize()
    {
        int w1 = followedDrawable != null ?  followedDrawable.getBounds().width() : 0;
        int w2 = unfollowedDrawable != null ? unfollowedDrawable.getBounds().width() : 0;
        int w3 = followedEachDrawable != null ? followedEachDrawable.getBounds().width() : 0;
        return Math.max(w3, Math.max(w1, w2));
    }

    /** 绘制文字，并且改变图标位置 */
    private void drawText(Canvas canvas)
    {
        // 绘制文字
        if (textPaint != null)
        {
            String text = currentText != null ? currentText : "";
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // Centres the text box: half the view width minus the centre of the text bounds; for
            // width 80 and a bounds centre of 15, x is 25.
            float x = (getWidth() >> 1) - textBounds.exactCenterX();
            float y = (getHeight() >> 1) - textBounds.exactCenterY();

            // 准备图标位置
            int drawableLeft = drawablePadding;
            if (currentDrawable != null)
            {
                // Shifts the text right by half of padding plus icon width so text and icon stay
                // centred together: padding 4 and icon 16 give a shift of 10, moving x from 25 to
                // 35.
                drawableLeft = (drawableLeft + currentDrawable.getBounds().width()) >> 1;
                x += drawableLeft;
            }

            // 文字位置
            this.textPosition[0] = x;
            this.textPosition[1] = y;

            canvas.drawText(text, x, y, textPaint);
        }
    }

    /** 依赖文字位置 */
    private void drawDrawable(Canvas canvas, Drawable drawable)
    {
        // 绘制图标
        canvas.save();
        int h = drawable.getBounds().height();
        int x;
        // With text, the icon's right edge sits drawablePadding left of the text start; continuing
        // the example, 35 - 4 - 16 = 15. Otherwise the icon is centred horizontally. Vertical
        // placement is always centred.
        if (textPaint != null && textPosition[0] != 0)
        {
            x = (int) (this.textPosition[0] - drawablePadding - drawable.getBounds().width());
        } else
        {
            x = (this.getWidth() >> 1) - drawable.getBounds().centerX();
        }
        int y = (this.getHeight() - h) >> 1;
        this.drawablePosition[0] = x;
        this.drawablePosition[1] = y;
        canvas.translate(x, y);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * 依据 - 不同Api的背景设置方式
     */
    @SuppressWarnings("deprecation")
    private void setBackgroundCompat(Drawable bg)
    {
        // setBackground exists from API 16 (JELLY_BEAN); older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            setBackground(bg);
        } else
        {
            setBackgroundDrawable(bg);
        }
    }

    /**
     * 依据[ 当前状态 ]设置图标资源
     */
    private Drawable drawableForState(int state)
    {
        // States other than 1 and 2 fall back to the unfollowed icon; textForState and
        // backgroundForState use the same fallback.
        Drawable drawable =
                unfollowedDrawable;
        switch (state)
        {
            case 2:
                drawable =
                        followedEachDrawable;
                break;
            case 1:
                drawable =
                        followedDrawable;
                break;
            default:
                break;
        }
        return drawable;
    }

    /**
     * 依据[ 当前状态 ]设置文本内容
     */
    private String textForState(int state)
    {
        String text = unfollowedText;
        switch (state)
        {
            case 2:
                text = followedEachText;
                break;
            case 1:
                text = followedText;
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * 依据[ 当前状态 ]指定背景
     */
    private Drawable backgroundForState(int state)
    {
        Drawable bg = unfollowBackground;
        switch (state)
        {
            case 0:
                bg = unfollowBackground;
                break;
            case 1:
                bg = followedBackground;
                break;
            case 2:
                bg = followedEachBackground;
                break;
            default:
                break;
        }
        return bg;
    }

    /**
     * 设置图标和背景的宽高 = 资源宽高
     */
    private void setDrawableBounds()
    {
        // Bounds are set to intrinsic size at origin 0,0; drawDrawable positions icons by
        // translating the canvas, and all sizing reads these bounds.
        if (unfollowedDrawable != null)
        {
            unfollowedDrawable.setBounds(new Rect(0, 0, unfollowedDrawable.getIntrinsicWidth(),
                    unfollowedDrawable.getIntrinsicHeight()));
        }
        if (followedDrawable != null)
        {
            followedDrawable.setBounds(new Rect(0, 0, followedDrawable.getIntrinsicWidth(),
                    followedDrawable.getIntrinsicHeight()));
        }
        if (followedEachDrawable != null)
        {
            followedEachDrawable.setBounds(new Rect(0, 0, followedEachDrawable.getIntrinsicWidth(),
                    followedEachDrawable.getIntrinsicHeight()));
        }
        if (unfollowBackground != null)
        {
            unfollowBackground.setBounds(new Rect(0, 0, unfollowBackground.getIntrinsicWidth(),
                    unfollowBackground.getIntrinsicHeight()));
        }
        if (followedBackground != null)
        {
            followedBackground.setBounds(new Rect(0, 0, followedBackground.getIntrinsicWidth(),
                    followedBackground.getIntrinsicHeight()));
        }
        if (followedEachBackground != null
                && followedEachBackground != followedBackground)
        {
            followedEachBackground.setBounds(new Rect(0, 0, followedEachBackground.getIntrinsicWidth(),
                    followedEachBackground.getIntrinsicHeight()));
        }
    }

    /**
     * Receives every value passed to setVisibility on the button.
     */
    public static interface VisibilityChangeListener
    {

        void onVisibilityChanged(int visibility);
    }
}
