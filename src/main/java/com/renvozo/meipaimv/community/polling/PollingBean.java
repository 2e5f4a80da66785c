package com.renvozo.meipaimv.community.polling;

import com.renvozo.meipaimv.bean.BaseBean;
import com.renvozo.meipaimv.bean.VersionBean;

/**
 * 轮询接口返回数据, 包含心跳间隔及检测更新信息
 */
public class PollingBean extends BaseBean {

	/**
	 * 心跳间隔值默认为3分钟
	 */
	public static final int DEFAULT_CYCLE = 180;

	//轮询间隔,秒
	int interval = DEFAULT_CYCLE;

	//检测更新的数据Bean
	public VersionBean upgrade;
}
