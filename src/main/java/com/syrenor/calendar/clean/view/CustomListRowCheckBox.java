/*
 * An abstract list row whose right-hand view is a check box supplied by the subclass through
 * newCheckBox. Tapping anywhere on the row toggles the box. The box's change callbacks are relayed
 * to a single outer listener, with the row passed as the source. Each constructor runs
 * initRightView and then initListeners, and wraps any failure in an IllegalStateException.
 */
package com.syrenor.calendar.clean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.syrenor.calendar.clean.R;

public abstract class CustomListRowCheckBox extends CommonListRow1 implements
        ICustomCheckBox,
        View.OnClickListener,
        ICustomCheckBox.OnCheckChangedListener {
    private ICustomCheckBox mCheckBox;

    private OnCheckChangedListener mListener;

    public CustomListRowCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Any exception here, including the one for a check box that is not a View, is rethrown as
        // an IllegalStateException.
        try {
            initRightView(context);
            initListeners(context);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public CustomListRowCheckBox(Context context) {
        super(context);
        try {
            initRightView(context);
            initListeners(context);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public CustomListRowCheckBox(Context context, String title) {
        super(context);
        try {
            initRightView(context);
            initListeners(context);
            setTitleText(title);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected abstract ICustomCheckBox newCheckBox(Context context);

    protected void initRightView(Context context) {
        mTxtTitle = (TextView) findViewById(R.id.common_tv_title);
        mTxtSummary = (TextView) findViewById(R.id.common_tv_summary);
        // newCheckBox runs from inside the constructor, before the subclass's field initialisers,
        // so an implementation cannot rely on its own fields yet.
        mCheckBox = newCheckBox(context);
        if (mCheckBox instanceof View) {
            View view = (View) mCheckBox;
            // A non-clickable box does not take taps, so they reach the row's own listener, which
            // toggles the box.
            view.setClickable(false); // 禁用掉这里的响应
            setRightView(view);
        } else {
            throw new IllegalStateException("'newCheckBox' MUST returns a "
                    + "View-based object");
        }
    }

    private void initListeners(Context context) {
        setOnClickListener(this);
        // Changes made to the box, including those from toggle, come back through onCheckChanged.
        mCheckBox.setOnCheckedChangedListener(this);
    }

    @Override
    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    @Override
    public void toggle() {
        // toggle reads the box's state and writes the opposite. The outer listener hears of it
        // only if the box calls its change listener.
        setChecked(!isChecked());
    }

    @Override
    public void onCheckChanged(View view, boolean isChecked) {
        if (mListener != null) {
            // The row itself is passed to the outer listener, not the inner box view.
            mListener.onCheckChanged(this, isChecked);
        }
    }

    @Override
    public void setOnCheckedChangedListener(OnCheckChangedListener listener) {
        // Only one listener is kept; a new one replaces the old, and null stops notifications.
        mListener = listener;
    }

    public ICustomCheckBox getCheckBox() {
        return mCheckBox;
    }

    @Override
    public void onClick(View v) {
        toggle();
    }
}
