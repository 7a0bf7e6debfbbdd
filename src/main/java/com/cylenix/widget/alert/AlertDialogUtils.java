/*
 * Three factories for alert dialogs, all through AlertDialog.Builder: one button with a listener,
 * one or two buttons that only dismiss, and a confirm dialog with a listener on each button. Each
 * returns the dialog without showing it.
 */
package com.cylenix.widget.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds alert dialogs; the caller shows them.
 */
public class AlertDialogUtils {

    /** One button; the listener may be null (the button then only dismisses). */
    public static AlertDialog createSimpleAlert(Context context, String title, String message, String textPositiveButton,
                                                DialogInterface.OnClickListener positiveListener) {
        // A String in the fifth place matches only the Object overload, while a literal null
        // matches both and Java picks this more specific one.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(textPositiveButton, positiveListener)
                .create();
    }

    /**
     * Two buttons that only dismiss; no second button when its text is null. The text is typed
     * Object so that a literal null in the fifth place picks the listener overload above.
     */
    public static AlertDialog createSimpleAlert(Context context, String title, String message, String textPositiveButton,
                                                Object textNegativeButton) {
        // The positive button always appears, with no listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(textPositiveButton, null);
        if (textNegativeButton != null) {
            // toString turns any non-null value into the label, so a CharSequence or other object
            // works too.
            builder.setNegativeButton(textNegativeButton.toString(), null);
        }
        return builder.create();
    }

    /**
     * The negative button carries the first text and listener, the positive one the second.
     */
    public static AlertDialog createConfirmDialog(Context context, String title, String message, String textNegativeButton,
                                                 String textPositiveButton, DialogInterface.OnClickListener negativeListener,
                                                 DialogInterface.OnClickListener positiveListener) {
        // Adding the negative button first does not change the layout: the platform places each
        // button by its role.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(textNegativeButton, negativeListener)
                .setPositiveButton(textPositiveButton, positiveListener)
                .create();
    }
}
