/*
 * Holds the physical screen dimensions in a lazily created singleton. They are measured once, when
 * first requested, and stored as a short side and a long side, so the orientation at that moment
 * does not matter. isLargeScreen compares the two sides, and the values are never refreshed after
 * construction.
 */
package com.renvozo.meipaimv.util;

import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;

public class ScreenSize {

    public static final String TAG = ScreenSize.class.getSimpleName();

    private static volatile ScreenSize instance;
    private int shortSize;
    private int longSize;

    public static ScreenSize getInstance() {
        if (instance == null) {
            synchronized (ScreenSize.class) {
                if (instance == null) {
                    instance = new ScreenSize();
                }
            }
        }
        return instance;
    }

    private ScreenSize() {
        initScreenSize();
    }

    public static boolean isLargeScreen() {
        float shortSize = ScreenSize.getInstance().getShortSize();
        float longSize = ScreenSize.getInstance().getLongSize();
        // Float division gives the aspect ratio: 1080x2160 is 2.0 and counts as large, while
        // 1080x1920 is about 1.78 and does not.
        return longSize / shortSize >= 2;
    }

    private void initScreenSize() {
        //获取真实大小
        Display display = ((WindowManager) BaseApplication.a().getSystemService(BaseApplication.a().WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // getRealSize includes system decorations such as the navigation bar; the pre-KitKat
            // getSize fallback reports only the area available to the app.
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }

        if (size.y > size.x) {
            longSize = size.y;
            shortSize = size.x;
        } else {
            longSize = size.x;
            shortSize = size.y;
        }
        Debug.b(TAG, "Screen Real Size = " + shortSize + " * " + longSize);
    }

    public int getShortSize() {
        return shortSize;
    }

    public int getLongSize() {
        return longSize;
    }
}
