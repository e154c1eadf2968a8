// Stand-in for Kongzue DialogV2's TipDialog: the tip shown as a Toast, as Notification does.
package com.kongzue.dialog.v2;

import android.content.Context;
import android.widget.Toast;

public class TipDialog {

    public static Toast show(Context context, String message) {
        return Notification.show(context, 0, message, 0);
    }
}
