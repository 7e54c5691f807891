/*
 * Inflates scan_level1 into this RelativeLayout and exposes setters for one row: a title, a
 * selection image, an up or down arrow, an item count and a size line. The class holds no state of
 * its own. Each setter only changes an image or text, so callers must apply the checked state and
 * arrow direction again whenever they change.
 */
package com.syrenor.calendar.clean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenor.calendar.clean.R;

public class Level1View extends RelativeLayout {

    private TextView titleTypeTextView;
    private TextView itemsTextView;
    private TextView sizeTextView;
    private ImageView selectImageView;
    private ImageView arrowImageView;
    private View view;

    public Level1View(Context context) {
        super(context);
        init();
    }

    public Level1View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Level1View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // With attachToRoot set to true, the layout's children are added directly to this view.
        LayoutInflater.from(getContext()).inflate(R.layout.scan_level1, this, true);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.scan_item_height));
        selectImageView = findViewById(R.id.select);
        arrowImageView = findViewById(R.id.arrow_icon);
        titleTypeTextView = findViewById(R.id.title_type);
        itemsTextView = findViewById(R.id.items);
        sizeTextView = findViewById(R.id.size);
        view = findViewById(R.id.view);
    }

    public void setCheckBoxOnClickListener(View.OnClickListener onClickListener) {
        // The listener goes only to the child with id view, not to the whole row, so taps
        // elsewhere on the row are left to the row's own handling.
        view.setOnClickListener(onClickListener);
    }

    public void setArrowUp() {
        arrowImageView.setImageResource(R.drawable.ic_up);
    }

    public void setArrowDown() {
        arrowImageView.setImageResource(R.drawable.ic_down);
    }

    public void setText(String text) {
        titleTypeTextView.setText(text);
    }

    public void setChecked(boolean isChecked) {
        // Only the image changes here; nothing records the checked state.
        if (isChecked) {
            selectImageView.setImageResource(R.drawable.ic_select);
        } else {
            selectImageView.setImageResource(R.drawable.ic_notselect);
        }
    }

    public void setItems(long selectedCount, long allItems) {
        // Both counts are turned into strings before formatting. For example, 3 selected of 10
        // passes "3" and "10" to scan_select_item.
        itemsTextView.setText(getResources().getString(R.string.scan_select_item, selectedCount + "", allItems + ""));
    }

    public void setSize(String selectedSize, String allSize) {
        // The sizes arrive already formatted by the caller and are placed into scan_item_size
        // unchanged.
        sizeTextView.setText(getResources().getString(R.string.scan_item_size, selectedSize, allSize));
    }

    public void setSizeVisibility(boolean canDrop) {
        // GONE, unlike INVISIBLE, also frees the space the size line took in the layout.
        sizeTextView.setVisibility(canDrop ? VISIBLE : GONE);
    }

}
