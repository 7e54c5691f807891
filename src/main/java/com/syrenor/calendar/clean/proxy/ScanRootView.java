/*
 * Hosts the trash scan screen. Once inflated, it wires a three-level tree list (category, item,
 * sub item) to a ScanTreeAdapter and a TreeViewWrapper, and it implements ITrashClearView so the
 * scan flow can push results into it. Actions are forwarded to the ScanLayoutManager reached
 * through MainView's static fields, and each forward is skipped when that manager, or the
 * presenter or listener it needs, is null. showScannedView pulls the category list from the
 * presenter, initData builds the tree from it, and the selection callbacks then refresh the center
 * text and the clear button. The pinned header mirrors a category row at the top of the list and
 * routes its checkbox back through onCheckBoxSelected.
 */
package com.syrenor.calendar.clean.proxy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenor.calendar.clean.GlobalData;
import com.syrenor.calendar.clean.R;
import com.syrenor.calendar.clean.trashclear.view.ITrashClearView;
import com.syrenor.calendar.clean.utils.DisplayUtilNew;
import com.syrenor.calendar.clean.utils.SysOptUtils;
import com.syrenor.calendar.clean.utils.UIUtils;
import com.syrenor.calendar.clean.view.Level1View;
import com.syrenor.calendar.clean.view.ScanAnimNew;
import com.syrenor.calendar.clean.view.TreeView;
import com.syrenor.calendar.clean.view.TreeViewWrapper;
import com.syrenor.calendar.clean.view.adapter.ScanTreeAdapter;
import com.syrenor.calendar.clean.view.dialog.CommonDialog;
import com.dratetor.cleansdk.trashclear.TrashCategory;
import com.dratetor.cleansdk.trashclear.TrashInfo;
import com.belvetix.log.StatAgent;
import com.belvetix.print.BLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: trash clear host ui of mainactivity
 */
