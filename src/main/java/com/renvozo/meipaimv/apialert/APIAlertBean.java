package com.renvozo.meipaimv.apialert;

import com.renvozo.meipaimv.bean.BaseBean;

/**
 * Description  获取新的toast api后Bean类
 * 新Toast的json格式如下:
 * {"id":1470637816193,"type":1,"msg":{"content":"广播"}}
 * json解析后的Bean对象
 */
public class APIAlertBean extends BaseBean {

    /**
     * Alert id. It is compared with the last shown id so the same alert is not shown twice.
     */
    long id;

    /**
     * type  1.toast类型, 3.弹窗类型
     */
    int type;

    /**
     * toast Alert信息
     */
    AlertBean msg;
}
