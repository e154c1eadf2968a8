// Stand-in for Kongzue DialogV2's MessageDialog: a one-button android.app.AlertDialog.
package com.kongzue.dialog.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MessageDialog {

    /**
     * Returns a platform AlertDialog, where DialogV2 returns its own MessageDialog object.
     */
    public static AlertDialog show(Context context, String title, String message) {
        return show(context, title, message, context.getString(android.R.string.ok), null);
    }

    public static AlertDialog show(Context context, String title, String message, String okText,
                                   DialogInterface.OnClickListener onOkClickListener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(okText, onOkClickListener).show();
    }
}
