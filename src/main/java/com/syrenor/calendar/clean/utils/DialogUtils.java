package com.syrenor.calendar.clean.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Safe show and dismiss of dialogs; dismissing is UIUtils.dismissDialog.
 */
public class DialogUtils {

    /**
     * A dialog owned by a finishing activity is not shown. Any error while showing is swallowed.
     */
    public static void showDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            Context cxt = dialog.getContext();
            if (cxt instanceof Activity && ((Activity) cxt).isFinishing()) {
                return;
            }
            dialog.show();
        } catch (Throwable e) {
        }
    }

    public static void dismissDialog(Dialog dialog) {
        UIUtils.dismissDialog(dialog);
    }
}
