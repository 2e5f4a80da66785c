/*
 * Turns a video scheme into a media detail launch. The id, push st, trunk params and show-comment
 * flag are read from the URI and packed into a one-item MediaData list. That list goes to
 * MediaDetailLauncher with play source 5. The launch is marked as coming from a scheme and may not
 * finish the activity. If the launcher returns null, nothing is started.
 */
package com.renvozo.meipaimv.scheme.handlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.meipaimv.community.mediadetail2.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailLauncher;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.scheme.SchemeData;
import com.renvozo.meipaimv.scheme.SchemeHandler;
import com.renvozo.meipaimv.scheme.SchemeManager;
import com.renvozo.meipaimv.scheme.SchemeUriParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放
 */
public class MediaDetailSchemeHandler extends SchemeHandler {

    @Override
    public void handle(@NonNull Activity host, @NonNull SchemeData schemeData) {
        Uri schemeUri = schemeData.getSchemeUri();

        //视频ID
        long mediaId = SchemeUriParams.getId(schemeUri);
        //推送统计所需的st
        String pushSt = SchemeUriParams.getSt(schemeUri);
        //trunkParams
        String trunkParams = SchemeUriParams.getTrunkParams(schemeUri);
        //是否需要打开评论列表
        boolean showComment = SchemeUriParams.getShowComment(schemeUri) == 1;

        // The list holds exactly one item, whose id matches the id given to the builder below.
        List<MediaData> mediaDataList = new ArrayList<>();
        // The second constructor argument is null, so only the id and the optional st and trunk
        // values below describe the item.
        MediaData mediaData = new MediaData(mediaId, null);
        // Empty st or trunk strings are skipped, leaving the MediaData's own values for them
        // untouched.
        if (!TextUtils.isEmpty(pushSt)) {
            mediaData.setStatisticsPushSt(pushSt);
        }
        if (!TextUtils.isEmpty(trunkParams)) {
            mediaData.setTrunkParams(trunkParams);
        }

        mediaDataList.add(mediaData);

        LaunchParams.LaunchParamsBuilder builder = new LaunchParams.LaunchParamsBuilder(mediaId, mediaDataList);
        //播放来源
        builder.withPlayFrom(5)
                .withOpenCommentSection(showComment)
                .withFromMtmvScheme(true)
                .withEnableFinishActivity(false);

        // Any negative id, such as -1, also turns on refresh; ids of 0 and above do not.
        if (mediaId < 0) {
            builder.withEnableRefresh(true);
        }
        // A null intent from the launcher means nothing is opened and no fallback screen is shown.
        Intent intent = MediaDetailLauncher.createIntent(builder.build(), host);
        if(null != intent) {
            SchemeManager.startIntent(host, intent);
        }
    }
}
