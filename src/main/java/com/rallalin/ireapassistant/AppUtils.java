package com.rallalin.ireapassistant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * Alert and confirm dialogs, and the date and number helpers that the screens share.
 */
public class AppUtils {

    public static void showAlert(Context context, String message) {
        showAlertWithListener(context, message, null);
    }

    public static void showAlertWithListener(Context context, String message, DialogInterface.OnClickListener listener) {
        DialogUtils.showMessageWithAction(message, context, listener);
    }

    public static void showConfirmDialog(Context context, String message, DialogInterface.OnClickListener okListener,
                                         DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, okListener)
                .setNegativeButton(R.string.cancel, cancelListener).show();
    }

    /** The calendar at midnight of the given date. */
    public static Calendar startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The value as a decimal, so that two amounts compare without binary rounding. */
    public static BigDecimal toBigDecimal(double value) {
        return BigDecimal.valueOf(value);
    }
}
