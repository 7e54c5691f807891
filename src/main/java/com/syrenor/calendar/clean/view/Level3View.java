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
 * This is level3 view.
 */
public class Level3View extends RelativeLayout {
    private ImageView selectImageView;
    private ImageView itemIcon;
    private TextView titleTypeTextView;
    private TextView sizeTextView;
    private View view;

    public Level3View(Context context) {
        super(context);
        // Every constructor calls init, so rows built in code or from XML get the same children.
        init();
    }

    public Level3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Level3View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * init view.
     */
    private void init() {
        view = LayoutInflater.from(getContext()).inflate(R.layout.scan_level3, this, true);

        // Keeps each row at least the scan item height, whatever its content.
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.scan_item_height));
        selectImageView = (ImageView) findViewById(R.id.select);
        itemIcon = (ImageView) findViewById(R.id.item_icon);
        titleTypeTextView = (TextView) findViewById(R.id.title_type);
        sizeTextView = (TextView) findViewById(R.id.size);
        // Replaces the inflate result; clicks, visibility and enabled state apply to this child,
        // not to the whole row.
        view = findViewById(R.id.view);
    }

    /**
     * set CheckBoxOnClick.
     *
     * @param listener the onclick listener
     */
    public void setCheckBoxOnClickListener(OnClickListener listener) {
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
     * whether set the CheckBox Checked.
     *
     * @param ischeck whether set the CheckBoxChecked
     */
    public void setChecked(boolean ischeck) {
        // Checked and unchecked differ only in the select icon drawable.
        if (ischeck) {
            selectImageView.setImageResource(R.drawable.ic_select);
            return;
        }
        selectImageView.setImageResource(R.drawable.ic_notselect);
    }

    /**
     * whether set the CheckBox Visibility.
     *
     * @param visible whether Visibility
     */
    public void setCheckBoxsetVisibility(boolean visible) {
        // Click area and select icon are shown or removed together; GONE frees their space.
        if (visible) {
            view.setVisibility(View.VISIBLE);
            selectImageView.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
            selectImageView.setVisibility(View.GONE);
        }
    }

    /**
     * the CheckBox is enable.
     *
     * @param enable the enable
     */
    public void setCheckBoxEnable(boolean enable) {
        // Click area and select icon always get the same enabled state.
        view.setEnabled(enable);
        selectImageView.setEnabled(enable);
    }

    /**
     * set size.
     *
     * @param size the size
     */
    public void setSize(String size) {
        sizeTextView.setText(size);
    }

    /**
     * set image drawable.
     *
     * @param drawable the drawable
     */
    public void setImageDrawable(Drawable drawable) {
        itemIcon.setImageDrawable(drawable);
    }

    /**
     * get image view.
     *
     * @return get image
     */
    public ImageView getImageView() {
        // Returns the live icon view, so callers can change it directly.
        return itemIcon;
    }

    /**
     * whether set the visibility sizeTextView.
     *
     * @param visible whether visible
     */
    public void setSizeVisibility(boolean visible) {
        // GONE, not INVISIBLE, so a hidden size leaves no gap.
        sizeTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
