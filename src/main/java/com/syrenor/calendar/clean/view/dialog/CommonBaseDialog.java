package com.syrenor.calendar.clean.view.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog base of the common dialogs, built with a theme.
 */
public class CommonBaseDialog extends Dialog {

    public CommonBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
