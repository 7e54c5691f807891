/*
 * Binds a three-level trash tree, plus one special "carefully" entry row, to rows for a
 * TreeViewWrapper list. getItemViewType maps each element's depth to a row type. getView either
 * reuses a recycled row whose holder has the same type or builds a new Level1View, Level2View,
 * Level3View or CommonListRowF3, then fills it from the element's TrashCategory or TrashInfo data.
 * Each row is built with a TrashClearViewHolder as its tag, and its checkbox handlers read that
 * holder at click time, so a click reports whatever element was bound last. The carefully row is
 * recognized by identity with the TrashInfo from getCarefullyEntryData, and its clicks go to the
 * ICarefullyEntryClickLisener set on the adapter.
 */
package com.syrenor.calendar.clean.view.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.syrenor.calendar.clean.R;
import com.syrenor.calendar.clean.trashclear.TrashClearTreeViewHelper;
import com.syrenor.calendar.clean.utils.SysOptUtils;
import com.syrenor.calendar.clean.view.Level1View;
import com.syrenor.calendar.clean.view.Level2View;
import com.syrenor.calendar.clean.view.Level3View;
import com.syrenor.calendar.clean.view.TreeViewWrapper;
import com.syrenor.calendar.clean.view.row.CommonListRowF3;
import com.dratetor.cleansdk.sdk.utils.SystemUtils;
import com.dratetor.cleansdk.trashclear.TrashCategory;
import com.dratetor.cleansdk.trashclear.TrashInfo;
import com.belvetix.print.BLog;

/**
 * Suppresses deprecation warnings, which cover the Resources.getColor(int) calls used for the text
 * colors.
 */
@SuppressWarnings("deprecation")
public class ScanTreeAdapter extends TreeViewWrapper.TreeViewAdapter {

    public static final boolean DEBUG = false;

    private Context mContext;
    private PackageManager mPackageManager;
    /**
     * Compared with 0 in getView: when it is 0, level-1 rows get a checkbox click handler and
     * level-2 checkboxes are always set up. It is also passed to the helper when level-2 text is
     * built.
     */
    private int mCurrentActivityType;
    /**
     * Receives checkbox clicks from the tree rows; the level-2 and level-3 handlers check it for
     * null before calling it.
     */
    private IOnCheckBoxClickListener mCheckBoxClickListener;
    private TrashClearTreeViewHelper mTrashClearTreeViewHelper;

    /**
     * While false, level-3 rows whose info type is 322 show no checkbox. The constructor sets it
     * to false, and every notifyDataSetChanged call sets it back to false.
     */
    private boolean isShowAppSysCacheCheckbox;

    private static final String TAG = "ScanTreeAdapter";

    /**
     * Row type for the carefully entry. It follows LEVEL1 to LEVEL3, so the four row types fill 0
     * to 3, matching getViewTypeCount.
     */
    public static final int LEVEL1_CAREFULLY = 3;//小心清理的Level1

    /**
     * Sentinel row data. getItemViewType compares element data against this exact instance by
     * reference, so the tree must hold this object from getCarefullyEntryData, not a copy. Its
     * size is read each time the carefully row is bound.
     */
    private TrashInfo mCarefullyEntryData = new TrashInfo();

    private ICarefullyEntryClickLisener mCarefullyEntryClickLisener = null;

    private int mCheckBoxTextColorSelected;
    private int mCheckBoxTextColorDefault;

    /**
     * Row types equal tree depth minus one: a depth-1 element is LEVEL1 (0), a depth-2 element is
     * LEVEL2 and a depth-3 element is LEVEL3.
     */
    public static final int LEVEL1 = 0;
    public static final int LEVEL2 = 1;
    public static final int LEVEL3 = 2;

    public ScanTreeAdapter(Context context, int currentActivityType) {
        mContext = context;
        mCurrentActivityType = currentActivityType;

        mPackageManager = mContext.getPackageManager();
        mTrashClearTreeViewHelper = new TrashClearTreeViewHelper(mContext);
        mCheckBoxTextColorSelected = mContext.getResources().getColor(R.color.common_color_1);
        mCheckBoxTextColorDefault = mContext.getResources().getColor(R.color.common_color_2);

        isShowAppSysCacheCheckbox = false;
    }

    public void setOnCheckBoxClickListener(IOnCheckBoxClickListener listener) {
        mCheckBoxClickListener = listener;
    }


