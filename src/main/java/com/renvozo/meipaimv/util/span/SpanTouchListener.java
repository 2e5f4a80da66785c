package com.renvozo.meipaimv.util.span;

import android.widget.TextView;

/**
 * 定义一些点击效果处理回调 ,子实现类需要点击效果实现该接口处理getDrawState
 */
public interface SpanTouchListener {

    /**
     * 按下回调
     *
     * @param tv textView
     * @return 是否已拦截处理
     */
    boolean onPress(TextView tv);

    /**
     * 抬起回调
     *
     * @param tv textView
     */
    boolean onRelease(TextView tv);

    /**
     * 取消回调
     *
     * @param tv textView
     */
    void onCancel(TextView tv);
}
