/*
 * Makes media calls under the /media path: a sync lookup of a dispatch video address, plus async
 * requests to delete, show, share and unlock a media item. Each call sends the media id or video
 * value it is given.
 */
package com.renvozo.meipaimv.api;

import android.text.TextUtils;

import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.bean.CommonBean;
import com.renvozo.meipaimv.bean.DispatchVideoBean;
import com.renvozo.meipaimv.bean.MediaBean;

/**
 * Media相关接口
 *
 *
 */
public class MediaApi extends BaseApi {
    private final static String mediaPath = baseUrl + "/media";

    public MediaApi(OauthBean oauthBean) {
        super(oauthBean);
    }

    /**
     * 获取该视频原地址对应的自建地址
     *
     * @return dispatch_video
     */
    public String fetchDispatchVideo(String video) {
        String url = mediaPath + "/get_dispatch_video.json";
        RequestParams params = new RequestParams();
        params.put("video", video);
        // A one-slot array lets the anonymous callback store its result, because a captured local
        // must be effectively final. The method returns whatever onParsed stored there by the time
        // requestSync returns, or null if nothing was stored.
        final String[] result = new String[1];
        super.requestSync(url, params, "GET", new ListCallback<DispatchVideoBean>() {
            @Override
            public void onParsed(int statusCode, DispatchVideoBean bean) {
                super.onParsed(statusCode, bean);
                result[0] = bean.dispatch_video;
            }
        });


        return result[0];
    }

    /**
     * 删除Media
     *
     * @param mediaId 操作对象ID
     */
    public void destroyMedia(long mediaId, ApiRequest<CommonBean> apiRequest) {
        String url = mediaPath + "/destroy.json";
        RequestParams params = new RequestParams();

        params.put("id", mediaId);
        requestAsync(url, params, "POST", apiRequest);
    }


    public void fetchMedia(long mediaId, String st, boolean isFromScroll, ApiRequest<MediaBean> apiRequest) {
        String url = mediaPath + "/show.json";
        RequestParams params = new RequestParams();
        params.put("id", mediaId);
        if (!TextUtils.isEmpty(st)) {
            params.put("st", st);
        }
        // is_from_scroll is always sent, as 1 or 0; st is sent only when non-empty.
        params.put("is_from_scroll", isFromScroll ? 1 : 0);

        super.requestAsync(url, params, "GET", apiRequest);
    }

    public void shareMedia(PageCursor cursor, ApiRequest<CommonBean> apiRequest) {
        String url = mediaPath + "/share.json";
        RequestParams params = new RequestParams();

        // The cursor's id, tag, offset and limit go out as id, text, weibo and facebook; text is
        // left out when the tag is empty.
        params.put("id", cursor.getId());
        if (!TextUtils.isEmpty(cursor.getTag())) {
            params.put("text", cursor.getTag());
        }
        params.put("weibo", cursor.getOffset());
        params.put("facebook", cursor.getLimit());
        requestAsync(url, params, "POST", apiRequest);
    }

    public void unlockMedia(long mediaId, ApiRequest<CommonBean> callback) {
        String url = mediaPath + "/unlock.json";
        RequestParams params = new RequestParams();
        params.put("id", mediaId);
        requestAsync(url, params, "POST", callback);
    }
}
