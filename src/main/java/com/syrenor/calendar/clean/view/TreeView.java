/*
 * Shows a tree of TreeElement nodes as a flat ListView, with a pinned group header that stays at
 * the top while scrolling. The tree hangs off an invisible root element, and mTreeElements holds
 * only the rows currently shown, in display order. That list is rebuilt by refreshAllElements or
 * patched in place by the expand, collapse and delete methods. The private TViewAdapter serves
 * those rows plus one trailing empty spacer row, and hands real rows to the supplied
 * TreeViewAdapter. Scroll callbacks drive refreshHeader, which picks the depth-1 group covering
 * the top row, and dispatchTouchEvent handles touches that land on that header.
 */
package com.syrenor.calendar.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syrenor.calendar.clean.utils.CommonUtils;
import com.syrenor.calendar.clean.view.TreeViewWrapper.BaseAdapterExt;
import com.syrenor.calendar.clean.view.TreeViewWrapper.OnHeaderUpdateListener;
import com.syrenor.calendar.clean.view.TreeViewWrapper.OnTreeItemClickListener;
import com.syrenor.calendar.clean.view.TreeViewWrapper.TreeElement;
import com.syrenor.calendar.clean.view.TreeViewWrapper.TreeViewAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Registers itself as its own scroll listener so it can reposition the pinned header on every
 * scroll while still forwarding events to a listener set by the caller.
 */
public class TreeView extends ListView implements AbsListView.OnScrollListener {
    
    /**
     * Measured size of the pinned header, refreshed in onMeasure; both are zero while no header
     * listener is set.
     */
    private int mHeaderWidth;
    private int mHeaderHeight;
    private View mHeaderView;
    
    /**
     * Header child that received ACTION_DOWN; ACTION_UP only clicks it if the same child is under
     * the finger again.
     */
    private View mTouchTarget;
    
    /**
     * Internal click handler installed in initView: toggles expansion of the clicked row, then
     * forwards the click to the caller's listeners.
     */
    private class OnItemClickListenerImpl implements OnItemClickListener {
        
        private OnItemClickListener mListener;
        
        @Override
        public void onItemClick(AdapterView<?> parent, 
                View view, int position, long id) {
            // The list position includes ListView header views; this maps it to an index in
            // mTreeElements, or -1 for header views and the trailing spacer row.
            final int ePostition = getTreeItemPosition(position);
            
            boolean bMsgChange = false;
            TreeElement element = null;
            if (ePostition != -1) {
                element = mTreeElements.get(ePostition);
                // Only non-leaf rows above the depth limit toggle, and only while click-to-expand
                // is enabled.
                if (element.getDepth() < mMaxDepth && !element.isLeaf()
                        && mClickItemEnableExpand) {
                    if (element.isExpand()) {
                        collapseElement(element, ePostition, true);
                    } else {
                        expandElement(element, ePostition, true);
                        // Set only when a row was expanded, so the tree listener can tell an
                        // expansion from a collapse or a plain click.
                        bMsgChange = true;
                    }
                }
            } 
            
            if (mListener != null) {
                mListener.onItemClick(parent, view, position, id);
            }
            
            // Divider rows and non-tree rows never reach the tree listener, although the plain
            // listener still gets them.
            if (mTreeItemClickListener != null && element != null 
                    && !element.isDivider()) {
                mTreeItemClickListener.onTreeElementClick(
                        TreeView.this, element, position, bMsgChange);
            }
        }
    }
    
    private OnItemClickListenerImpl mItemClickListenerImpl = null;
    private OnTreeItemClickListener mTreeItemClickListener = null;
    
    /**
     * Invisible root; its mChildList holds the top-level elements that refreshAllElements
     * flattens.
     */
    private final TreeElement mRootElement = new TreeElement(null, null);
    /**
     * Rows currently shown, in adapter order; ListView header views are not counted, so index 0 is
     * the first tree row.
     */
    private final List<TreeElement> mTreeElements = 
            new ArrayList<TreeElement>();
    
    /**
     * Wraps the TreeViewAdapter and adds one trailing spacer row after the last tree row.
     */
    private class TViewAdapter extends BaseAdapterExt {

        public TreeViewAdapter mAdapter = null;
        
