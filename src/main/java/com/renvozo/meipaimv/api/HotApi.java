/*
 * Requests the hot recommendation list as an async GET to /hot/recommend.json.
 */
package com.renvozo.meipaimv.api;

import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.bean.MediaRecommendBean;

/**
 * 热门相关接口
 *
 */
public final class HotApi extends BaseApi {
	private final static String hotPath = baseUrl + "/hot";

	public HotApi(OauthBean oauthBean) {
		super(oauthBean);
	}

	/**
	 * 获取热门推荐
	 * 
	 * @param page
	 *            页码
	 * @param count
	 *            数量
	 * @param hotApiRequest
	 */
	public void fetchRecommend(int page, int count, ApiRequest<MediaRecommendBean> hotApiRequest) {
		String url = hotPath + "/recommend.json";
		RequestParams params = new RequestParams();
		// page and count are left out when zero or negative. For example, fetchRecommend(0, 20, r)
		// sends only count=20.
		if (page > 0) {
			params.put("page", page);
		}
		if (count > 0) {
			params.put("count", count);
		}
		super.requestAsync(url, params, "GET", hotApiRequest);
	}

}
