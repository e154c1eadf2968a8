// Stand-in for Kongzue DialogV2's WaitDialog: one android.app.ProgressDialog at a time, closed by dismiss().
package com.kongzue.dialog.v2;

import android.app.ProgressDialog;
import android.content.Context;

public class WaitDialog {

    private static ProgressDialog dialog;

    public static ProgressDialog show(Context context, String message) {
        dismiss();
        dialog = ProgressDialog.show(context, null, message);
        return dialog;
    }

    public static void dismiss() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}
