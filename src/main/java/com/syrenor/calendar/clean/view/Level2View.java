/*
 * Builds one row of a scan list by inflating scan_level2 into itself and keeping references to its
 * select icon, item icon, title, size text and a clickable child with id view. Every constructor
 * runs init, so the references exist before any setter; the view child and select icon together
 * act as the row's checkbox.
 */
package com.syrenor.calendar.clean.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenor.calendar.clean.R;

/**
 * This is level2 view.
 */
public class Level2View extends RelativeLayout {
    private ImageView selectImageView;
    private ImageView itemIcon;
    private TextView titleTypeTextView;
    private TextView sizeTextView;
    private View view;

    public Level2View(Context context) {
        super(context);
        init();
    }

    public Level2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Level2View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * init view.
     */
    private void init() {
        // With attachToRoot true, inflate returns this layout itself, so the value stored here is
        // replaced at the end of init by the child under R.id.view.
        view = LayoutInflater.from(getContext()).inflate(R.layout.scan_level2, this, true);

        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.scan_item_height));
        selectImageView = (ImageView) findViewById(R.id.select);
        itemIcon = (ImageView) findViewById(R.id.item_icon);
        titleTypeTextView = (TextView) findViewById(R.id.title_type);
        sizeTextView = (TextView) findViewById(R.id.size);
        view = findViewById(R.id.view);
    }

    /**
     * setCheckBoxOnClickListener.
     *
     * @param listener the listener
     */
    public void setCheckBoxOnClickListener(OnClickListener listener) {
        // The listener goes on the view child found in init, not on this row.
        view.setOnClickListener(listener);
    }

    /**
     * set text.
     *
     * @param text the input text
     */
    public void setText(String text) {
        titleTypeTextView.setText(text);
    }

    /**
     * whether set the CheckBoxChecked.
     *
     * @param ischeck whether CheckBoxChecked
     */
    public void setChecked(boolean ischeck) {
        // No checked state is kept, so the caller passes the current state each time.
        if (ischeck) {
            selectImageView.setImageResource(R.drawable.ic_select);
            return;
        }
        selectImageView.setImageResource(R.drawable.ic_notselect);
    }

    /**
     * set the CheckBox whether enable.
     *
     * @param enable whether enable
     */
    public void setCheckBoxEnable(boolean enable) {
        // Both are toggled so the click target and the icon's enabled look stay in step.
        view.setEnabled(enable);
        selectImageView.setEnabled(enable);
    }

    /*
     * set size.
     */
    public void setSize(String size) {
        sizeTextView.setText(size);
    }

    /**
     * whether call the setVisibility(sizeTextView).
     *
     * @param visible whether visible
     */
    public void setSizeVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden size gives up its space in the layout.
        sizeTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * set the imageDrawable.
     *
     * @param drawable the image
     */
    public void setImageDrawable(Drawable drawable) {
        itemIcon.setImageDrawable(drawable);
    }
}
