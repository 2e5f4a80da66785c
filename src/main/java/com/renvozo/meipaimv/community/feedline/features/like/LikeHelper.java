/*
 * Reads and changes the like state of the media tied to a view; both methods accept a null view.
 */
package com.renvozo.meipaimv.community.feedline.features.like;

import android.support.annotation.Nullable;
import android.view.View;

public interface LikeHelper {


    boolean isLiked(@Nullable View targetView);

    /**
     * 执行点赞操作
     *
     * @param targetView
     */
    void performLike(@Nullable View targetView);
}
