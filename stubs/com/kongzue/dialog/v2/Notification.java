// Stand-in for Kongzue DialogV2's Notification: the message shown as a Toast (id and type are not used).
package com.kongzue.dialog.v2;

import android.content.Context;
import android.widget.Toast;

public class Notification {

    public static Toast show(Context context, int id, String message, int type) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }
}
