/*
 * A dialog that shows a list of strings in a ListView placed in the centre area of the base
 * dialog, optionally with one icon per row. Each constructor calls initCenterView, which builds
 * the list, wires it to the inner adapter and this dialog as click listener, and sets 20-pixel
 * side margins on the content container. The setItems overloads store the arrays and notify the
 * adapter, which reads them straight from the outer fields on every call. The adapter uses the
 * icon row layout for the whole list whenever the icon array is non-null. Clicks are forwarded to
 * the listener given to setOnItemClickListener, if any.
 */
package com.syrenor.calendar.clean.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syrenor.calendar.clean.R;
import com.syrenor.calendar.clean.view.CommonListRow10;

/**
 * 通用的列表弹出框
 */
public class CommonListDialog extends CommonDialog implements AdapterView.OnItemClickListener {

    protected ListView mListView;
    protected DialogListAdatper mAdapter;
    protected String mItems[];
    protected int mItemsDrawId[];
    protected AdapterView.OnItemClickListener mItemClicklistener;
    /**
     * Read only when a row view is first created, so changing this or mEllipsize later leaves
     * recycled rows as they were; set both before setItems.
     */
    protected boolean mSingleLine = false;
    protected TextUtils.TruncateAt mEllipsize = null;


    public void setSingleLine(boolean is) {
        mSingleLine = is;
    }

    public void setEllipsize(TextUtils.TruncateAt line) {
        mEllipsize = line;
    }

    public CommonListDialog(Context context, int titleId) {
        this(context, context.getString(titleId));
    }

    public CommonListDialog(Context context, String title) {
        super(context, title, "");
        initCenterView();
    }

    public CommonListDialog(Context context) {
        super(context);
        initCenterView();
    }

    /**
     * 初始化用户真实的View内容
     */
    protected void initCenterView() {
        mListView = new ListView(getContext());
        // The divider is a color resource loaded as a drawable, with a height taken from the
        // common divider dimension.
        mListView.setDivider(getContext().getResources().getDrawable(R.color.common_bg_color_1));
        mListView.setDividerHeight((int) getContext().getResources().getDimension(R.dimen.common_divider_width));
        mListView.setSelector(R.color.common_transparent);//点击后不显示背景
        mAdapter = new DialogListAdatper();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // Looks up the content container from the base dialog's layout; the cast needs that
        // container to sit in a LinearLayout.
        View llContent = findViewById(R.id.common_ll_content);
        //列表弹出层默认有左右的边距
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) llContent.getLayoutParams();
        // The margins are raw pixels, not scaled by screen density.
        p.leftMargin = 20;
        p.rightMargin = 20;
        setCenterView(mListView);
    }

    public ListView getListView() {
        return mListView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set, a click on a row does nothing.
        if (this.mItemClicklistener != null) {
            mItemClicklistener.onItemClick(parent, view, position, id);
        }
    }

    /**
     * 设置列表中的点击事件
     *
     * @param listener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mItemClicklistener = listener;
    }

    /**
     * 设置列表中的文字码 默认没有图标
     *
     * @param items
     */
    public void setItems(String items[]) {
        // Any icon array from an earlier call is dropped, so rows use the plain layout.
        this.mItems = items;
        this.mItemsDrawId = null;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 设置列表中的文字码 带图标的列表
     *
     * @param items
     */
    public void setItems(String[] items, int[] drawId) {
        // drawId is indexed by the same position as items, so it must be at least as long; passing
        // null gives the same plain rows as the one-argument overload.
        this.mItems = items;
        this.mItemsDrawId = drawId;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Holds no copy of the data; every method reads mItems and mItemsDrawId from the dialog, so
     * call notifyDataSetChanged after replacing them.
     */
    class DialogListAdatper extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.length;
        }

        @Override
        public Object getItem(int position) {
            return mItems == null ? null : mItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The layout is chosen for the whole list, not per row: any non-null icon array
            // switches every row to the icon layout.
            return mItemsDrawId != null ? getListImageRowView(position, convertView, parent) : getListRowView(position, convertView, parent);
        }
    }

    protected View getListRowView(int position, View convertView, ViewGroup parent) {
        CommonListRow10 view;
        // New rows hide both icons and take the single-line and ellipsize settings once.
        if (null == convertView) {
            view = new CommonListRow10(getContext());
            view.getImageIcon().setVisibility(View.GONE);// 默认为隐藏 则隐藏左边的图标
            view.getImageRight().setVisibility(View.GONE);// 默认为隐藏 则隐藏右边的图标
            view.getTitleView().setSingleLine(mSingleLine);
            if (mEllipsize != null) {
                view.getTitleView().setEllipsize(mEllipsize);
            }
        } else {
            view = (CommonListRow10) convertView;
            // A recycled row may have been built by the icon layout, so its left icon is hidden
            // again here.
            view.getImageIcon().setVisibility(View.GONE);// 隐藏左边的图标
        }
        if (null != view) {
            view.setTitleText(mItems[position]);
        }
        return view;
    }

    /**
     * 带图标的列表
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    protected View getListImageRowView(int position, View convertView, ViewGroup parent) {
        CommonListRow10 view;
        if (null == convertView) {
            view = new CommonListRow10(getContext());
            // Icon rows drop the row padding, both on creation and on reuse.
            view.setRowPadding(0, 0, 0, 0);
            view.getImageIcon().setVisibility(View.VISIBLE);// 显示左边的图标
            view.getImageRight().setVisibility(View.GONE);// 默认为隐藏 则隐藏右边的图标
            view.getTitleView().setSingleLine(mSingleLine);
            if (mEllipsize != null) {
                view.getTitleView().setEllipsize(mEllipsize);
            }
        } else {
            view = (CommonListRow10) convertView;
            // A recycled row may come from the plain layout, so padding and icon visibility are
            // set again before filling it.
            view.setRowPadding(0, 0, 0, 0);
            view.getImageIcon().setVisibility(View.VISIBLE);// 显示左边的图标
        }
        if (null != view) {
            view.setImageIcon(mItemsDrawId[position]);
            view.setTitleText(mItems[position]);
        }
        return view;
    }


}
