/*
 * Decides whether the homepage feed switch is on for a homepage owner, keeping one state for the
 * account in the current OauthBean and one for every other owner. A homepage counts as master when
 * ownerId equals that OauthBean's uid. onSwitchChanged writes the new value through
 * FeedSwitchStore, together with a time in seconds. isFeedSingleOpen reads the stored value back
 * and picks between it and the in-memory state by timestamp. The shared INSTANCE owns the store
 * and both in-memory states.
 */
package com.renvozo.meipaimv.community.homepage.feedswitch;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.community.homepage.util.HomepageLog;

import java.util.Locale;

/**
 * 主页 feed 开关状态管理
 * <p>
 * {@link FeedSwitchManager#isFeedSingleOpen(long)}
 * 比较内存中的状态和本地缓存的状态，返回保存时间较新的一个；都没有时默认为开启。
 * <p>
 * {@link FeedSwitchManager#onSwitchChanged(long, boolean)}
 * 用户打开或者关闭开关时，区分主账号和客态账号，把操作状态和操作时间保存到本地缓存 {@link FeedSwitchState}。
 */
public class FeedSwitchManager {
    public static final FeedSwitchManager INSTANCE = new FeedSwitchManager();

    private final FeedSwitchStore store;
    /**
     * 主账号开关缓存状态
     */
    private FeedSwitchState masterState;
    /**
     * 客态账号开关缓存状态
     */
    private FeedSwitchState guestState;

    private FeedSwitchManager() {
        store = new FeedSwitchStore();
        // Both in-memory states start on with timestamp 0. Any stored state with a positive
        // timestamp therefore wins in pickState, and with nothing stored the answer is on.
        masterState = defaultState();
        guestState = defaultState();
    }


    private static FeedSwitchState defaultState() {
        return new FeedSwitchState(true, 0);
    }

    /**
     * 选择较新的{@code FeedSwitchState}状态
     *
     * @param inMemory 内存中缓存的状态，可為null
     * @param inDisk   硬盘中缓存的状态，可為null
     * @return 若內存状态为空或不比硬盘状态新, 返回硬盘缓存，否则返回内存缓存，若两者都为空，返回默认状态
     */
    @NonNull
    private static FeedSwitchState pickState(@Nullable FeedSwitchState inMemory, @Nullable FeedSwitchState inDisk) {
        FeedSwitchState newestState;
        if (inMemory == null && inDisk != null) {
            newestState = inDisk;
        } else if (inMemory != null && inDisk == null) {
            newestState = inMemory;
        } else if (inMemory == null) {
            newestState = defaultState();
        } else {
            // Ties go to disk: memory at 100 s and disk at 100 s returns disk. Only a strictly
            // newer memory state wins.
            newestState = inMemory.timestamp > inDisk.timestamp ? inMemory : inDisk;
        }
        return newestState;
    }

    /**
     * 记录开关的切换状态
     * <p>
     * 1. 缓存当前开关状态,true 表示开启，false 表示关闭
     * 2. 缓存时间，为当前状态缓存的时间
     *
     * @param ownerId 其中开关的主页所有者id
     * @param enabled 是否开启开关
     */
    public void onSwitchChanged(long ownerId, boolean enabled) {
        // The save time is reduced from milliseconds to seconds by integer division, so 5,250 ms
        // becomes 5, in the same unit as FeedSwitchState.timestamp.
        boolean isMasterAccount = AccountHelper.getOauthBean().getUid() == ownerId;
        // 修改状态后立刻写回本地缓存
        store.saveState(isMasterAccount, enabled, System.currentTimeMillis() / 1000L);

        if (HomepageLog.isDebugEnabled()) {
            HomepageLog.log("FeedSwitchManager",
                    String.format("clickSwitch %b", enabled));
        }
    }

    /**
     * 判断用户是否是开启状态
     *
     * @param ownerId 其中开关的主页所有者id
     * @return 返回{@code true}证明开关为开启状态，否则为关闭状态
     */
    public boolean isFeedSingleOpen(long ownerId) {
        boolean isMasterAccount = AccountHelper.getOauthBean().getUid() == ownerId;
        // 从SharedPreferences中读取
        FeedSwitchState fromDisk = store.readState(isMasterAccount);
        FeedSwitchState inMemory = isMasterAccount ? masterState : guestState;

        FeedSwitchState newestState = pickState(inMemory, fromDisk);
        if (HomepageLog.isDebugEnabled()) {
            HomepageLog.log("FeedSwitchManager",
                    String.format(Locale.getDefault(), "checkFeedSingleOpen %b", newestState.enabled));
        }
        return newestState.enabled;
    }


}
