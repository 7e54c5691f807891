/*
 * Shows an already-built ad view in a dialog with no title bar and a see-through window
 * background.
 */
package com.syrenor.calendar.clean.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Hosts the interstitial ad view of the clean result on a transparent window.
 */
public class CleanResultAdDialog extends Dialog {

    public CleanResultAdDialog(Activity activity, View adView) {
        super(activity);
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A view can have only one parent, so it is detached from its old container first, and
        // otherwise setContentView would throw IllegalStateException.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        setContentView(adView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
