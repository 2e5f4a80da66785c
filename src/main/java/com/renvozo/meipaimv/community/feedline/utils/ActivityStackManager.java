/*
 * Keeps a per-class record and a creation-ordered stack of live activities, fed by lifecycle
 * callbacks, and uses them to finish surplus instances of the same screen. init must run first
 * with a non-null Application: it creates the shared static map, registers the lifecycle listener
 * and chooses whether every activity class is tracked or only the listed ones. The listener
 * appends each newly created tracked activity to its class list and to the stack, and removes it
 * from both when it is destroyed. The static finish methods then walk those same lists to close
 * the middle or newer instances.
 */
package com.renvozo.meipaimv.community.feedline.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.libmtsns.framwork.SnsFramework;
import com.renvozo.meipaimv.community.HomeKeyEventBroadCastReceiver;
import com.renvozo.meipaimv.community.homepage.HomepageActivity;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailActivity;
import com.renvozo.meipaimv.community.mediadetail2.Toggleable;
import com.renvozo.meipaimv.community.push.BadgeManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Stack;

public class ActivityStackManager
{
    /**
     * When true, every created activity gets a list in activityMap. When false, only the class
     * names that init pre-registered as keys are recorded.
     */
    private static boolean trackAllActivities = true;
    /**
     * Keyed by Activity class name. Each list runs oldest to newest because new instances are
     * appended. It stays null until init receives a non-null Application, and every method treats
     * null as "nothing tracked".
     */
    private static Map<String, LinkedList<WeakReference<Activity>>> activityMap       = null;
    /**
     * Holds tracked activities in creation order. An entry is taken out when its activity is
     * destroyed, so it reflects activities still alive, bottom to top.
     */
    private static Stack<WeakReference<Activity>>                   activityStack = new Stack<>();
    /**
     * Created once by init and reused across later init calls. It is set to null only by reset(…,
     * true).
     */
    private static ActivityLifecycleListener lifecycleListener = null;

    /**
     * 关闭指定类型的Activity：只有一个实例时直接关闭，否则只保留最早的一个
     *
     * @param clsName Activity类名
     * @return 只有一个实例时返回1，否则返回实例数减一
     */
    @SuppressWarnings("WeakerAccess")
    public static int finishOlderActivities(@NonNull String clsName)
    {
        int ret = 0;

        // Before init there is nothing to finish, so the method returns 0.
        if(activityMap != null)
        {
            LinkedList<WeakReference<Activity>> activityList = activityMap.get(clsName);

            if(activityList != null && !activityList.isEmpty())
            {
                WeakReference<Activity> activityRef;

                // A lone instance is finished but left in the list. onActivityDestroyed removes it
                // later. The result is 1 even when the reference has already been cleared.
                if(activityList.size() == 1)
                {
                    Activity activity = activityList.get(0).get();

                    if(activity != null)
                    {
                        activity.finish();
                    }
                    ret = 1;
                }
                else
                {
                    // The head of the list (the oldest instance) is skipped and kept. Every later
                    // entry is finished if still referenced and is removed from the list right
                    // away through the iterator.
                    int index = 0;
                    int total = activityList.size();
                    Iterator<WeakReference<Activity>> iterator = activityList.iterator();

                    while(iterator.hasNext())
                    {
                        activityRef = iterator.next();
                        if(index == 0)
                        {
                            ++index;
                            continue;
                        }

                        Activity activity = activityRef.get();
                        if(activity != null)
                        {
                            activity.finish();
                        }

                        iterator.remove();
                    }
                    // Example: four recorded instances leave one and return 3, whether or not each
                    // reference was still live.
                    ret = total - 1;
                }
            }
        }

        return ret;
    }

