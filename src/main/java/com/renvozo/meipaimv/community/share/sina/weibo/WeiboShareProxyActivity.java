/*
 * Runs a Weibo share or sign-in through a short-lived activity. startWeiboShare packs an image
 * path and text into the intent. onCreate registers a listener on the SSO platform, then either
 * only authorizes when both values are empty, finishing later when a result is posted, or shares
 * and finishes at once. Platform responses become a PlatformShareEvent posted on the default
 * EventBus. Activity results are forwarded to SnsFramework, and onDestroy releases the platform.
 */
package com.renvozo.meipaimv.community.share.sina.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.renvozo.libmtsns.SinaWeibo.PlatformWeiboSSOShare;
import com.renvozo.libmtsns.framwork.SnsFramework;
import com.renvozo.libmtsns.framwork.response.SnsResponse;
import com.renvozo.libmtsns.framwork.platform.SnsListener;
import com.renvozo.libmtsns.framwork.platform.SnsPlatform;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.community.share.event.PlatformShareEvent;

import org.greenrobot.eventbus.EventBus;

public class WeiboShareProxyActivity extends Activity{
    private static final String WEIBO_SHARE_EXTRA_IMAGE_PATH ="WEIBO_SHARE_EXTRA_IMAGE_PATH";
    private static final String WEIBO_SHARE_EXTRA_TEXT ="WEIBO_SHARE_EXTRA_TEXT";

    /**
     * Builds the intent with the application context and starts it from the given fragment; a null
     * path or text is treated by onCreate like an empty one.
     */
    public static void startWeiboShare(Fragment referrer,String path,String text){
        Intent intent=new Intent(BaseApplication.getApplication(),WeiboShareProxyActivity.class);
        intent.putExtra(WEIBO_SHARE_EXTRA_IMAGE_PATH, path);
        intent.putExtra(WEIBO_SHARE_EXTRA_TEXT, text);
        referrer.startActivity(intent);
    }

    private SnsListener shareListener = new SnsListener() {
        @Override
        public void onResult(SnsPlatform platform, int requestCode, SnsResponse response, Object... etc) {
            if(PlatformWeiboSSOShare.class.getSimpleName().equals(platform.getClass().getSimpleName())){
                int code = response.getCode();
                if (code == -1006) {
                    postResult(2,response.getMessage());
                } else if (code == 0) {
                    postResult(1,null);
                } else if (code != -1001) {
                    // -1001 is ignored, any other code is reported as a failure
                    postResult(2,response.getMessage());
                }
            }
        }

        @Override
        public void onCancel(SnsPlatform platform, int requestCode) {
            postResult(3,null);
        }

        @Override
        public void onProgress(SnsPlatform platform, int requestCode, int progress) {

        }
    };

    /**
     * Every outcome is posted with 3 as the event's first value, and the activity then finishes,
     * so each result ends this screen.
     */
    private void postResult(int code,String msg){
        EventBus.getDefault().post(new PlatformShareEvent(3,code,msg));
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SnsFramework.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // The listener is registered before authorize or share so that their results reach it.
        PlatformWeiboSSOShare share = (PlatformWeiboSSOShare)SnsFramework.getPlatform(this, PlatformWeiboSSOShare.class);
        share.setCallback(shareListener);

        String imagePath = intent.getStringExtra(WEIBO_SHARE_EXTRA_IMAGE_PATH);
        String text = intent.getStringExtra(WEIBO_SHARE_EXTRA_TEXT);

        if(TextUtils.isEmpty(imagePath)&&TextUtils.isEmpty(text)){//未传入分享参数，只做授权
            share.authorize();
            SnsFramework.handleIntent(this, PlatformWeiboSSOShare.class, intent);
            return;
        }else{//分享
            PlatformWeiboSSOShare.ShareParams params=new PlatformWeiboSSOShare.ShareParams();
            params.imagePath=imagePath;
            params.text=text;
            share.share(params);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The platform is looked up again and released when this activity goes away, in either
        // branch of onCreate.
        SnsPlatform platform = SnsFramework.getPlatform(this, PlatformWeiboSSOShare.class);
        if (platform != null) {
            platform.release();
        }
        super.onDestroy();
    }
}
