/*
 * Callback that receives the like view, with the optional count view and container, once they are
 * bound.
 */
package com.renvozo.meipaimv.community.feedline.features.like;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

public interface LikeViewsListener {

    void onLikeViewsBound(@NonNull View likeView, @Nullable View countView, @Nullable ViewGroup container);

}
