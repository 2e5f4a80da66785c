/*
 * Builds and sends the requests for the comment endpoints. Each method creates a fresh
 * RequestParams and adds only the values that pass its checks. It then hands the URL, the params
 * and the HTTP method to BaseApi.requestAsync, with the listener typed to the bean the endpoint
 * returns. Credentials come from the OauthBean given to the constructor. Listing sub-comments and
 * comments uses GET, and creating, deleting, liking and disliking use POST.
 */
package com.renvozo.meipaimv.community.comment;

import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.BaseApi;
import com.renvozo.meipaimv.api.PagingParams;
import com.renvozo.meipaimv.api.RequestParams;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.CommentInfo;
import com.renvozo.meipaimv.bean.CommonBean;

public class CommentApi extends BaseApi {

    /**
     * Every endpoint URL below appends its path to this prefix, which is built from BaseApi's
     * baseUrl.
     */
    private final static String commentPath = baseUrl + "/comment";

    public CommentApi(OauthBean mOauthBean) {
        super(mOauthBean);
    }

    public void getSubComments(long comment_id, long max_id, ApiRequest<CommentInfo> listener) {
        String requestUrl = commentPath.concat("/sub.json");
        RequestParams params = new RequestParams();
        params.put("id", comment_id);
        // A max_id of 0 or less is left out, so such a request carries only the comment id.
        if (max_id > 0) {
            params.put("max_id", max_id);
        }
        requestAsync(requestUrl, params, "GET", listener);
    }

    public void destroyComment(long id, ApiRequest<CommonBean> listener) {
        String requestUrl = commentPath + "/destroy.json";
        RequestParams params = new RequestParams();
        params.put("id", id);
        requestAsync(requestUrl, params, "POST", listener);
    }

    public void showComments(PagingParams pagingParams, ApiRequest<CommentInfo> listener) {
        String requestUrl = commentPath + "/show.json";
        RequestParams params = new RequestParams();

        // id is always sent. Each paging field after it is sent only when positive, so 0 means
        // unset. For example, count 20, page 0, since_id 0 and max_id 500 send id, count=20 and
        // max_id=500.
        params.put("id", pagingParams.getId());
        if (pagingParams.getCount() > 0) {
            params.put("count", pagingParams.getCount());
        }

        if (pagingParams.getPage() > 0) {
            params.put("page", pagingParams.getPage());
        }

        if (pagingParams.getSinceId() > 0) {
            params.put("since_id", pagingParams.getSinceId());
        }

        if (pagingParams.getMaxId() > 0) {
            params.put("max_id", pagingParams.getMaxId());
        }

        requestAsync(requestUrl, params, "GET", listener);
    }

    /**
     * The thresholds differ by field. mediaTime is sent when it is 0 or more (the test is > -1),
     * and timing when it is 0 or more, but reply_comment_id and location must be positive.
     */
    public void createComment(String comment, long mediaTime, float timing, long mediaId, long reply_comment_id, int location, ApiRequest<CommentBean> listener) {
        String requestUrl = commentPath + "/create.json";
        RequestParams params = new RequestParams();

        params.put("comment", comment);
        params.put("id", mediaId);

        if (mediaTime >-1) {
            params.put("media_time", mediaTime);
        }

        if (reply_comment_id > 0) {
            params.put("reply_comment_id", reply_comment_id);
        }

        if (timing >= 0) {
            // Multiplying by 1f leaves the value unchanged; it is still put as a float.
            params.put("timing", (1f * timing) );
        }

        if (location > 0) {
            // The location value travels under the key "from".
            params.put("from", location);
        }

        requestAsync(requestUrl, params, "POST", listener);
    }

    /**
     * Posts to the same create.json as createComment, but sends root and reply comment ids in
     * place of media_time and timing. Either id is dropped when it is not positive.
     */
    public void createReplyComment(String comment,  long mediaId, long reply_comment_id, long root_comment_id, int location, ApiRequest<CommentBean> listener) {
        String requestUrl = commentPath + "/create.json";
        RequestParams params = new RequestParams();

        params.put("comment", comment);
        params.put("id", mediaId);

        if (root_comment_id >0) {
            params.put("root_comment_id", root_comment_id);
        }

        if (reply_comment_id > 0) {
            params.put("reply_comment_id", reply_comment_id);
        }

        if (location > 0) {
            params.put("from", location);
        }

        requestAsync(requestUrl, params, "POST", listener);
    }

    /**
     * The four like and dislike methods differ only in path. Each posts the id under "comment_id",
     * not under "id" as destroyComment does.
     */
    public void createLike(long comment_id, ApiRequest<CommonBean> listener) {
        String requestUrl = commentPath + "/create_like.json";
        RequestParams params = new RequestParams();
        params.put("comment_id", comment_id);
        requestAsync(requestUrl, params, "POST", listener);
    }

    public void destroyLike(long comment_id, ApiRequest<CommonBean> listener) {
        String requestUrl = commentPath + "/destroy_like.json";
        RequestParams params = new RequestParams();
        params.put("comment_id", comment_id);
        requestAsync(requestUrl, params, "POST", listener);
    }

    public void createDislike(long comment_id, ApiRequest<CommonBean> listener) {
        String requestUrl = commentPath + "/create_dislike.json";
        RequestParams params = new RequestParams();
        params.put("comment_id", comment_id);
        requestAsync(requestUrl, params, "POST", listener);
    }

    public void destroyDislike(long comment_id, ApiRequest<CommonBean> listener) {
        String requestUrl = commentPath + "/destroy_dislike.json";
        RequestParams params = new RequestParams();
        params.put("comment_id", comment_id);
        requestAsync(requestUrl, params, "POST", listener);
    }
}
