package com.renvozo.meipaimv.util.location;

import com.renvozo.meipaimv.bean.GeoBean;

/**
 * Hears the result of one location request made through LocationHelper.addObserver; observers
 * are dropped after the result is handed out.
 */
public interface LocateObserver {
    void onLocate(GeoBean geo);
}
