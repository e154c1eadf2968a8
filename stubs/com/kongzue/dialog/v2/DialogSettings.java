// Stand-in for Kongzue DialogV2's DialogSettings: the two global style fields the app sets (kept, not used).
package com.kongzue.dialog.v2;

public class DialogSettings {
    public static boolean use_blur;
    public static int type;
}
