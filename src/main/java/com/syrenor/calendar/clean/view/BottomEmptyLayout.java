/*
 * A plain View subclass with no drawing or behavior of its own; its three constructors only
 * forward to View.
 */
package com.syrenor.calendar.clean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BottomEmptyLayout extends View {
    public BottomEmptyLayout(Context context) {
        super(context);
    }

    public BottomEmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomEmptyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