public class ScanRootView extends RelativeLayout implements ITrashClearView,TreeViewWrapper.OnTreeItemClickListener,
        TreeViewWrapper.OnHeaderUpdateListener,ScanTreeAdapter.IOnCheckBoxClickListener,
        ScanTreeAdapter.ICarefullyEntryClickLisener{

    /**
     * Holds the result list and is hidden until showScannedView makes it visible, sliding it up
     * from near the bottom when the scanning animation is on screen.
     */
    private RelativeLayout mScanEndLayout;
    private TreeViewWrapper mTreeWrapper;
    private TreeView mTreeView;
    /**
     * Categories read from the presenter in showScannedView; initData turns them into the tree,
     * and a null or empty list leaves the clear button disabled.
     */
    private List<TrashCategory> mTrashCategoryList;
    private ScanAnimNew topScanAnimLayout;
    private TextView mScanTextView;

    private ScanTreeAdapter mAdapter;
    private TextView mClearBtn;
    private Activity mContext;

    public ScanRootView(Context context) {
        this(context, null);
    }

    public ScanRootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setActivity(Activity context) {
        this.mContext = context;
    }

    private View mTreeViewBg;


    /**
     * Child views exist only after inflation, so the lookups in initView cannot run in the
     * constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /**
     * The body runs once, guarded by topScanAnimLayout still being null. The adapter and wrapper
     * are given the application context rather than this view's context. The max depth of 3
     * matches the category, item and sub item levels that initData inserts.
     */
    @SuppressLint("WrongViewCast")
    private void initView() {
        if (topScanAnimLayout == null) {
            topScanAnimLayout = (ScanAnimNew) findViewById(R.id.main_clean_scan_anim);//scan view
            mScanTextView = (TextView) findViewById(R.id.scan_text);
            mAdapter = new ScanTreeAdapter(getContext().getApplicationContext(), 0);
            mAdapter.setOnCheckBoxClickListener(this);
            mAdapter.setCarefullyEntryClickLisener(this);
            mAdapter.setDividerViewType(0);

            mTreeWrapper = new TreeViewWrapper(getContext().getApplicationContext());
            mScanEndLayout = (RelativeLayout) findViewById(R.id.scan_end_layout);
            mTreeView = (TreeView) findViewById(R.id.tree_view);

            mTreeViewBg = findViewById(R.id.scanned_view_bg);
            // Each call inflates a new view, so the header added on the next line is a separate
            // inflation from the one tested here.
            if (getListHeaderView() != null) {
                mTreeView.addHeaderView(getListHeaderView(), null, false);
            }

            mTreeWrapper.attachTreeView(mTreeView);
            mTreeWrapper.setMaxDepth(3);
            mTreeWrapper.setAdapter(mAdapter);
            mTreeWrapper.setOnTreeItemClickListener(this);
            mTreeWrapper.setOnHeaderUpdateListener(this);
            mClearBtn = (TextView) findViewById(R.id.clear_btn);

            mClearBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the clear button does nothing when no manager is reachable.
                    if(getScanLayoutManger() != null) {
                        getScanLayoutManger().startClear();
                    }
                }
            });
        }
    }

    /**
     * Returns null unless both MainView.HostActivity and MainView.mMainView are set. Callers here
     * check for null and then call again, so the static fields are read afresh each time.
     */
    public ScanLayoutManager getScanLayoutManger() {
        return (MainView.HostActivity == null || MainView.mMainView == null)? null:MainView.mMainView.getScanLayoutManager();
    }

    /**
     * Inflated with no parent, so layout params from a container are not applied to the header.
     */
    public TextView getListHeaderView() {
        return (TextView) LayoutInflater.from(getContext()).inflate(R.layout.scan_tree_top_view, null, false);
    }


    /**
     * Expanding a node that has children logs a stat event, first-clean or regular depending on
     * GlobalData.isFirstCleanDot. Any node with children then returns, so only leaf rows go
     * further. The carefully entry leaf returns without any call, and any other leaf's TrashInfo
     * goes to the manager's click handler.
     */
    @Override
    public void onTreeElementClick(View view, TreeViewWrapper.TreeElement treeElement, int level, boolean isExpand) {
        //filelist expand
        if (isExpand&&treeElement.hasChild()) {

            if(GlobalData.isFirstCleanDot ) {
                StatAgent.onEvent(getContext(), "first_clean_filelist_click_expand");
            }else{
                StatAgent.onEvent(getContext(), "clean_filelist_click_expand");
            }
        }
        if (treeElement.hasChild()) {
            return;
        }

        // Compared by reference with the carefully entry object that initData may insert as the
        // last root row.
        TrashInfo nodeData = (TrashInfo) treeElement.getData();
        //all filelist clear entry
        if (nodeData == mAdapter.getCarefullyEntryData()) {
            return;
        }

        if(getScanLayoutManger() != null && getScanLayoutManger().mTrashClearCheckedImpl != null) {
            getScanLayoutManger().mTrashClearClickImpl.OnChildClick(nodeData);
        }
    }

    /**
     * Each call builds a new header view with an empty view holder stored as its tag, which
     * updatePinnedHeader later fills. The empty click listener makes the header clickable, so taps
     * on it do not fall through to the row beneath. The checkbox listener reads the holder only at
     * click time, so it acts on whichever category was bound last. The view starts invisible.
     */
    @Override
    public View getPinnedHeader() {
        final Level1View cur = new Level1View(getContext());
        final ScanTreeAdapter.TrashClearViewHolder holder  = new ScanTreeAdapter.TrashClearViewHolder();
        cur.setTag(holder);
        cur.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cur.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        cur.setCheckBoxOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckBoxSelected(holder.treeElement, holder.isSelected, holder.type);
            }
        });

        cur.setVisibility(View.INVISIBLE);
        return cur;
    }

    /**
     * A position of -1 leaves the header untouched. Otherwise the row at that position is read as
     * a category element, and the header takes its arrow state, description, checked state and
     * selected/total counts from it.
     */
    @Override
    public void updatePinnedHeader(View headerView, int position) {
        if (position == -1) {
            return;
        }

        final TreeViewWrapper.TreeElement treeElement = (TreeViewWrapper.TreeElement) mAdapter.getItem(position);
        final Level1View cur = (Level1View) headerView;
        cur.setBackgroundResource(R.drawable.bg_scan_pin_header);
        TrashCategory data = (TrashCategory) treeElement.getData();
        if(treeElement.isExpand()) {
            cur.setArrowUp();
        } else {
            cur.setArrowDown();
        }

        cur.setText(data.desc);

        final ScanTreeAdapter.TrashClearViewHolder holder = (ScanTreeAdapter.TrashClearViewHolder) headerView.getTag();
        holder.isSelected = data.isSelectedAll;
        holder.treeElement = treeElement;
        holder.convertView = headerView;
        // Type 0 makes a checkbox tap on the header reach onCategorySelectAll for this category
        // through onCheckBoxSelected.
        holder.type = 0;

        cur.setChecked(data.isSelectedAll);

        if(treeElement.isExpand()) {
            cur.setArrowUp();
        } else {
            cur.setArrowDown();
        }
        cur.setText(data.desc);

        cur.setChecked(data.isSelectedAll);
        cur.setItems(data.selectedCount, data.count);

        // A category whose total size is 0 hides the size part; otherwise it shows the formatted
        // selected size and total size.
        if(data != null && data.size == 0) {
            cur.setSizeVisibility(false);
        } else {
            cur.setSizeVisibility(true);
            cur.setSize(SysOptUtils.getFormatSize(data.selectedSize), SysOptUtils.getFormatSize(data.size));
        }

    }

    /**
     * update center text
     */
    public void setCenterSize(long size, int count) {
        // Zero size and zero count shows "0B"; a non-positive size with a positive count shows the
        // count, e.g. 3 gives "3 items" and 1 gives "1 item"; anything else is shown as a
        // formatted size.
        if (size == 0 && count == 0) {
            setCenterText("0B");
        } else if(size <= 0 && count > 0){
            if(count > 0 ) {
                setCenterText(count == 1 ?  "1 item":count+" items");
            }
        } else {
            String[] source = SysOptUtils.getFormatSizeSource(size);
            setCenterText(source[0]+source[1]);
        }
    }

    private void setCenterText(CharSequence text) {
        mScanTextView.setText(text);
    }

    /**
     * Logs a radio event for depth 1 rows and a files event for deeper rows, then picks the
     * listener call by type. Type 0 is a whole category, type 1 is an item whose parent is the
     * category, and type 2 is a sub item whose parent is an item and whose grandparent is the
     * category. Any other type only logs.
     */
    @Override
    public void onCheckBoxSelected(TreeViewWrapper.TreeElement treeElement, boolean isSelected, int type) {

        if(treeElement.getDepth() == 1) {
            if(GlobalData.isFirstCleanDot ) {
                StatAgent.onEvent(getContext(), "first_clean_filelist_click_radio");
            }else{
                StatAgent.onEvent(getContext(), "clean_filelist_click_radio");
            }
        } else {
            if (GlobalData.isFirstCleanDot) {
                StatAgent.onEvent(getContext(), "first_clean_filelist_click_files");
            } else {
                StatAgent.onEvent(getContext(), "clean_filelist_click_files");
            }
        }
        if(type == 0) {
            TrashCategory category = (TrashCategory) treeElement.getData();
            if(getScanLayoutManger() != null && getScanLayoutManger().mTrashClearCheckedImpl != null) {
                getScanLayoutManger().mTrashClearCheckedImpl.onCategorySelectAll(category);
            }
        } else if(type == 1) {
            TrashCategory category = (TrashCategory) treeElement.getParent().getData();
            TrashInfo node1 = (TrashInfo) treeElement.getData();
            if(getScanLayoutManger() != null && getScanLayoutManger().mTrashClearCheckedImpl != null) {
                // A null third argument marks an item that sits directly under its category, with
                // no parent item.
                getScanLayoutManger().mTrashClearCheckedImpl.onCheckBoxClick(node1, category, null);
            }
        } else if(type == 2) {
            TrashCategory category = (TrashCategory) treeElement.getParent().getParent().getData();
            TrashInfo node1 = (TrashInfo) treeElement.getData();
            TrashInfo node2 = (TrashInfo) treeElement.getParent().getData();
            if(getScanLayoutManger() != null && getScanLayoutManger().mTrashClearCheckedImpl != null) {
                getScanLayoutManger().mTrashClearCheckedImpl.onCheckBoxClick(node1, category, node2);
            }
        }
    }

    @Override
    public void showScanningView() {
        topScanAnimLayout.showScanningView();
    }

    @Override
    public void showClearingView(List<TrashInfo> list, long lastClearSize, long checkedCount, int clearedCount) {

    }

    @Override
    public void updateScanProgress(int progress) {

    }

    @Override
    public void updateCheckedAndTotal(long checkedSize, long totalSize, String summary) {
        // Count is passed as 0, so a checked size of 0 shows "0B".
        setCenterSize(checkedSize,0);
    }

    /**
     * When isTooFast is false, this calls onBackDelay on MainView if one is set, shows a toast and
     * returns without building the list. Otherwise it builds the tree, logs a show event and
     * reveals the result layout and the clear button.
     */
    @Override
    public void showScannedView(boolean isTooFast) {
        if (!isTooFast) {
            if(MainView.mMainView != null) {
                MainView.mMainView.onBackDelay();
            }
            Toast.makeText(getContext(), R.string.device_tidier, Toast.LENGTH_SHORT).show();
            return;
        }

        if(getScanLayoutManger() != null && getScanLayoutManger().mTrashClearPresenter != null) {
            mTrashCategoryList = getScanLayoutManger().mTrashClearPresenter.getCategoryList();
        }

        if (mTrashCategoryList != null) {
            initData();
        }

        // Also covers a presenter or manager that supplied no list, in which case the button stays
        // disabled.
        if(mTrashCategoryList == null || mTrashCategoryList .size() == 0) {
            mClearBtn.setEnabled(false);
        }

        if(GlobalData.isFirstCleanDot ) {
            StatAgent.onEvent(getContext(), "first_clean_filelist_show");
        }else{
            StatAgent.onEvent(getContext(), "clean_filelist_show");
        }

        // If the scanning animation is showing, the result layout slides up over 600 ms, starting
        // at the screen height minus 100 dp. Otherwise the layout and the clear button appear at
        // once.
        if (topScanAnimLayout.isShowScaningView()) {
            mScanEndLayout.setVisibility(View.VISIBLE);
            //清理列表从底部移动到正常流程。
            ObjectAnimator translationY = ObjectAnimator.ofFloat(mScanEndLayout, "translationY",
                    DisplayUtilNew.getScreenHeight(getContext()) - DisplayUtilNew.dp2px(100), 0);
            translationY.setDuration(600);
            translationY.start();
            translationY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Staggers the rows: row i is pushed down by dp2px(400) times i times the
                    // remaining fraction. For example, at fraction 0.75 row 2 sits half of
                    // dp2px(400) lower, and every row reaches 0 at the end.
                    int n = mTreeView.getChildCount();
                    int dp50 = DisplayUtilNew.dp2px(400);
                    for (int i = 0; i < n; i++) {
                        float v = dp50 * i * (1 - animation.getAnimatedFraction());
                        mTreeView.getChildAt(i).setTranslationY(v);
                    }
                }
            });

            translationY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.i("kcc", "showScannedView 55555");
                    super.onAnimationEnd(animation);
                    // The scan animation is cancelled only once the slide has ended, and then the
                    // clear button rises from 88 dp below over 300 ms.
                    topScanAnimLayout.cancelAnim();

                    mClearBtn.setVisibility(View.VISIBLE);
                    ObjectAnimator translationY2 = ObjectAnimator.ofFloat(mClearBtn, "translationY", DisplayUtilNew.dp2px(88), 0);
                    translationY2.setDuration(300);
                    translationY2.start();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }
            });
        } else {
            BLog.i("kcc", "showScannedView 666666");
            mScanEndLayout.setVisibility(View.VISIBLE);
            mClearBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inserts each category under the root, each of its TrashInfo entries under that category, and
     * each entry of the item bundle's "subList" under that item. This gives the three levels that
     * the wrapper's max depth allows.
     */
    public void initData() {
        TreeViewWrapper.TreeElement rootTreeElement = mTreeWrapper.getRootElement(true);
        for (int i = 0; mTrashCategoryList != null && i < mTrashCategoryList.size(); i++) {

            TrashCategory tabNode = mTrashCategoryList.get(i);
            int headerCount = mTreeWrapper.getTreeView().getHeaderViewsCount();
            // With more than one header view, every category gets a divider above it; otherwise
            // only the first does not. For example, with one header, categories 0, 1 and 2 get
            // false, true and true.
            boolean hasDivider = ((headerCount > 1) ? true:(i == 0?false:true));
            TreeViewWrapper.TreeElement parent1 = mTreeWrapper.insertElementByData(tabNode, rootTreeElement, hasDivider, false);
            ArrayList<TrashInfo> trashInfoList = tabNode.trashInfoList;

            if (trashInfoList != null) {
                for (int j = 0; j < trashInfoList.size(); j++) {
                    TrashInfo trashInfo = trashInfoList.get(j);
                    TreeViewWrapper.TreeElement parent2 = mTreeWrapper.insertElementByData(trashInfo, parent1, false, true);
                    Bundle bundle = trashInfo.bundle;
                    ArrayList<TrashInfo> list = bundle.getParcelableArrayList("subList");

                    if (list != null) {
                        for (int k = 0; k < list .size(); k++) {
                            TrashInfo sub = list.get(k);
                            mTreeWrapper.insertElementByData(sub, parent2, false, true);
                        }
                    }
                }
            }

        }

        // The carefully entry row follows the categories when the rest holds anything (its size is
        // set by showOneKeySize, which comes first).
        if (mAdapter.getCarefullyEntryData().size > 0) {
            mTreeWrapper.insertElementByData(mAdapter.getCarefullyEntryData(), rootTreeElement, true, false);
        }

        mTreeWrapper.resetAllElements();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Warns that the selection holds the media files named by the tips; OK clears, cancel clears
     * nothing.
     */
    @Override
    public void showClearDialog(final List<TrashInfo> items, HashMap<Integer, String> otherList, final long totalSize) {
        final CommonDialog dialog = new CommonDialog(getContext());
        dialog.getTitleImgLeft().setVisibility(View.VISIBLE);
        dialog.getTitleImgLeft().setBackgroundResource(R.drawable.sysclear_trash_meida_warn);
        dialog.setTitle(R.string.sysclear_trash_media_dialog_title);
        dialog.setTilteColor(getResources().getColor(R.color.common_color_3));
        // The tips are otherList's values joined with the separator string, and the tips text is
        // highlighted within the caution message.
        String tips = TextUtils.join(getContext().getString(R.string.sysclear_dialog_uninstalled_chinese_comma), otherList.values());
        dialog.setContentTxt(UIUtils.getSpannableStringBuilder(getContext(), getContext().getString(R.string.sysclear_dialog_uninstalled_caution_content_arg, tips), R.color.common_color_3, tips));
        dialog.getButtonOK().setText(R.string.sysclear_clear_dialog_ok);
        dialog.getButtonCancel().setText(R.string.appmgr_popup_btn_concel);
        // Only the OK button gets a listener. It dismisses the dialog first and then asks the
        // presenter to clear the items, passing the list size as the count; for example, 4 items
        // are cleared with a count of 4.
        dialog.getButtonOK().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (getScanLayoutManger() != null && getScanLayoutManger().mTrashClearPresenter != null) {
                    getScanLayoutManger().mTrashClearPresenter.doRealClear(items, totalSize, items.size());
                }
            }
        });
        dialog.show();
    }

    @Override
    public void hideScanStopDialog() {
    }


    /**
     * when one clean be selected
     * we need update one key clean item size
     */
    @Override
    public void showOneKeySize(long totlal, long[] two) {
        // Only two[0] is used; it becomes the carefully entry size that initData tests. At 0 or
        // below, that row is deleted. When there is a single header view, a divider left as the
        // root's first child is deleted too, so the list does not open with a divider.
        mAdapter.getCarefullyEntryData().size = two[0];
        if(two[0] <= 0) {
            mTreeView.deleteElementByData(mAdapter.getCarefullyEntryData());
            if(mTreeView.getHeaderViewsCount() == 1) { //there are only has one key data
                TreeViewWrapper.TreeElement element = mTreeView.getRootElement(false);
                if(element.hasChild() && element.getChildAt(0).isDivider()) {
                    mTreeView.deleteElement(element.getChildAt(0));
                }
            }
        }
        mAdapter.notifyDataSetChanged();

    }


    @Override
    public void notifyDataSetChanged() {
    }

    /*MainActivity show the select data in mClearBtn view centerText*/
    @Override
    public void showClearCheckedTotalSelected(long totalSize, long selectedSize, String summary, long totalCount, long selectedCount) {

        // The long count is narrowed to int for the center text. The button is disabled and shows
        // the finish text when both size and count are 0 or below. Otherwise a positive size wins
        // over the count, so size 0 with count 1 reads as "1 item" and size 2048 shows the
        // formatted size.
        setCenterSize(selectedSize, (int)selectedCount );
        mAdapter.notifyDataSetChanged();

        if(selectedSize <= 0 && selectedCount <= 0) {
            mClearBtn.setEnabled(false);
            mClearBtn.setText(R.string.finish_clean);
        } else {
            mClearBtn.setEnabled(true);
            if (selectedSize > 0) {
                mClearBtn.setText(getResources().getString(R.string.safe_to_clean_size,SysOptUtils.getFormatSize(selectedSize) ));
            } else if(selectedCount > 0) {
                String itemString = null;
                if(selectedCount == 1) {
                    itemString ="1 item";
                }  else {
                      itemString =selectedCount+" items";
                }

                mClearBtn.setText(getResources().getString(R.string.safe_to_clean_size, itemString));
            }

        }

    }

    @Override
    public void showClearedView() {
    }

    @Override
    public void finishActivity() {
    }


    @Override
    public void setTitle(String title) {
    }

    @Override
    public void showSensitiveToast(CharSequence keyword) {
    }

    /** The carefully entry row shows the scan page again as the careful items page. */
    @Override
    public void onSafeClearListRowClicked() {
        if (getScanLayoutManger() != null) {
            getScanLayoutManger().showScanLayout(2);
        }
    }

}
