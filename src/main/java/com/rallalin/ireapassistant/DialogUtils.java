package com.rallalin.ireapassistant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Plain message dialogs with one OK button. The titled forms all show the same dialog.
 */
public class DialogUtils {

    public static void showMessage(String message, Context context) {
        showMessageWithAction(message, context, null);
    }

    public static void showMessageWithAction(String message, Context context, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, listener).show();
    }

    public static void showMessage(String title, String message, Context context) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).show();
    }

    public static void showTitledMessage(String title, String message, Context context) {
        showMessage(title, message, context);
    }

    public static void showDialog(String title, String message, Context context) {
        showMessage(title, message, context);
    }

    public static void showAlert(String title, String message, Context context) {
        showMessage(title, message, context);
    }

    public static void showTitledAlert(String title, String message, Context context) {
        showMessage(title, message, context);
    }
}
