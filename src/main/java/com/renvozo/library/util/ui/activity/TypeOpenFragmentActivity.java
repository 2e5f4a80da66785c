package com.renvozo.library.util.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Keeps the "open type" the starter passed in the extra "default_open_type" (-1 when none).
 */
public class TypeOpenFragmentActivity extends FragmentActivity {

    /**
     * Log tag of the activity: its simple class name.
     */
    protected final String TAG = getClass().getSimpleName();

    private int openType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTypeOpenEnabled() && getIntent() != null) {
            openType = getIntent().getIntExtra("default_open_type", -1);
        }
    }

    public boolean isTypeOpenEnabled() {
        return false;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }
}