    @Override
    public void notifyDataSetChanged() {
        // The system-cache checkbox flag is cleared before the list redraws, so each refresh
        // starts with those level-3 checkboxes hidden.
        isShowAppSysCacheCheckbox = false;
        super.notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(TreeViewWrapper.TreeElement treeElement) {
        // Depth starts at 1, so a depth-2 element gives 1, which is LEVEL2. A depth-1 element
        // holding the carefully entry data is split off as LEVEL1_CAREFULLY (3).
        int viewType = treeElement.getDepth() - 1;
        if (viewType == LEVEL1 && treeElement.getData() == mCarefullyEntryData) {
            return LEVEL1_CAREFULLY;
        }
        return viewType;
    }

    /**
     * Tag stored on each row view. Its fields are rewritten on every bind, and the click handlers
     * created with the row read them at click time. getView checks its type to decide whether a
     * recycled row can be reused.
     */
    public static class TrashClearViewHolder {
        public View convertView;
        public TreeViewWrapper.TreeElement treeElement;
        public boolean isSelected;
        public boolean isInWhiteList;
        public int type = -1;
    }


    @Override
    @RequiresApi(api = 17)
    public View getView(int position, View convertView, ViewGroup parent, TreeViewWrapper.TreeElement treeElement) {
        int type = getItemViewType(treeElement);
        nextPositionIsDivider(position);
        // A recycled row is kept only if its tag is a holder of the same row type. Otherwise it is
        // dropped and a new row of the right class is built, because the binding step below casts
        // the view to the class for its type.
        if (convertView != null) {
            TrashClearViewHolder trashClearViewHolder = (TrashClearViewHolder) convertView.getTag();
            if (trashClearViewHolder != null) {
                if (trashClearViewHolder.type != type) {
                    convertView = null;
                }
            } else {
                convertView = null;
            }
        }
        if (convertView == null) {
            final TrashClearViewHolder viewHolder = new TrashClearViewHolder();
            switch (type) {
                case LEVEL1:
                    convertView = new Level1View(mContext);
                    final Level1View nodeView = (Level1View) convertView;
                    // The level-1 checkbox handler is attached only when the activity type is 0.
                    if (mCurrentActivityType == 0) {
                        nodeView.setCheckBoxOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mCheckBoxClickListener.onCheckBoxSelected(viewHolder.treeElement,
                                        viewHolder.isSelected, viewHolder.type);

                            }
                        });
                    }

                    convertView.setTag(viewHolder);
                    break;

                case LEVEL2:
                    convertView = new Level2View(mContext);
                    final Level2View level2View = (Level2View) convertView;

                    level2View.setCheckBoxOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A whitelisted row never reports a checkbox click, which matches the
                            // disabled checkbox it gets during binding.
                            if (mCheckBoxClickListener != null  && !viewHolder.isInWhiteList) {
                                mCheckBoxClickListener.onCheckBoxSelected(viewHolder.treeElement,
                                        viewHolder.isSelected, viewHolder.type);
                            }

                        }

                    });

                    convertView.setTag(viewHolder);
                    break;

                case LEVEL3:
                    convertView = new Level3View(mContext);
                    final Level3View trashAppView = (Level3View) convertView;

                    trashAppView.setCheckBoxOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mCheckBoxClickListener != null && !viewHolder.isInWhiteList) {
                                mCheckBoxClickListener.onCheckBoxSelected(viewHolder.treeElement,
                                        viewHolder.isSelected, viewHolder.type);
                            }
                        }

                    });
                    convertView.setTag(viewHolder);
                    break;

                case LEVEL1_CAREFULLY:
                    /**
                     * Carefully entry
                     */
                    BLog.i("kcc", "***************************   LEVEL1_CAREFULLY");
                    // The carefully row is built by createCarefullyEntryView, which sets up a
                    // click on the whole row instead of a checkbox.
                    convertView = createCarefullyEntryView(mContext);
                    convertView.setTag(viewHolder);
                    break;
            }
        }

        // The holder is the tag set when the row was built, either just now or on an earlier call.
        TrashClearViewHolder trashClearViewHolder = (TrashClearViewHolder) convertView.getTag();
        switch (type) {
            case LEVEL1:
                final Level1View nodeView = (Level1View) convertView;
                TrashCategory trashCatogory = (TrashCategory) treeElement.getData();

                // The arrow follows the element's expand state.
                if (treeElement.isExpand()) {
                    nodeView.setArrowUp();
                } else {
                    nodeView.setArrowDown();
                }

                nodeView.setText(trashCatogory.desc);
                nodeView.setChecked(trashCatogory.isSelectedAll);
                // Shows the selected count against the total. When the category size is not zero,
                // it also shows the selected size against the total size, both formatted by
                // SysOptUtils.
                nodeView.setItems(trashCatogory.selectedCount, trashCatogory.count);
                if (trashCatogory != null && trashCatogory.size == 0) {
                    nodeView.setSizeVisibility(false);
                } else {
                    nodeView.setSizeVisibility(true);
                    nodeView.setSize(SysOptUtils.getFormatSize(trashCatogory.selectedSize),
                            SysOptUtils.getFormatSize(trashCatogory.size));
                }

                // The holder keeps the bound state; the click listener receives these values as
                // they were at the last bind.
                trashClearViewHolder.isSelected = trashCatogory.isSelectedAll;
                trashClearViewHolder.treeElement = treeElement;
                trashClearViewHolder.convertView = convertView;
                trashClearViewHolder.type = LEVEL1;


                break;
            case LEVEL2:
                final Level2View trashAppHeaderView = (Level2View) convertView;
                TrashInfo trashInfo = (TrashInfo) treeElement.getData();
                // Level-2 data is a TrashInfo. Its parent element holds the TrashCategory that the
                // helper uses to choose the icon and the description.
                TrashCategory parentTrashCatogory = (TrashCategory) treeElement.getParent().getData();
                Drawable drawable = mTrashClearTreeViewHelper.getTrashClearDrawable(parentTrashCatogory, trashInfo);
                trashAppHeaderView.setImageDrawable(drawable);

                String text = mTrashClearTreeViewHelper.getLevel2Desc(mCurrentActivityType, parentTrashCatogory, trashInfo);
                trashAppHeaderView.setText(text);

                // The checkbox is set up only in activity type 0, for leaf rows, or when the
                // helper allows it. A whitelisted row gets a disabled, unchecked checkbox, as a
                // whitelisted item is never cleared.
                if (mCurrentActivityType == 0 ||
                        !treeElement.hasChild() ||
                        mTrashClearTreeViewHelper.isShowCheckBox(parentTrashCatogory, trashInfo)) {
                    if (trashInfo.isInWhiteList) {
                        trashAppHeaderView.setCheckBoxEnable(false);
                        trashAppHeaderView.setChecked(false);
                    } else {
                        trashAppHeaderView.setCheckBoxEnable(true);
                        trashAppHeaderView.setChecked(trashInfo.isSelected);
                    }
                }

                trashClearViewHolder.isSelected = trashInfo.isSelected;
                trashClearViewHolder.treeElement = treeElement;
                trashClearViewHolder.convertView = convertView;
                trashClearViewHolder.isInWhiteList = trashInfo.isInWhiteList;
                trashClearViewHolder.type = LEVEL2;

                // A zero size hides the size text instead of showing a formatted zero.
                if (trashInfo != null && trashInfo.size == 0) {
                    trashAppHeaderView.setSizeVisibility(false);
                } else {
                    trashAppHeaderView.setSizeVisibility(true);
                    trashAppHeaderView.setSize(SysOptUtils.getFormatSize(trashInfo.size));
                }
                break;

            case LEVEL3:
                final Level3View trashAppView = (Level3View) convertView;
                TrashInfo trashInfoObj = (TrashInfo) treeElement.getData();
                // Level-3 elements sit two levels below their TrashCategory, so the category is
                // read from the grandparent element.
                TrashCategory p = (TrashCategory) treeElement.getParent().getParent().getData();

                // For category type 35 the helper sets the icon on the image view itself; other
                // categories get a drawable from the helper.
                if (p.type == 35) {
                    mTrashClearTreeViewHelper.setBigFileLevel3Icon(trashInfoObj, trashAppView.getImageView());
                } else {
                    trashAppView.setImageDrawable(mTrashClearTreeViewHelper.getTrashClearDrawable(p, trashInfoObj));
                }

                String desc = trashInfoObj.desc;
                // A null or empty description falls back to the app name looked up by package
                // name.
                if (TextUtils.isEmpty(desc)) {
                    desc = SystemUtils.getAppName(trashInfoObj.packageName, mPackageManager);
                }
                trashAppView.setText(desc);

                if (trashInfoObj != null && trashInfoObj.size == 0) {
                    trashAppView.setSizeVisibility(false);
                } else {
                    trashAppView.setSizeVisibility(true);
                    trashAppView.setSize(SysOptUtils.getFormatSize(trashInfoObj.size));
                }

                // Rows with info type 322 show no checkbox unless isShowAppSysCacheCheckbox is
                // true. Other rows show one, which is disabled and unchecked when the row is
                // whitelisted.
                if (trashInfoObj.type == 322
                        && !isShowAppSysCacheCheckbox) {
                    trashAppView.setCheckBoxsetVisibility(false);
                } else {
                    trashAppView.setCheckBoxsetVisibility(true);
                    if (trashInfoObj.isInWhiteList) {
                        trashAppView.setCheckBoxEnable(false);
                        trashAppView.setChecked(false);
                    } else {
                        trashAppView.setCheckBoxEnable(true);
                        trashAppView.setChecked(trashInfoObj.isSelected);
                    }
                }

                trashClearViewHolder.isSelected = trashInfoObj.isSelected;
                trashClearViewHolder.treeElement = treeElement;
                trashClearViewHolder.convertView = convertView;
                trashClearViewHolder.isInWhiteList = trashInfoObj.isInWhiteList;
                trashClearViewHolder.type = LEVEL3;
                break;
            case LEVEL1_CAREFULLY:
                // Only the type is stored for this row; it has no checkbox, so the other holder
                // fields are left unset.
                TrashClearViewHolder holder = (TrashClearViewHolder) convertView.getTag();
                holder.type = LEVEL1_CAREFULLY;
                CommonListRowF3 commonListRowF3 = (CommonListRowF3) convertView;
                // A positive size is shown formatted in the default color. A zero or negative size
                // shows the selected label plus the formatted negated size in common_color_1; for
                // example, a size of -2048 shows that label followed by the formatted 2048.
                if (mCarefullyEntryData.size > 0) {
                    commonListRowF3.setArrowText(SysOptUtils.getFormatSize(mCarefullyEntryData.size));
                    commonListRowF3.setArrowTextColor(mCheckBoxTextColorDefault);
                } else {
                    commonListRowF3.setArrowText(mContext.getString(R.string.common_selected) + " " + SysOptUtils.getFormatSize(-mCarefullyEntryData.size));
                    commonListRowF3.setArrowTextColor(mContext.getResources().getColor(R.color.common_color_1));
                }
                break;

        }
        // Every row takes the layout direction of the current configuration, so right-to-left
        // locales mirror it. setLayoutDirection is the reason getView requires API 17.
        convertView.setLayoutDirection(mContext.getResources().getConfiguration().getLayoutDirection());

        return convertView;
    }

    public interface ICarefullyEntryClickLisener {
        void onSafeClearListRowClicked();
    }

    public void setCarefullyEntryClickLisener(ICarefullyEntryClickLisener listener) {
        mCarefullyEntryClickLisener = listener;
    }

    /**
     * Returns the live sentinel instance, so changing its size changes what the carefully row
     * shows the next time it is bound.
     */
    public TrashInfo getCarefullyEntryData() {
        return mCarefullyEntryData;
    }

    /**
     * The row's click listener reads mCarefullyEntryClickLisener at click time, so a listener set
     * after the row is built still receives clicks. With no listener set, a click does nothing.
     */
    public CommonListRowF3 createCarefullyEntryView(Context context) {
        CommonListRowF3 commonListRowF3 = new CommonListRowF3(context);
        commonListRowF3.setText(context.getResources().getString(R.string.sysclear_trash_header_carefully_name));
        commonListRowF3.setLeftVisible(false);
        commonListRowF3.setArrowTextColor(mCheckBoxTextColorDefault);

        commonListRowF3.setDividerVisible(true);
        commonListRowF3.setDividerLeftPadding(false);

        commonListRowF3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mCarefullyEntryClickLisener) {
                    mCarefullyEntryClickLisener.onSafeClearListRowClicked();
                }
            }

        });

        return commonListRowF3;
    }

    /**
     * type is the row type of the clicked row (LEVEL1, LEVEL2 or LEVEL3), and isSelected is that
     * row's state at its last bind.
     */
    public interface IOnCheckBoxClickListener {
        public void onCheckBoxSelected(TreeViewWrapper.TreeElement treeElement,
                                       boolean isSelected, int type);
    }

    /**
     * Must cover all four row types that getItemViewType returns, 0 through 3, so the list can
     * recycle rows by type.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }
}
