/*
 * Runs a repeating heartbeat request to the polling API and records any upgrade version the server
 * returns. start or startPolling clears any pending tick, marks the manager running and sends a
 * request at once. The callback's success, exception and error-bean paths all end in loop2, as
 * does a missing network. loop2 posts a delayed message to a main-looper handler, and that handler
 * calls requestInteract again. The delay is the last successful response's interval in seconds,
 * 180 until one arrives, and stopPolling ends the cycle by setting stopped and removing the
 * pending message.
 */
package com.renvozo.meipaimv.community.polling;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.CommonApi;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.VersionBean;
import com.renvozo.meipaimv.event.EmptyModelThree;

import org.greenrobot.eventbus.EventBus;

public class PollingManager {

	private static final String TAG = "APIPollingManager";
	/**
	 * Seconds between requests; replaced by the interval of every successful response.
	 */
	private int pollInterval = PollingBean.DEFAULT_CYCLE;
	private VersionBean upgradeVersion;
	/**
	 * Starts true, so loop2 schedules nothing until start or startPolling has run.
	 */
	private boolean stopped = true;
	/**
	 * volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile PollingManager sInstance = null;

	/**
	 * 单例模式
	 */
	public static PollingManager getInstance() {
		// The check is repeated inside the lock so two racing first callers still create only one
		// instance.
		if (sInstance == null) {
			synchronized (PollingManager.class) {
				if (sInstance == null) {
					sInstance = new PollingManager();
				}
			}
		}
		return sInstance;
	}

	/**
	 * 主线程上的心跳消息Handler
	 */
	private static final ThreadLocal<Handler> sHandler = new ThreadLocal<Handler>() {


		@Override
		protected Handler initialValue() {
			return createHandler();
		}

		protected Handler createHandler() {
			// Bound to the main looper, so handleMessage runs on the main thread whichever thread
			// posted; the ThreadLocal gives each calling thread its own Handler object.
			return new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 1:
							PollingManager polling = ((PollingManager) msg.obj);
							if (polling != null) {
								// Timed requests always use status 3.
								polling.requestInteract(3);
							}
							break;
						default:
							break;
					}
				}
			};
		}
	};

	/**
	 * 执行下一次的异步请求轮询数据
	 *
	 * @param cardiacCycle ,下次请求间隔
	 */
	private void scheduleLoop(int cardiacCycle) {
		Debug.d(TAG, "loop cardiacCycle=" + cardiacCycle);
		// what 1 is the tick message and obj carries the manager the handler calls back into.
		Message msg = sHandler.get().obtainMessage(1, this);
		// Seconds to milliseconds: an interval of 180 gives a delay of 180000 ms.
		sHandler.get().sendMessageDelayed(msg, cardiacCycle * 1000);
	}

	/**
	 * 发起轮询请求
	 *
	 * @param status 请求状态
	 */
	private void requestInteract(int status) {
		Debug.d(TAG, "onTimeOut request interact status=" + status);
		// Without a network the request is skipped but loop2 still runs, so polling resumes on a
		// later tick.
		if (NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
			CommonApi.InteractParams params = new CommonApi.InteractParams();
			params.status = status;
			new CommonApi(AccountHelper.getOauthBean()).fetchPolling(params,
					mPollCallback);
		} else {
			Debug.e(TAG, "onTimeOut can not network ");
			loop2();
		}
	}

	/**
	 * 未停止时安排下一次轮询
	 */
	private void loop2() {
		Debug.d(TAG, "loop() stopped = " + stopped);
		// A callback that arrives after stopPolling schedules nothing because stopped is already
		// true.
		if (!stopped) {
			scheduleLoop(pollInterval);
		}
	}

	/**
	 * 请求轮询接口 回调
	 */
	private ApiRequest<PollingBean> mPollCallback = new ApiRequest<PollingBean>() {

		@Override
		public void onSuccess(int statusCode, PollingBean bean) {
			super.onSuccess(statusCode, bean);
			Debug.d(TAG, "postComplete bean=" + bean.interval);
			pollInterval = bean.interval;
			// A response without upgrade data leaves the previously stored version in place.
			if (bean.upgrade != null) {
				setUpgradeVersion(bean.upgrade);
			}
			loop2();
		}

		@Override
		public void onException(APIException e) {
			super.onException(e);
			Debug.w(TAG, "postException " + e.errorType);
			loop2();
		}

		@Override
		public void onErrorBean(ErrorBean error) {
			super.onErrorBean(error);

			Debug.w(TAG, "postAPIError " + error.getError());
			loop2();
		}
	};

	/**
	 *设置有更新的版本号,并且发出更新事件
	 */
	public void setUpgradeVersion(@Nullable VersionBean versionBean) {
		// Stored before the event is posted, so subscribers that call getUpgradeVersion see the
		// new value.
		upgradeVersion = versionBean;
		EventBus.getDefault().post(
				new EmptyModelThree());
	}

	/**
	 * 开始轮询
	 */
	public void start() {
		Debug.d(TAG, "start");
		// Removes any queued tick first so a restart does not leave an old tick pending; stopped
		// must then be reset because stopPolling sets it.
		stopPolling();
		stopped = false;
		// The first request sends status 2, while startPolling and every timed request send 3.
		requestInteract(2);
	}

	/**
	 * 开始轮询
	 */
	public void startPolling() {
		Debug.d(TAG, "startPolling");
		stopPolling();
		stopped = false;
		requestInteract(3);
	}

	/**
	 *停止轮询
	 */
	public void stopPolling() {
		Debug.d(TAG, "stopPolling");
		stopped = true;
		sHandler.get().removeMessages(1);
	}

	/**
	 * 返回有更新的版本号
	 */
	public @Nullable VersionBean getUpgradeVersion() {
		return upgradeVersion;
	}
}