    /**
     * 去掉各类页面中间多余的Activity
     */
    @SuppressWarnings("unused")
    public static void finishStaleActivities()
    {
        if (activityMap != null)
        {
            if(activityMap.isEmpty())
            {
                return;
            }

            int totalStale = 0;
            int homepageStale = 0;
            int detailsStale = 0;

            for(Map.Entry<String, LinkedList<WeakReference<Activity>>> entry : activityMap.entrySet())
            {
                LinkedList<WeakReference<Activity>> aceCacheList = entry.getValue();
                // Only positions strictly between the first and the last are visited, so the
                // oldest and newest instance of each class survive. Example: [a,b,c,d] removes b
                // and then c, leaving [a,d].
                for(int i = 1; i < aceCacheList.size() - 1; ++i)
                {
                    WeakReference<Activity> activityRef = aceCacheList.get(i);

                    if(activityRef != null)
                    {
                        aceCacheList.remove(activityRef);
                        // After the removal the next element shifts into index i, so i is stepped
                        // back to look at it again. A null entry is skipped without decrementing.
                        --i;
                        Activity activity = activityRef.get();
                        // Entries whose activity is gone or already finishing are dropped from the
                        // list but not finished or counted again.
                        if(activity != null && !activity.isFinishing())
                        {
                            ++totalStale;
                            if(activity instanceof HomepageActivity)
                            {
                                ++homepageStale;
                            }
                            else if(activity instanceof MediaDetailActivity)
                            {
                                ++detailsStale;
                            }

                            activity.finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * 启动Activity，并将它设置为DefaultOpenType
     */
    public static void startActivityWithType(Activity activity, Intent intent)
    {
        // Nothing happens when either argument is null.
        if(activity != null && intent != null)
        {
            // Writes the open-type extra with value 3 onto the caller's intent before it is
            // launched, so the caller's Intent object is modified.
            intent.putExtra("default_open_type", 3);
            activity.startActivity(intent);
        }
    }

    public static void reset(Application application, boolean removeLifecycleListener)
    {
        // Unregistering only happens when both a listener and an application exist. A later init
        // registers again.
        if(lifecycleListener != null && application != null)
        {
            application.unregisterActivityLifecycleCallbacks(lifecycleListener);
        }
        if (null != activityMap)
        {
            // Emptying the map also drops the pre-registered class keys, so init must put them
            // back.
            activityMap.clear();
        }
        // Passing false keeps the listener instance and the tracking mode for reuse by init.
        if(removeLifecycleListener)
        {
            lifecycleListener = null;
            trackAllActivities = true;
        }
    }

    /**
     * 初始化需要管理的Activity
     *
     * @param clases 管理的Activity类数组，传null则管理所有Activity
     */
    @SafeVarargs
    public static void init(Application application, @Nullable Class... clases)
    {
        // 重复调用可重置已经管理的Activity对象
        reset(application, false);
        // The default is to track everything. It is switched off below only when a non-empty class
        // list is supplied.
        trackAllActivities = true;

        if(application != null)
        {
            if(activityMap == null)
            {
                // The map is created on the first init call and kept afterwards. Passing a null
                // Application skips both map creation and registration.
                activityMap = new HashMap<>(10);
            }

            if(lifecycleListener == null)
            {
                lifecycleListener = new ActivityLifecycleListener();
            }

            // A null or empty class list means every activity class is tracked.
            if(clases != null && clases.length > 0)
            {
                trackAllActivities = false;
                for(Class cls : clases)
                {
                    if(cls != null)
                    {
                        // Pre-creating the key is what makes onActivityCreated accept this class
                        // when not tracking all classes. Null class entries are ignored.
                        activityMap.put(cls.getName(), new LinkedList<>());
                    }
                }
            }

            // reset above unregistered the same listener, so calling init again on the same
            // Application does not register it twice.
            application.registerActivityLifecycleCallbacks(lifecycleListener);
        }
    }

    /**
     * Lifecycle hooks that keep activityMap and activityStack in step with activity creation and
     * destruction. They also clear app badges when the app returns after the home key.
     */
    private static class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks
    {

        /**
         * 记录新建的Activity实例
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
            String clsName = activity.getClass().getName();
            // Activities outside the tracked set are recorded nowhere, including on the stack.
            if(activityMap != null && (trackAllActivities || activityMap.containsKey(clsName)))
            {
                LinkedList<WeakReference<Activity>> lruActivities = activityMap.get(clsName);

                // The list is created lazily when every class is tracked.
                if(lruActivities == null)
                {
                    lruActivities = new LinkedList<>();
                    activityMap.put(clsName, lruActivities);
                }

                // 已有五个实例时，移除并关闭第二早的实例
                if(lruActivities.size() == 5)
                {
                    // Caps each class at five instances. The second-oldest entry is taken out and
                    // finished so the oldest survives and the list returns to five after the new
                    // one is appended.
                    int i = 0;
                    for(WeakReference<Activity> activityItem : lruActivities)
                    {
                        if(i++ == 1)
                        {
                            if(activityItem != null)
                            {
                                lruActivities.remove(activityItem);
                                Activity activityToFinish = activityItem.get();
                                if (null != activityToFinish)
                                {
                                    activityToFinish.finish();
                                }
                            }
                            // Breaking right after the removal keeps the for-each from calling
                            // next() on the modified list, which would throw
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                }

                lruActivities.add(new WeakReference<>(activity));
                activityStack.push(new WeakReference<>(activity));
            }
        }

        /**
         * 在Activity的onDestroy()方法调用时调用
         */
        @Override
        public void onActivityDestroyed(Activity activity)
        {
            // Runs for every destroyed activity, tracked or not.
            SnsFramework.release(activity);

            String clsName = activity.getClass().getName();

            // Only classes that have a key are cleaned. The matching entry is compared by identity
            // and only the first match is removed.
            if(activityMap != null && activityMap.containsKey(clsName))
            {
                LinkedList<WeakReference<Activity>> lruActivities = activityMap.get(clsName);

                if(lruActivities != null && !lruActivities.isEmpty())
                {
                    for(WeakReference<Activity> activityItem : lruActivities)
                    {
                        if(activityItem != null && activityItem.get() == activity)
                        {
                            lruActivities.remove(activityItem);
                            break;
                        }
                    }
                }
            }
            // The stack is scanned from the bottom for this instance, and only that entry is
            // removed.
            int index = -1;
            for (int i = 0, k = activityStack.size(); i < k; i++) {
                WeakReference<Activity> weakReference = activityStack.get(i);
                if (weakReference != null && activity == weakReference.get()) {
                    index = i;
                    break;
                }
            }
            if (index >= 0)
                activityStack.remove(index);
        }

        /**
         * 变成后台时调用
         */
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {

        }

        /**
         * 在Activity的onResume()方法调用时调用
         */
        @Override
        public void onActivityResumed(Activity activity)
        {
            // 切到前台时需要清除Badge
            if (HomeKeyEventBroadCastReceiver.homeKeyPressed)
            {
                // The flag is cleared first so later resumes do not reset badges again until the
                // home key sets it once more.
                HomeKeyEventBroadCastReceiver.homeKeyPressed = false;
                BadgeManager.resetBadges(activity);
            }
        }

        /**
         * 在Activity的onStart()方法调用时调用
         */
        @Override
        public void onActivityStarted(Activity activity)
        {

        }

        /**
         * 在Activity的onStop()方法调用时调用
         */
        @Override
        public void onActivityStopped(Activity activity)
        {
            if (activityStack.isEmpty())
                return;
            int size = activityStack.size();
            for (int i = 0; i < size; i++) {
                WeakReference<Activity> weakReference = activityStack.elementAt(i);
                if (weakReference == null)
                    continue;
                Activity act = weakReference.get();
                if (act instanceof Toggleable) {
                    if (((Toggleable) act).isEnabled() == false)
                        break;
                }
            }
        }

        /**
         * 在Activity的onPause()方法调用时调用
         */
        @Override
        public void onActivityPaused(Activity activity)
        {

        }
    }
}
