package com.renvozo.meipaimv.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * Shows the platform date picker. The listener gets the month 1-based (January is 1), while the
 * initial month given is 0-based as in Calendar.
 */
public final class DatePickerDialogHelper {

    public interface OnDateSetListener {
        void onDateSet(int year, int month, int day);
    }

    private DatePickerDialogHelper() {
    }

    public static void showDatePicker(Context context, int year, int month, int day, final OnDateSetListener listener) {
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                if (listener != null) {
                    listener.onDateSet(y, m + 1, d);
                }
            }
        }, year, month, day).show();
    }
}
