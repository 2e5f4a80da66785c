/* Stand-in for the base library's BaseApplication: an Application that keeps itself for static access. */
package com.renvozo.library.application;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {
    private static BaseApplication application;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        application = this;
    }

    public static BaseApplication getApplication() {
        return application;
    }

    public static BaseApplication getBaseApplication() {
        return application;
    }

    public static BaseApplication getContext() {
        return application;
    }

    public static BaseApplication a() {
        return application;
    }

    public static BaseApplication b() {
        return application;
    }
}
