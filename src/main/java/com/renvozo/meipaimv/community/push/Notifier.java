package com.renvozo.meipaimv.community.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.bean.RemindBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.messages.MessageCategory;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.scheme.MTSchemeActivity;
import com.renvozo.meipaimv.scheme.MTSchemeBean;
import com.renvozo.meipaimv.scheme.OpenAppScheme;
import com.renvozo.meipaimv.scheme.SchemeIntents;
import com.renvozo.meipaimv.scheme.SchemeParams;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.StoragePaths;
import com.renvozo.meipaimv.util.UrlUtils;
import com.renvozo.scheme.SchemeBuilder;

import org.greenrobot.eventbus.EventBus;

import java.util.Random;

/**
 * Singleton that turns push payloads into notifications, app launches, badge updates and EventBus
 * events.
 */
public class Notifier {
    private static volatile Notifier instance;
    private Context appContext;
    private NotificationManager nm;


    private Notifier() {
        appContext = BaseApplication.getApplication();
        nm = (NotificationManager) appContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // From Android 8.0 notifications without a channel are not shown; the "default_channel" id
        // must match the one both builders use.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("default_channel", BaseApplication.getApplication().getString(R.string.meipai_app_name), NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            nm.createNotificationChannel(channel);
        }
    }

    public static Notifier getInstance() {
        if (instance == null) {
            synchronized (Notifier.class) {
                if (instance == null) {
                    instance = new Notifier();
                }
            }
        }
        return instance;
    }

    private void showNotification(PayloadBean payloadBean, @Nullable Intent clickIntent) {
        final String CHANNEL_DEFAULT_ID = "default_channel";
        Notification notification;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_DEFAULT_ID);
        String content = payloadBean.getDesc();
        String title = payloadBean.getCaption();
        if (TextUtils.isEmpty(title)) {
            title = BaseApplication.getApplication().getString(R.string.meipai_app_name);
        }
        builder.setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentTitle(title) // 设置通知栏标题
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_launcher));
        // Sound and vibration only when the ringtone preference allows.
        if (PushPreferences.shouldPlayRingtone(BaseApplication.getApplication())) {
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            builder.setSound(Uri.parse("android.resource://" + AppUtils.getAppPackageName() + "/" + R.raw.pushsound));
        }
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setSmallIcon(R.drawable.ic_notification_md);
        builder.setColor(appContext.getResources().getColor(R.color.colorff7517));
        builder.setContentText(content);
        if (clickIntent != null) {
            // All notifications share this request code; PendingIntents whose intents differ only
            // in extras are reused, and FLAG_UPDATE_CURRENT gives them the newest extras.
            PendingIntent contentIntent = PendingIntent.getActivity(appContext, R.string.meipai_app_name, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
        }
        // 创建通知
        notification = builder.build();
        notification.tickerText = content;//通知首次出现在通知栏，带上升动画效果的
        // Ids 50 to 10049, so notifications usually stack; a repeated id replaces the earlier one.
        int random = new Random().nextInt(10000);
        nm.notify(50 + random, notification);

    }


    /**
     * Acts only for tapped pushes; launchMain false opens the default openapp URI instead of the
     * payload target.
     */
    private void handleClickedPush(PayloadBean payloadBean, boolean launchMain) {
        if (payloadBean.isFromClickedPush()) {
            startApp(launchMain ? payloadBean : null);
        }
    }

    /**
     * 显示SCHEME通知
     */
    private void showSchemeNotification(MTSchemeBean mtSchemeBean, boolean fromClickedPush) {
        SchemeBuilder builder = OpenAppScheme.openApp(appContext, mtSchemeBean);
        if (fromClickedPush) {
            // A tapped scheme push runs the scheme directly; otherwise it is shown as a
            // notification.
            builder.execute();
        } else {
            SchemeBuilder.SchemeInfo schemeJumpInfo = builder.getSchemeInfo();
            //开启通知
            String CHANNEL_DEFAULT_ID = "default_channel";
            Notification notification;
            NotificationCompat.Builder nbuilder = new NotificationCompat.Builder(appContext, CHANNEL_DEFAULT_ID);
            nbuilder.setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle(schemeJumpInfo.getTitle()) // 设置通知栏标题
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_launcher))
                    .setContentText(schemeJumpInfo.getContent());

            nbuilder.setColor(appContext.getResources().getColor(R.color.colorff7517));
            nbuilder.setSmallIcon(R.drawable.ic_launcher);
            nbuilder.setSmallIcon(R.drawable.ic_notification_md);
            Intent intent = MTSchemeActivity.createIntent(appContext, schemeJumpInfo.getSchemeUri());
            nbuilder.setContentIntent(PendingIntent.getActivity(appContext, R.string.meipai_app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            // 创建通知
            notification = nbuilder.build();
            notification.tickerText = schemeJumpInfo.getContent();//通知首次出现在通知栏，带上升动画效果的
            // Fixed id, so a newer scheme notification replaces the previous one.
            int notifyId = 20000;
            nm.notify(notifyId, notification);
        }
    }

    private Intent buildIntent(PayloadBean payloadBean) {
        Intent clickIntent;
        String uriStr = payloadBean.getUrl();
        // Web links are converted with buildWebViewScheme before the scheme check.
        if (URLUtil.isNetworkUrl(uriStr)) {
            uriStr = StoragePaths.buildWebViewScheme(uriStr);
        }
        // Only mtyum URIs keep the payload target; anything else opens the app by package name.
        if (SchemeIntents.isMtyumScheme(uriStr)) {
            String dispatchUriStr = UrlUtils.appendParam(uriStr, "localfrom", "Push");
            if (ApplicationConfigure.isAlphaOrInternal()) {
                Debug.i("Push", "Push: notify uri = " + dispatchUriStr);
            }
            clickIntent = SchemeIntents.createViewIntentFromString(dispatchUriStr);
            clickIntent.putExtra("params", new SchemeParams(32));
        } else {
            String defaultUri = "mtyum://openapp?packagename=" + AppUtils.getAppPackageName();
            clickIntent = SchemeIntents.createViewIntentFromString(defaultUri);
        }
        return clickIntent;
    }

    private void postEvent(PayloadBean pushPayloadBean) {
        EventBus.getDefault().post(pushPayloadBean);
    }

    /**
     * 设置清除reminders计数
     */
    public void clearCategory(MessageCategory category) {
        // Each category resets both its unread value and its stored count.
        if (MessageCategory.AT.equals(category)) {
            PushPreferences.setUnreadAt(appContext, 0);
            PushPreferences.clearAtCount(appContext);
        } else if (MessageCategory.COMMENT.equals(category)) {
            PushPreferences.setUnreadComment(appContext, 0);
            PushPreferences.clearCommentCount(appContext);
        } else if (MessageCategory.LIKE.equals(category)) {
            PushPreferences.setUnreadLike(appContext, 0);
            PushPreferences.clearLikeCount(appContext);
        } else if (MessageCategory.FOLLOW.equals(category)) {
            PushPreferences.setUnreadFollow(appContext, 0);
            PushPreferences.clearFollowCount(appContext);
        }
        // Posted even for a category not matched above, so listeners always get the current stored
        // RemindBean.
        postEvent(new PayloadBean(PushPreferences.getRemindBean(appContext)));
    }

    public void startApp(@Nullable PayloadBean payloadBean) {
        Intent startIntent;
        if (ApplicationConfigure.isAlphaOrInternal()) {
            Debug.i("Push", "from Click PUSH ! startApp");
        }
        if (payloadBean == null) {
            startIntent = SchemeIntents.createViewIntentFromString("mtyy://openapp?packagename=" + AppUtils.getAppPackageName());
        } else {
            startIntent = buildIntent(payloadBean);
        }
        // Required when starting an activity from the application context.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(startIntent);
    }
    /**
     * 清除通知信息
     *
     */
    public void clearAll() {
        nm.cancelAll();
        PushPreferences.clearAll(appContext);

        // The empty RemindBean carries no desc or scheme bean, so this never posts a notification.
        PayloadBean pushPayloadBean = new PayloadBean(new RemindBean());
        notifyPayload(pushPayloadBean);

    }
    public void notifyPayload(PayloadBean payloadBean) {
        // Order matters: null is ignored, a scheme bean wins over everything, then a stale
        // message, an empty desc or disabled push each stop before a notification is built.
        Debug.i("Push", "+++++ Notifier.notify +++++");
        if (payloadBean == null) {
            Debug.w("Push", "payloadBean == null!");
            return;
        }
        if (payloadBean.getMtSchemeBean() != null) {
            // 显示SCHEME通知
            showSchemeNotification(payloadBean.getMtSchemeBean(), payloadBean.isFromClickedPush());
            return;
        }
        RemindBean message = payloadBean.getMessage();
        if (message != null) {
            long newTime = message.getTime();
            // A message not newer than the stored unread timestamp is stale: it is neither saved
            // nor posted, and only a tap is honoured.
            if (newTime <= PushPreferences.getUnreadTimestamp(appContext)) {
                handleClickedPush(payloadBean, true);
                return;
            }
            PushPreferences.saveRemindBean(appContext, message);
            postEvent(payloadBean);
        }
        // 不显示 desc 为空的payload
        if (TextUtils.isEmpty(payloadBean.getDesc())) {
            handleClickedPush(payloadBean, true);
            return;
        }
        // 通知推送设置
        if (!SettingConfig.canPush(appContext)) {
            handleClickedPush(payloadBean, true);
            return;
        }
        Intent clickIntent = buildIntent(payloadBean);
        // A tapped push opens its target directly with no badge change.
        if (payloadBean.isFromClickedPush()) {
            clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(clickIntent);
        } else {
            // The badge is updated only for notifications actually shown.
            PushMessageUtils.updateBadge(clickIntent, message);
            showNotification(payloadBean, clickIntent);
        }
    }
}