        @Override
        public int getCount() {
            // The extra 1 is the bottom spacer row, so a tree with 5 visible rows reports 6 items.
            return mTreeElements.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The spacer row has no TreeElement behind it.
            if (position == getCount() - 1) {
                return null;
            } else {
                return mTreeElements.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The spacer row is built here rather than by the TreeViewAdapter; its type is the
            // last view type, so a recycled view at this position is always a spacer.
            if (position == getCount() - 1) {
                if (convertView == null) {
                    BottomEmptyLayout layout = new BottomEmptyLayout(parent.getContext());
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dip2px(parent.getContext(), 88.0F));
                    layout.setLayoutParams(lp);
                    return layout;
                } else {
                    return convertView;
                }
            }
            TreeElement element = (TreeElement) getItem(position);
            return mAdapter.getViewInternal(
                    position, convertView, parent, element);
        }
        
        @Override
        public int getItemViewType(int position) {
            // The spacer takes the highest type index, which getViewTypeCount reserves for it.
            if (position == getCount() - 1) {// the last one is empty.
                return getViewTypeCount() - 1;
            }
            TreeElement element = mTreeElements.get(position);
            int eType = -1;
            if (mAdapter != null) {
                eType = mAdapter.getItemViewTypeInternal(element);
            }
            // When the TreeViewAdapter returns -1, the row's depth is used as its view type.
            return (eType == -1 ? element.getDepth() : eType);
        }
        
        @Override
        public int getViewTypeCount() {
            int viewCount = -1;
            if (mAdapter != null) {
                viewCount = mAdapter.getViewTypeCountInternal();
            }
            // One type is always added for the spacer. For example, an adapter reporting 3 types
            // gives 4, and the spacer uses type 3; without an adapter count, types are the depths
            // up to mMaxDepth plus the spacer.
            return (viewCount == -1 ? mMaxDepth + 2 : viewCount + 1);
        }
        
        @Override
        public boolean nextPositionIsDivider(int position) {
            // Answers true when nothing follows the row, so the last tree row is treated as if a
            // divider came next.
            final int goNextPos = position + 1;
            if (goNextPos < mTreeElements.size()) {
                return mTreeElements.get(goNextPos).isDivider();
            }
            return true;
        }
    }
    
    public void setMaxDepth(int depth) {
        // Depth values below 1 are rejected, so at least depth-0 and depth-1 view types exist.
        if (depth < 1) {
            throw new RuntimeException("invalid depth!");
        }
        mMaxDepth = depth;
    }
    
    /**
     * The single TViewAdapter is reused across calls; only its delegate is swapped, and the
     * delegate gets a back-reference to it.
     */
    public void setAdapter(TreeViewAdapter treeAdapter) {
        if (treeAdapter == null) {
            throw new RuntimeException("invalid adapter!");
        }
        
        if (mTViewAdapter == null) {
            mTViewAdapter = new TViewAdapter();
        }
        mTViewAdapter.mAdapter = treeAdapter;
        treeAdapter.mBaseAdapter = mTViewAdapter;
        super.setAdapter(mTViewAdapter);
    }

