/*
 * A singleton that runs two location sources at once, the Baidu LocationClient and the system
 * LocationManager network provider, and passes the first usable result to the waiting observers.
 * addObserver registers an observer and, unless a lookup is already running, starts both sources.
 * A valid Baidu fix stops the network request, and any network-provider update stops both. Either
 * path then calls notifyObservers, which empties the list. A timer limits the Baidu attempt to
 * timeout milliseconds. The baiduFailed and googleDisabled flags let one side report null once the
 * other side has also failed.
 */
package com.renvozo.meipaimv.util.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.bean.GeoBean;
import com.renvozo.meipaimv.config.GeoConfig;
import com.renvozo.meipaimv.util.debug.DebugConfig;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LocationHelper {

	private static volatile LocationManager systemLocationManager;
	private static volatile LocationClient baiduLocationClient = null;

	private volatile static LocationHelper instance = null;

	private GeoBean lastGeoBean;
	private BDLocation lastBaiduLocation;

	/**
	 * locating blocks a second start while a lookup is running. baiduFailed and googleDisabled
	 * record which source has failed, so the other side knows when to report null.
	 */
	private boolean locating, baiduFailed, googleDisabled;

	private Timer timer;
	private BDLocationListener baiduListener = new BaiduLocationListener();

	/**
	 * 定位超时时间10秒
	 */
	private int timeout = 10000;

	/**
	 * Observers waiting on the current lookup. The list also serves as the lock for itself and for
	 * cancelling the timer.
	 */
	private final ArrayList<LocateObserver> observers = new ArrayList<LocateObserver>(4);

	private LocationListener googleListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (DebugConfig.isDebug()) {
				Debug.d("locate", "google定位->mNetWorkListener->onStatusChanged");
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (DebugConfig.isDebug()) {
				Debug.d("locate", "google定位->mNetWorkListener->onStatusChanged");
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (DebugConfig.isDebug()) {
				Debug.d("locate", "google定位->mNetWorkListener->onStatusChanged");
			}
			// If Baidu has already failed, no source is left to answer, so waiting observers
			// receive null.
			googleDisabled = true;
			if (baiduFailed) {
				notifyObservers((GeoBean) null);
			}
		}

		@Override
		public void onLocationChanged(final Location location) {
			if (DebugConfig.isDebug()) {
				if (location != null) {
					Debug.i("locate", "google onLocationChanged :\n" + location.toString());
				} else {
					Debug.i("locate", "google onLocationChanged : location is null !");
				}
			}
			// Any update from the network provider ends both sources, even a null one; a null
			// location still notifies observers with null.
			stopBaiduLocation();
			stopGoogleLocation();
			GeoBean bean = null;
			if (location != null) {
				googleDisabled = false;
				bean = new GeoBean(location.getLatitude(), location.getLongitude());
				lastGeoBean = bean;
			}
			notifyObservers(bean);
		}
	};

	private LocationHelper() {

	}

	/**
	 * Double-checked locking; it relies on instance being volatile so other threads see a fully
	 * built object.
	 */
	public static LocationHelper getInstance() {
		if (instance == null) {
			synchronized (LocationHelper.class) {
				if (instance == null) {
					instance = new LocationHelper();
				}
			}
		}
		return instance;
	}

	private String formatLocation(BDLocation location) {
		StringBuffer sb = new StringBuffer(256);
		sb.append("time : ");
		sb.append(location.c());
		sb.append("\nerror code : ");
		sb.append(location.i());
		sb.append("\nlatitude : ");
		sb.append(location.d());
		sb.append("\nlontitude : ");
		sb.append(location.e());
		sb.append("\nradius : ");
		sb.append(location.g());
		if (location.i() == 61) {
			sb.append("\nspeed : ");
			sb.append(location.f());
			sb.append("\nsatellite : ");
			sb.append(location.j());
			sb.append("\ndirection : ");
			sb.append("\naddr : ");
			sb.append(location.n());
			sb.append(location.k());
		} else if (location.i() == 161) {
			sb.append("\naddr : ");
			sb.append(location.n());
			sb.append(" " + location.q());
			sb.append(" " + location.r());
			sb.append(" " + location.o());
			sb.append(" " + location.p());
			sb.append(" " + location.s());
			sb.append(" " + location.t());
			sb.append("\noperationers : ");
			sb.append(location.w());
			sb.append("\naddr : ");
			sb.append(location.n());
		}
		return sb.toString();
	}

	/**
	 * 校验坐标是否有效
	 * 
	 * @param lat
	 *            纬度
	 * @param lng
	 *            经度
	 */
	public static boolean isValidCoordinate(double lat, double lng) {
		// Rejects the pair (1, 1) and any value equal to Double.MIN_VALUE, the smallest positive
		// double rather than the most negative. For example, (0, 0) and (1, 2) both pass, but (1,
		// 1) fails.
		return !(lat == 1 && lng == 1) && !(lat == Double.MIN_VALUE || lng == Double.MIN_VALUE);
	}

	/**
	 * 初始化百度与Google定位客户端
	 */
	public static void start() {
		// Must run before addObserver. While the clients are null, the start methods do nothing.
		initBaiduClient();
		initGoogleManager();
	}

	/**
	 * Google定位
	 */
	private void startGoogleLocation() {
		try {
			if (systemLocationManager != null) {
				if (DebugConfig.isDebug()) {
					Debug.v("locate", "----- 开始google定位 ------");
				}
				// Reset so that a disabled report left from an earlier lookup does not make a
				// Baidu failure report null at once.
				googleDisabled = false;
				// 注册请求器
				systemLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, googleListener,
						Looper.getMainLooper());
			} else {
				if (DebugConfig.isDebug()) {
					Debug.e("locate", "无法执行google定位->isProviderEnabled NETWORK_PROVIDER false");
				}
			}
		} catch (Throwable e) {
			// Any failure while registering for updates is logged and swallowed here.
			Debug.d("locate", e);
			return;
		}
	}

	/**
	 * 百度定位
	 */
	private void startBaiduLocation() {
		// Nothing is started when start() has not created the client.
		if (baiduLocationClient != null) {
			baiduFailed = false;
			baiduLocationClient.a(baiduListener);
			if (!baiduLocationClient.b()) {
				baiduLocationClient.c();
			}
			baiduLocationClient.a();
			// Cancels a timer left from an earlier lookup, so only one timeout is pending.
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// When the timeout fires, a stored Baidu fix with valid coordinates wins; it
					// may come from an earlier lookup. Otherwise null is reported only if the
					// network provider is disabled or has never produced a fix, which leaves it
					// free to answer later.
					if (lastBaiduLocation != null && isValidCoordinate(lastBaiduLocation.d(), lastBaiduLocation.e())) {
						stopGoogleLocation();
						GeoBean bean = new GeoBean(lastBaiduLocation.d(), lastBaiduLocation.e());
						notifyObservers(bean);
					} else if (googleDisabled || lastGeoBean == null) {
						notifyObservers((GeoBean) null);
					}
					stopBaiduLocation();// 关闭服务
				}
			}, timeout);
		}
	}

	/**
	 * 停止百度定位
	 */
	private void stopBaiduLocation() {
		// 关闭服务
		if (DebugConfig.isDebug()) {
			Debug.i("locate", "stopBDLocationService");
		}
		if (baiduLocationClient != null) {
			baiduLocationClient.d();
		}
		// Cancels under the observers lock, the same lock addObserver holds while
		// startBaiduLocation replaces the timer.
		synchronized (observers) {
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
		}
		// Clearing locating lets the next addObserver start a new lookup.
		locating = false;
	}

	/**
	 * 停止Google定位
	 */
	private void stopGoogleLocation() {
		// 关闭服务
		if (DebugConfig.isDebug()) {
			Debug.i("locate", "stopGoogleLocationService");
		}
		if (systemLocationManager != null) {
			try {
				systemLocationManager.removeUpdates(googleListener);
			} catch (Exception e) {
				Debug.i(e);
			}
		}
		locating = false;
	}

	private class BaiduLocationListener implements BDLocationListener {
		@Override
		public void a(final BDLocation location) {
			if (DebugConfig.isDebug()) {
				if (location != null) {
					Debug.i("locate", "BDLocationListener onReceiveLocation :\n" + location.toString());
				} else {
					Debug.e("locate", "BDLocationListener onReceiveLocation :location is null !");
				}
			}
			if (baiduLocationClient != null) {
				baiduLocationClient.d();
			}
			// A null result marks Baidu as failed, and null is reported only if the network
			// provider is already disabled.
			if (location == null) {
				baiduFailed = true;
				if (googleDisabled) {
					notifyObservers((GeoBean) null);
				}
			} else {
				baiduFailed = false;
				lastBaiduLocation = location;
				GeoConfig.saveGeoAddress(location.n());
				if (DebugConfig.isDebug()) {
					Debug.v("locate", "location info : " + formatLocation(location));
				}
				// Valid coordinates end the network-provider request and deliver the fix.
				if (isValidCoordinate(location.d(), location.e())) {
					if (DebugConfig.isDebug()) {
						Debug.i("locate", "BDLocationListener notifyObservers geo[lat:" + location.d()
								+ ",lng:" + location.e() + "]");
					}
					stopGoogleLocation();
					GeoBean bean = new GeoBean(location.d(), location.e());
					notifyObservers(bean);
				} else {
					// Invalid coordinates leave the network provider running so it can still
					// answer. locating is cleared so a new addObserver can start again.
					locating = false;
					if (googleDisabled) {
						notifyObservers((GeoBean) null);
					}
				}
			}
		}

	}

	/**
	 * 初始化百度客户端
	 */
	private static void initBaiduClient() {
		baiduLocationClient = new LocationClient(BaseApplication.getApplication().getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.a(LocationClientOption.LocationMode.Battery_Saving);
		option.a("gcj02");
		option.a(30000);
		option.a(true);
		option.b(true);
		option.b(10000);
		baiduLocationClient.a(option);
	}

	/**
	 * 初始化Google定位客户端
	 */
	private static void initGoogleManager() {
		systemLocationManager = (LocationManager) BaseApplication.getApplication().getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Copies and clears the list before calling out, so each registered observer is called once
	 * per registration and a second notify for the same lookup reaches nobody. Callbacks run while
	 * the observers lock is held.
	 */
	public void notifyObservers(GeoBean geo) {
		synchronized (observers) {
			ArrayList<LocateObserver> pending = new ArrayList<LocateObserver>(observers);
			observers.clear();
			for (LocateObserver observableObserver : pending) {
				if (observableObserver != null) {
					observableObserver.onLocate(geo);
				}
			}
			if (DebugConfig.isDebug()) {
				Debug.i("locate", "mObserversList cleared !");
			}
		}
	}

	/**
	 * 注册监听.
	 * 
	 * @param observer
	 *            观察者
	 */
	public void addObserver(LocateObserver observer) {
		synchronized (observers) {
			// A repeated registration is ignored apart from a debug log.
			if (!observers.contains(observer)) {
				observers.add(observer);
			} else {
				if (DebugConfig.isDebug()) {
					Debug.e("locate", "already register ILocateObserver=" + observer);
				}
			}
			// Only the first observer of a lookup starts the sources; later ones wait for the same
			// result.
			if (!locating) {
				locating = true;
				startBaiduLocation();// 先开启百度定位
				startGoogleLocation();// 再开启谷歌定位
			} else {
				if (DebugConfig.isDebug()) {
					Debug.e("locate", "无法立即操作！！locating = true");
				}
			}
		}
	}
}
