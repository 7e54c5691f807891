package com.syrenor.calendar.clean.view;

import android.view.View;
import android.widget.Checkable;

/**
 * Checkable with one change listener. CustomListRowCheckBox also requires implementations to be
 * Views.
 */
public interface ICustomCheckBox extends Checkable {
    void setOnCheckedChangedListener(OnCheckChangedListener listener);

    public interface OnCheckChangedListener {
        /**
         * Called when the checked state of a compound button has changed.
         *
         * @param compoundButton The compound button view whose state has changed.
         * @param isChecked The new checked state of compoundButton.
         */
        void onCheckChanged(View compoundButton, boolean isChecked);
    }
}