    /**
     * Rejects every plain ListAdapter, so the list always runs through TViewAdapter.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        throw new RuntimeException("invalid adapter!");
    }
    
    /**
     * Returns the wrapping TViewAdapter, not the TreeViewAdapter that was passed in.
     */
    @Override
    public ListAdapter getAdapter() {
        return super.getAdapter();
    }
    
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Only the internal listener is handed to ListView itself; any other listener is stored
        // and called from OnItemClickListenerImpl after expansion handling.
        if (listener == mItemClickListenerImpl) {
             super.setOnItemClickListener(listener);
        } else {
            mItemClickListenerImpl.mListener = listener;
        }
    }
    
    public void setOnTreeItemClickListener(OnTreeItemClickListener listener) {
        mTreeItemClickListener = listener;
    }
    
    /**
     * Clearing removes the tree's top-level children only; the shown rows stay until
     * refreshAllElements rebuilds mTreeElements.
     */
    public TreeElement getRootElement(boolean bClear) {
        if (bClear) {// removes all top-level elements.
            mRootElement.mChildList.clear();
        }
        return mRootElement;
    }
    
    /**
     * Rebuilds the shown rows from the tree: each top-level element, followed by its expand list
     * when it is expanded. Collapsed subtrees add nothing. The adapter is not notified here.
     */
    public void refreshAllElements() {
        mTreeElements.clear();
        List<TreeElement> list = new ArrayList<TreeElement>(DEFAULT_CAPACITY);
        TreeElement ele;
        for (Iterator<TreeElement> it = mRootElement.mChildList.iterator()
                ;it.hasNext(); ) {
            ele = it.next();
            mTreeElements.add(ele);
            if (ele.isExpand()) {
                list.clear();
                ele.getExpandList(list);
                mTreeElements.addAll(list);
            }
        }//for
    }
    
    public TreeElement insertElementByData(Object data, TreeElement parent) {
        return insertElementByData(data, parent, false);
    }
    
    public TreeElement insertElementByData(Object data, 
            TreeElement parent, boolean bInsertFooter) {
        return insertElementByData(data, parent, bInsertFooter, false);
    }
    
    /**
     * Builds a new element under parent and, when asked, a divider footer owned by it. Returns
     * null for a null parent. mTreeElements is not touched, so the new rows appear only after
     * refreshAllElements.
     */
    public TreeElement insertElementByData(Object data, 
            TreeElement parent, boolean bInsertFooter, boolean isExpand) {
        if (parent == null) {
            return null;
        }
        TreeElement footer = null;
        if (bInsertFooter) {
            // The footer is built before the header, and setDividerOwner then ties it to the
            // header so later deletes can find it.
            footer = new TreeElement(null, parent);
        }
        TreeElement header = new TreeElement(data, parent);
        if (footer != null) {
            footer.setDividerOwner(header);//construct divider's owner.
        }
        // Toggles only when the new element's state differs from the requested one.
        if (header.isExpand() != isExpand) {
            header.toggleExpand();
        }
        return header;
    }
    
    /**
     * Returns the count from the tree deletion. Only the last visible entry that is this same
     * object is removed, along with any divider it owns.
     */
    public int deleteElement(TreeElement element) {
        // The tree is updated first; the shown rows are then patched separately, which matters if
        // the element is currently visible.
        int count = mRootElement.deleteChildRecursion(element);
        for (int i = mTreeElements.size() - 1; i >= 0; --i) {
            if (mTreeElements.get(i) == element) {
                mTreeElements.remove(i);
                break;
            }
        }
        // Walks backward so that removing an entry does not shift the indices still to be visited.
        for (int i = mTreeElements.size() - 1; i >= 0; --i) {
            if (mTreeElements.get(i).mDividerOwner == element) {
                mTreeElements.remove(i);
            }
        }
        return count;
    }
    
    /**
     * Removes matching elements from the tree, then removes shown rows that hold the data, rows
     * whose parent data matches, and divider rows owned by a matching element at the owner's
     * depth.
     */
    public int deleteElementByData(Object data) {
        final int count = mRootElement.deleteChildRecursionByData(data);
        Object tmpData;
        TreeElement element;
        for (int i = mTreeElements.size() - 1; i >= 0; --i) {
            element = mTreeElements.get(i);
            tmpData = element.getData();
            if (element.isDivider()) {
                tmpData = element.mDividerOwner.getData();
                // Data matches when it is the same reference or equals it; this also matches a
                // null argument to a row whose data is null.
                if ((tmpData == data || (tmpData != null && tmpData.equals(data))) 
                        && element.getDepth() == element.mDividerOwner.getDepth()) {
                    mTreeElements.remove(i);
                }
            } else {
                if (tmpData == data || (tmpData != null && tmpData.equals(data))) {
                    mTreeElements.remove(i);
                }else if (element.isParentData(data)) {
                    mTreeElements.remove(i);
                }
            }
        }
        
        return count;
    }
    
    /**
     * Returns 0 without touching anything when no comparator is given; otherwise mirrors
     * deleteElementByData, testing rows with the comparator's equals.
     */
    public int deleteElementByComparator(Comparator<TreeElement> comparator) {
        if (comparator == null) {
            return 0;
        }
        final int count = mRootElement.deleteChildRecursionByComparator(comparator);
        for (int i = mTreeElements.size() - 1; i >= 0; --i) {
            TreeElement element = mTreeElements.get(i);
            if (element.isDivider()) {
                if (comparator.equals(element.mDividerOwner) && element.getDepth() == element.mDividerOwner.getDepth()) {
                    mTreeElements.remove(i);
                }
            } else {
                if (comparator.equals(element)) {
                    mTreeElements.remove(i);
                } else if (element.isParentEquals(comparator)) {
                    mTreeElements.remove(i);
                }
            }
        }
        
        return count;
    }
    
    /**
     * visibleOnly searches the shown rows, leaving out dividers; otherwise the whole tree is
     * searched from the root, including collapsed subtrees.
     */
    public List<TreeElement> findElementByComparator(
            Comparator<TreeElement> comparator, boolean visibleOnly) {
        List<TreeElement> list = new ArrayList<TreeElement>();
        if (comparator == null) {
            return list;
        }
        
        if (visibleOnly) {
            for (TreeElement element : mTreeElements) {
                if (comparator.equals(element) && !element.isDivider()) {
                    list.add(element);
                }
            }
        } else {
            mRootElement.findChildRecursionByComparator(comparator, list);
        }
        
        return list;
    }
    
    /**
     * The public expand and collapse calls do not notify the adapter, so the caller must do so
     * afterwards.
     */
    public boolean expandElement(TreeElement element) {
        return expandElement(element, -1, false);
    }
    
    public boolean collapseElement(TreeElement element) {
        return collapseElement(element, -1, false);
    }
    
    public void setClickItemEnableExpand(boolean bEnable) {
        mClickItemEnableExpand = bEnable;
    }
    
    public boolean isClickItemEnableExpand() {
        return mClickItemEnableExpand;
    }
    
    /**
     * Returns true if the element ends up expanded, including when it already was. Returns false
     * for null, leaf or too-deep elements, and for elements that are not currently shown.
     */
    private boolean expandElement(
            TreeElement element, int position, boolean bNotify) {
        if (element != null && element.getDepth() < mMaxDepth && !element.isLeaf()) {
            if (element.isExpand()) {
                return true;
            } else {
                if (position == -1) {
                    // Identity search: the element must itself be a shown row, not just an equal
                    // one.
                    for (int i = 0; i < mTreeElements.size(); ++i) {
                        if (element == mTreeElements.get(i)) {
                            position = i;
                            break;
                        }
                    }
                }
                if (position != -1) {
                    List<TreeElement> list = new ArrayList<TreeElement>(DEFAULT_CAPACITY);
                    element.getExpandList(list);
                    // The expand list goes directly after the element's own row, so its
                    // descendants appear beneath it.
                    mTreeElements.addAll(position + 1, list);
                    element.toggleExpand();
                    
                    if (bNotify) {
                        mTViewAdapter.mAdapter.notifyDataSetChanged();
                    }
                    
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Removes the contiguous run of rows after the element that are deeper than it; that run is
     * exactly its shown descendants.
     */
    private boolean collapseElement(
            TreeElement element, int position, boolean bNotify) {
        if (element != null && element.getDepth() < mMaxDepth && !element.isLeaf()) {
            if (!element.isExpand()) {
                return true;
            } else {
                final int depth = element.getDepth();
                if (position == -1) {
                    for (int i = 0; i < mTreeElements.size(); ++i) {
                        if (element == mTreeElements.get(i)) {
                            position = i;
                            break;
                        }
                    }
                }
                if (position != -1) {
                    // delete from the bottom to top.
                    List<Integer> integers = new ArrayList<Integer>(DEFAULT_CAPACITY);
                    // Example: element at index 2 with depth 1, rows 3 and 4 at depth 2, row 5 at
                    // depth 1. Indices 3 and 4 are collected, and the scan stops at 5.
                    for (int i = position + 1; i < mTreeElements.size(); ++i) {
                        if (mTreeElements.get(i).getDepth() > depth) {
                            integers.add(i);
                        } else {
                            break;
                        }
                    }
                    // Removing from the highest index down keeps the lower collected indices
                    // valid.
                    for (int i = integers.size() - 1; i >= 0; --i) {
                        mTreeElements.remove(integers.get(i).intValue());
                    }

                    element.toggleExpand();
                    
                    if (bNotify) {
                        mTViewAdapter.mAdapter.notifyDataSetChanged();
                    }
                    
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Example: with 1 header view and 5 tree rows, count is 6. Positions 0 and 6 and above, which
     * include the spacer row and footers, give true.
     */
    public boolean isHeaderOrFooterPosition(int position) {
        final int count = mTreeElements.size() + getHeaderViewsCount();
        return (position < getHeaderViewsCount() || position >= count);
    }
    
    /**
     * Example: with 2 header views, list position 3 maps to tree index 1. Positions 0 and 1 and
     * the spacer row map to -1.
     */
    public int getTreeItemPosition(int position) {
        if (position >= getHeaderViewsCount()) {
            position -= getHeaderViewsCount();
            return (position < mTreeElements.size() ? position : -1);
        }
        return -1;
    }
    
    //scrolling header.
    protected boolean mHeaderCanCollapse = true;
    /**
     * Set by ACTION_DOWN inside the header band, so a group toggle on ACTION_UP needs both events
     * on the header.
     */
    private boolean mActionDownHappened = false;
    protected boolean mIsHeaderGroupClickable = true;
    
    private OnHeaderUpdateListener mHeaderUpdateListener = null;
    
    public void setHeaderCanCollapse(boolean bCanCollapse) {
        mHeaderCanCollapse = bCanCollapse;
    }
    
    /**
     * A null listener removes the pinned header; otherwise the header content is filled for the
     * current top group. Here -1 from getFirstVisibleGroupPos also maps to tree index -1.
     */
    public void setOnHeaderUpdateListener(OnHeaderUpdateListener l) {
        mHeaderUpdateListener = l;
        if (l == null) {
            mHeaderView = null;
            mHeaderHeight = 0;
            mHeaderWidth = 0;
        } else {
            mHeaderView = l.getPinnedHeader();
            int groupPos = getFirstVisibleGroupPos(getFirstVisiblePosition());
            l.updatePinnedHeader(mHeaderView, getTreeItemPosition(groupPos));
            requestLayout();
            postInvalidate();
        }
    }
    
    public void requestRefreshHeader() {
        if (mHeaderView == null) {
            return;
        }
        
        refreshHeader();
        
        // Only the header's area is redrawn.
        invalidate(new Rect(0, 0, mHeaderWidth, mHeaderHeight));
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView == null) {
            return;
        }
        
        // The header is measured with the list's own specs on each pass, so its size follows the
        // list width.
        measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        mHeaderWidth = mHeaderView.getMeasuredWidth();
        mHeaderHeight = mHeaderView.getMeasuredHeight();
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            super.onLayout(changed, l, t, r, b);
        } catch (Throwable e) {
            // there may be an exception in the method of ListView's onLayout.. 
        }
        if (mHeaderView == null) {
            return;
        }
        
        int top = mHeaderView.getTop();
        // This top is the marker that hideHeader leaves, so a hidden header stays off-screen
        // across layout passes.
        if (top == -mHeaderHeight - 1) {
            hideHeader();
        } else {
            // Keeps the current vertical offset, so a header partly pushed up by the next group is
            // not snapped back by relayout.
            mHeaderView.layout(0, top, mHeaderWidth, top + mHeaderHeight);
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
            if (mHeaderView != null) {
                // Drawn after the list rows, so the header covers the top rows.
                drawChild(canvas, mHeaderView, getDrawingTime());
            }
        } catch (final StackOverflowError e) {
        } catch (final Exception e) {
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX(), y = (int)event.getY();
        // Only the vertical band is checked. A hidden header lies above y = 0, so touches pass
        // through to the list.
        if (mHeaderView == null || y < mHeaderView.getTop() 
                || y > mHeaderView.getBottom()) {
            return super.dispatchTouchEvent(event);
        }
        
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchTarget = getTouchTarget(mHeaderView, x, y);
            mActionDownHappened = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            View targetView = getTouchTarget(mHeaderView, x, y);
            boolean bResult = false;
            // getTouchTarget never returns null, so a match here also means mTouchTarget is set.
            if (targetView == mTouchTarget && mTouchTarget.isClickable()) {
                if (mTouchTarget.performClick()) {
                    if (mTouchTarget != mHeaderView) {
                        //mHeader as the root is clickable, but there is not any listener on it.
                        bResult = true;
                    }
                }

                // Redraws the header so pressed-state changes on its children become visible.
                invalidate(new Rect(0, 0, mHeaderWidth, mHeaderHeight));
            } 
            
            // The group under the finger toggles unless a header child handled the click.
            if (mIsHeaderGroupClickable && !bResult) {//when up, perform this.
                int groupPos = getFirstVisibleGroupPos(pointToPosition(x, y));
                if (groupPos != -1 && mActionDownHappened) {
                    TreeElement group = mTreeElements.get(getTreeItemPosition(groupPos));
                    if (group.isExpand()) {
                        if (mHeaderCanCollapse) {
                            collapseElement(group, -1, true);
                            // Selecting the group's position keeps that group's row at the top
                            // after its rows change.
                            setSelection(groupPos);//let the first group keep unchanged. 
                        }
                    } else {
                        expandElement(group, -1, true);
                        setSelection(groupPos);
                    }
                }
            }
            mActionDownHappened = false;
        }
        // Every event inside the band, including moves, is consumed and never reaches the list.
        return true;// touches inside the pinned header are consumed here.
    }
    
    /**
     * @param header the header itself
     * @param x 
     * @param y
     * @return the real view who captures the point(x,y).
     */
    private View getTouchTarget(View header, int x, int y) {
        // A header without children is always its own target.
        if (!(header instanceof ViewGroup)) {
            return header;
        }
        
        ViewGroup vgHeader = (ViewGroup)header;
        int size = vgHeader.getChildCount();
        boolean customOrder = isChildrenDrawingOrderEnabled();
        int child;
        View targetView = null;
        // Children drawn last sit on top, so they are tested first; when drawing order is enabled,
        // indices are mapped through getChildDrawingOrder.
        for (int i = size - 1; i >= 0; --i) {// from top to bottom
            child = customOrder ? getChildDrawingOrder(size, i) : i;
            View view = vgHeader.getChildAt(child);
            if (isTouchPointInView(view, x, y)) {
                targetView = view;
                break;
            }
        }
        
        // Falls back to the header itself when no clickable child contains the point.
        return (targetView != null ? targetView : vgHeader);
    }
    
    private boolean isTouchPointInView(View child, int x, int y) {
        // Only clickable children count, and edges are inclusive.
        return (child.isClickable() && y >= child.getTop() 
                && y <= child.getBottom() && x >= child.getLeft() 
                && x <= child.getRight());
    }
    
    /**
     * Fills the header for the group covering the first visible row, then places it. It is hidden
     * when no group covers that row or when a ListView header view is on top; otherwise it slides
     * up as the next group's row approaches.
     */
    protected void refreshHeader() {
        if (mHeaderView == null) {
            return;
        }
        int groupHeaderPos = -1;
        final int firstItemPos = getHeaderViewsCount();
        int firstVisiblePos = getFirstVisiblePosition();
        if (firstVisiblePos < 0) {
            firstVisiblePos = 0;
        }
        int secondPos = firstVisiblePos + 1;
        //real position and treeItemPos(real position in the TreeView).
        int secondTreeItemPos = getTreeItemPosition(secondPos);// current second visible item.
        // skip a divider at the second position.
        if (secondTreeItemPos != -1 && mTreeElements.get(secondTreeItemPos).isDivider()) {
            // A divider as the second row is skipped so the next-group search starts at a real
            // row.
            secondPos++;
        }
        
        groupHeaderPos = getFirstVisibleGroupPos(firstVisiblePos);
        int nextGroupHeaderPos = getFirstVisibleGroupPos(secondPos);
        
        if (mHeaderUpdateListener != null) {
            mHeaderUpdateListener.updatePinnedHeader(
                    mHeaderView, getTreeItemPosition(groupHeaderPos));
            int widthSpec = MeasureSpec.makeMeasureSpec(
                    getWidth(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(
                    getHeight(), MeasureSpec.EXACTLY);
            // Remeasured after updatePinnedHeader, since new content can change the header's size.
            measureChild(mHeaderView, widthSpec, heightSpec);
        }
        
        // A group found only below the first visible row means nothing above needs pinning.
        if (groupHeaderPos == -1 || groupHeaderPos > firstVisiblePos) {
            hideHeader();
            return;
        }
        if (firstVisiblePos < firstItemPos) {
            hideHeader();
            return;
        }
        
        mHeaderView.setVisibility(View.VISIBLE);
        
        if (nextGroupHeaderPos != -1) {
            // Converts the next group's list position to a child index; a negative or off-screen
            // index gives a null child.
            int nextPos = nextGroupHeaderPos - firstVisiblePos;
            View item = getChildAt(nextPos);
            if (item == null) {
                // The next group lies above the first visible row, so the header is reset to the
                // top if it was still offset.
                if (nextGroupHeaderPos < firstVisiblePos 
                        && mHeaderView.getTop() != 0) {// scrolling up.
                    mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
                }
                return;
            }
            int itemTop = item.getTop();
            // Example: header 100px tall, next group's row top at 60. The offset is 40, and the
            // header is laid out from -40 to 60. nextPos 0 means the group row itself is on top,
            // so no push is applied.
            if (itemTop <= mHeaderHeight && (nextPos > 0)) {
                int offset = mHeaderHeight - itemTop;
                mHeaderView.layout(0, -offset, mHeaderWidth, mHeaderHeight - offset);
            } else {
                mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
            }
        } else {
            mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
        }
    }
    
    protected void hideHeader() {
        if (mHeaderView != null) {
            // Lays the header out wholly above and to the left of the view, ending at -1; onLayout
            // recognises its top of -height-1.
            mHeaderView.layout(-mHeaderWidth - 1, -mHeaderHeight - 1, -1, -1);
            mHeaderView.setVisibility(View.GONE);
        }   
    }
    
    // wraps the user's scroll listener; this view always stays the real one.
    private OnScrollListener mScrollListener = null;
    /**
     * ListView always keeps this view as its listener, and the caller's listener is stored for
     * forwarding. Passing this view stores nothing, which keeps forwarding from looping back into
     * itself.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        if (l != this) {
            mScrollListener = l;
        } else {
            mScrollListener = null;
        }
        super.setOnScrollListener(this);
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // With an adapter set, the spacer row keeps the count at least 1.
        if (totalItemCount > 0) {
            refreshHeader();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
        }
    }

    private boolean mIsScroll = true;

    public void setScroll(boolean scroll) {
        mIsScroll = scroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // While scrolling is disabled, every event is turned into a cancel before ListView
            // handles it.
            if (!mIsScroll) {
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
        } catch (Exception e) {

        }
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            // Exceptions from ListView's handling are swallowed, and the event is reported as
            // consumed.
            return true;
        }
    }

    private void initView() {
        // Dividers and the fading edge are turned off; dividers are served as TreeElement rows
        // instead.
        setScrollingCacheEnabled(false);
        setFadingEdgeLength(0);
        setDividerHeight(0);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setOnScrollListener(this);
        // The assignment runs before the call, so the identity check in setOnItemClickListener
        // hands this listener to ListView itself.
        setOnItemClickListener(mItemClickListenerImpl = new OnItemClickListenerImpl());
    }
    
    /**
     * Returns the list position of the nearest depth-1, non-divider, non-leaf row at or above the
     * first tree row from `from` onward, or -1. Example: with 1 header view and from = 4, the scan
     * starts at tree index 3; if the group is at index 1, it returns 2.
     */
    private int getFirstVisibleGroupPos(final int from) {
        int lastVisible = getLastVisiblePosition();
        for (int i = from; i <= lastVisible ; ++i) {
            int treeItemPos = getTreeItemPosition(i);
            if (treeItemPos == -1) {
                continue;
            }
            // Walks upward from the row; a row with no group above it moves the outer loop on to
            // the next visible position.
            for ( ; treeItemPos >= 0; --treeItemPos) {
                TreeElement element = mTreeElements.get(treeItemPos);
                if (element.getDepth() == 1 && !element.isDivider() && !element.isLeaf()) {
                    return treeItemPos + getHeaderViewsCount();
                }
            }
        }
        return -1;
    }

    public TreeView(Context context) {
        this(context, null);
    }

    public TreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Initial capacity for temporary lists of expanded descendants.
     */
    private static final int DEFAULT_CAPACITY = 30;
    /**
     * Rows expand only while their depth is below this value, and it sets the depth-based view
     * type count.
     */
    private int mMaxDepth = 1;
    private TViewAdapter mTViewAdapter = null;
    /**
     * When false, row clicks no longer toggle expansion; listeners are still called.
     */
    private boolean mClickItemEnableExpand = true;
    
}
