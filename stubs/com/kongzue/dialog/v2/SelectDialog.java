// Stand-in for Kongzue DialogV2's SelectDialog: an OK/cancel android.app.AlertDialog.
package com.kongzue.dialog.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SelectDialog {

    /** OK runs the listener; the plain cancel button only dismisses. */
    public static AlertDialog show(Context context, String title, String message,
                                   DialogInterface.OnClickListener onOkClickListener) {
        return show(context, title, message, context.getString(android.R.string.ok), onOkClickListener,
                context.getString(android.R.string.cancel), null);
    }

    public static AlertDialog show(Context context, String title, String message,
                                   String okText, DialogInterface.OnClickListener onOkClickListener,
                                   String cancelText, DialogInterface.OnClickListener onCancelClickListener) {
        // A platform AlertDialog is built and returned here, where DialogV2 returns its own styled
        // SelectDialog object.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(okText, onOkClickListener)
                .setNegativeButton(cancelText, onCancelClickListener).show();
    }
}
