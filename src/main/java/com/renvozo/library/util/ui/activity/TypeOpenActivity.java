/*
 * Reads the int extra "default_open_type" once in onCreate and returns it from getOpenType; it
 * stays -1 when there is no intent or no such extra.
 */
package com.renvozo.library.util.ui.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The plain-Activity twin of {@link TypeOpenFragmentActivity}.
 */
public class TypeOpenActivity extends Activity {

    private int openType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            openType = getIntent().getIntExtra("default_open_type", -1);
        }
    }

    public int getOpenType() {
        return openType;
    }
}
