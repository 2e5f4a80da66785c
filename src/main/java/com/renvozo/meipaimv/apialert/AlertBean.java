/*
 * Content of one alert: text and display seconds for toasts, and picture, button, scheme and title
 * for dialogs.
 */
package com.renvozo.meipaimv.apialert;

import com.renvozo.meipaimv.bean.BaseBean;

/**
 * Description  Toast及弹窗的内容
 */
public class AlertBean extends BaseBean {

    public String content;
    public int duration;

    public long id;

    public String btn;
    public String scheme;
    public String pic;
    public String pic_large;
    public String title;
}
