package com.syrenor.calendar.clean.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
* The V of MVC.<br>
* 显示、刷新数据等.
*/
public class TreeViewWrapper {
	/**
	 * Returned by getInParentPosition when the element has no parent or is not in its parent's
	 * list.
	 */
	public static final int INVALID_TREEITEMPOS = -1;
	private static final String TAG = "TreeViewWrapper";
	private static final boolean DEBUG = false;
	private Context mContext = null;
	private TreeView mTreeView = null;

	public static interface OnHeaderUpdateListener {
		/**
		 * This notifies the client that the pinned header has to be updated.
		 * 
		 * implement this to set the header data
		 * 
		 * @param header
		 *            pinned header view.
		 * @param treeItemPos
		 *            tree item position.
		 */
		public void updatePinnedHeader(View header, int treeItemPos);

		/**
		 * you will probably have to set the header as a paremeter but you can
		 * also create one and retrive it and save it.
		 * 
		 * @return header view which will be passed to
		 *         {@link #updatePinnedHeader(android.view.View, int)}.
		 */
		public View getPinnedHeader();
	}
	
	public TreeViewWrapper(Context context) {
		mContext = context;
	}
	
	/**
	 * Attach the TreeView to wrap. An attached TreeView cannot be replaced by {@code null}.
	 * @param treeView
	 * @return If the TreeView has been attached
	 */
	public boolean attachTreeView(TreeView treeView) {
		// A view is stored when none is attached yet or the new one is non-null. Passing null
		// while one is attached is refused and returns false.
		if(mTreeView == null || treeView != null) {
			mTreeView = treeView;
			return true;
		}
		return false;
	}
	
	public TreeView getTreeView() {
		return mTreeView;
	}
	
	//****************
	//---functions---
	//****************
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		// Every delegate dereferences mTreeView, so attachTreeView must have stored a non-null
		// view first.
		mTreeView.setOnItemClickListener(listener);
	}
	
	/**
	 * Set tree item click listener
	 * @param listener
	 */
	public void setOnTreeItemClickListener(OnTreeItemClickListener listener) {
		mTreeView.setOnTreeItemClickListener(listener);
	}
	
	/**
	 * Set to {@link View#VISIBLE}, {@link View#INVISIBLE}, {@link View#GONE}
	 * @param visibility
	 */
	public void setVisibility(int visibility) {
		mTreeView.setVisibility(visibility);
	}
	
	/**
	 * Set tree max depth.
	 * @param maxDepth
	 */
	public void setMaxDepth(int maxDepth) {
		mTreeView.setMaxDepth(maxDepth);
	}
	
	public void setAdapter(TreeViewAdapter adapter) {
		mTreeView.setAdapter(adapter);
	}
	
	/**
	 * Get root element.
	 * @param refresh
	 * @see {@link TreeElement}
	 */
	public TreeElement getRootElement(boolean refresh) {
		return mTreeView.getRootElement(refresh);
	}
	
	/**
	 * Refresh all exist elements
	 */
	public void resetAllElements() {
		mTreeView.refreshAllElements();
	}
	
	/**
	 * Insert a element into the parent element.
	 * @param node The element will be added
	 * @param parent The parent element
	 * @see #insertElementByData(Object, TreeElement, boolean)
	 * @see #insertElementByData(Object, TreeElement, boolean, boolean)
	 */
	public TreeElement insertElementByData(Object node, TreeElement parent) {
		return mTreeView.insertElementByData(node, parent);
	}
	
	/**
	 * Insert a element into the parent element.
	 * @param node The element will be added
	 * @param parent The parent element
	 * @param refreshParent If refresh parent element
	 * @see #insertElementByData(Object, TreeElement)
	 * @see #insertElementByData(Object, TreeElement, boolean, boolean)
	 */
	public TreeElement insertElementByData(Object node, TreeElement parent, boolean refreshParent) {
		return mTreeView.insertElementByData(node, parent, refreshParent);
	}
	
	/**
	 * Insert a element into the parent element.
	 * @param node The element will be added
	 * @param aliasParent The parent element
	 * @param refresh
	 * @param refreshParent If refresh parent element
	 * @see #insertElementByData(Object, TreeElement)
	 * @see #insertElementByData(Object, TreeElement, boolean)
	 */
	public TreeElement insertElementByData(Object node, TreeElement aliasParent, boolean refresh, boolean refreshParent) {
		return mTreeView.insertElementByData(node, aliasParent, refresh, refreshParent);
	}
	
	/**
	 * Delete a element.
	 * @param element
	 * @return The deleted element count
	 * @see #deleteElementByData(Object)
	 * @see #deleteElementByComparator(Comparator)
	 */
	public int deleteElement(TreeElement element) {
		return mTreeView.deleteElement(element);
	}
	
	/**
	 * Delete the element by data and its children elements.
	 * @param element The data of the element
	 * @return The deleted element count
	 * @see #deleteElement(TreeElement)
	 * @see #deleteElementByComparator(Comparator)
	 */
	public int deleteElementByData(Object element) {
		return mTreeView.deleteElementByData(element);
	}
	
	/**
	 * Delete the elements by comparator and its children elements.
	 * @param comparator
	 * @return The deleted element count
	 * @see #deleteElement(TreeElement)
	 * @see #deleteElementByData(Object)
	 */
	public int deleteElementByComparator(Comparator<TreeElement> comparator) {
		return mTreeView.deleteElementByComparator(comparator);
	}
	
	/**
	 * Find the elements matching the comparator.
	 * @param comparator
	 * @param onlyExpandChild
	 * @return The element list
	 */
	public List<TreeElement> findElementByComparator(Comparator<TreeElement> comparator, boolean onlyExpandChild) {
		return mTreeView.findElementByComparator(comparator, onlyExpandChild);
	}
	
	/**
	 * Expand specific element.
	 * @param element
	 * @return If expand successfully
	 * @see #collapseElement(TreeElement)
	 */
	public boolean expandElement(TreeElement element) {
		return mTreeView.expandElement(element);
	}
	
	/**
	 * Collapse specific element.
	 * @param element
	 * @return If collapse successfully
	 * @see #expandElement(TreeElement)
	 */
	public boolean collapseElement(TreeElement element) {
		return mTreeView.collapseElement(element);
	}
	
	public int getTreeItemPosition(int listPosition) {
		return mTreeView.getTreeItemPosition(listPosition);
	}
	/**
	 * Enable whether to auto collapse or expand element on click.
	 * @param enabled
	 */
	public void setClickItemEnableExpand(boolean enabled) {
		mTreeView.setClickItemEnableExpand(enabled);
	}
		
	public boolean isClickItemEnableExpand() {
		return mTreeView.isClickItemEnableExpand();
	}
	/**
	 * Set if enable scroll.
	 * @param scroll
	 */
	public void setScroll(boolean scroll) {
		mTreeView.setScroll(scroll);
	}
	/**
	 * Check {@link android.widget.AbsListView.OnScrollListener}
	 * @param listener
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mTreeView.setOnScrollListener(listener);
	}
	/**
	 * Set whether the header can be collapsed.
	 */
	public void setHeaderCanCollapse(boolean canCollapse) {
		mTreeView.setHeaderCanCollapse(canCollapse);
	}
	/**
	 * Set pinned-Header updating listener if support pinned-header.<br>
	 * @param listener
	 */
	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		mTreeView.setOnHeaderUpdateListener(listener);
	}
	/**
	 * Notify to update pinned-bar view.
	 */
	public void requestRefreshHeader() {
		mTreeView.requestRefreshHeader();
	}
	
	/**
	 * Tree Element.<br>
	 * It has Data, Children Elements, and divider etc.
	 */
	public static class TreeElement {
		///*************************
		// functions 
		///*************************
		public TreeElement getParent() {
			return mParent;
		}
		/**
		 * Get element data.
		 * @return
		 */
		public Object getData() {
			return mData;
		}
		
		/**
		 * Reset the data
		 * @param data
		 */
		public void setData(Object data) {
			mData = data;
		}
		/**
		 * Get element depth from the root, the maximum is 7(3bit)
		 * @return Depth value
		 */
		public int getDepth() {
			// Depth is stored in the low 3 bits of mFlags, so only 0 to 7 can be read back.
			// setDepth masks its input, so a depth of 8 is stored as 0.
			return mFlags & DEPTH_MASK;
		}
		/**
		 * Check whether the element is expanded.<br>
		 * The children of collapsed elements cannot be seen in the listview.
		 * @return
		 */
		public boolean isExpand() {
			return (mFlags & EXPAND_MASK) == EXPAND_MASK;
		}
		/**
		 * Check if the element is leaf
		 * @return
		 */
		public boolean isLeaf() {
			// A divider always reports itself as a leaf, whatever its leaf bit says.
			if(mDividerOwner != null) {// if is divider, return leaf
				return true;
			}
			return (mFlags & LEAF_NODE_MASK) == LEAF_NODE_MASK;
		}
		/**
		 * Get whether the element is divider auto-generated node
		 * @return
		 */
		public boolean isDivider() {
			return mDividerOwner != null;
		}
		
		public void setLeaf(boolean isLeaf) {
			if(isLeaf) {
				mFlags |= LEAF_NODE_MASK;
			} else {
				mFlags &= ~LEAF_NODE_MASK;
			}
		}
		
		public boolean hasChild() {
			return (childCount() > 0);
		}
		/**
		 * Get children count
		 * @return
		 */
		public int childCount() {
			return mChildList.size();
		}
		/**
		 * Get child element
		 * @param position
		 * @return
		 */
		public TreeElement getChildAt(int position) {
			// An out-of-range position returns null instead of throwing.
			if(position < 0 || position >= childCount()) {
				return null;
			}
			return mChildList.get(position);
		}
		/**
		 * Get the element position in parent's child list
		 * @return
		 */
		public int getInParentPosition() {
			// Compares by identity, so an equal but distinct element is not found. Returns
			// INVALID_TREEITEMPOS for a root or for a child missing from its parent's list.
			if(mParent != null) {
				for(int i = 0; i < mParent.mChildList.size(); i++) {
					if(mParent.mChildList.get(i) == this) {
						return i;
					}
				}
			}
			return INVALID_TREEITEMPOS;
		}
		
		/**
		 * A root has no parent, so it is never a first child.
		 */
		public boolean isParentFirstChild() {
			if(mParent != null && !mParent.mChildList.isEmpty()) {
				return this == mParent.mChildList.get(0);
			}
			return false;
		}
		
		/**
		 * A root has no parent, so it is never a last child.
		 */
		public boolean isParentLastChild() {
			if(mParent != null) {
				int size = mParent.mChildList.size();
				if(size == 0) {
					return false;
				}
				
				return this == mParent.mChildList.get(size - 1);
			}
			return false;
		}
		
		/*****************************************
		 * package method
		 *****************************************/
		protected TreeElement(Object data, TreeElement parent) {
			// With a null parent the element is a root at depth 0. Otherwise it is appended to the
			// parent's child list immediately.
			mData = data;
			mParent = parent;
			if(mParent != null) {
				setDepth(mParent.getDepth() + 1);
				mParent.addChild(this);
			}
		}		
		/**
		 * Mark this element as the divider of the given owner.
		 * @param dividerOwner
		 */
		protected void setDividerOwner(TreeElement dividerOwner) {
			mDividerOwner = dividerOwner;
		}
		/**
		 * Is all parents expand.
		 * @return
		 */
		protected boolean isParentsExpand() {
			// Climbs until it finds a collapsed ancestor. It returns true only when every ancestor
			// is expanded, so a root with no parent returns true.
			TreeElement element = getParent();
			while(element != null && element.isExpand()) {
				element = element.getParent();
			}
			return element == null;
		}
		/**
		 * Add the new child
		 * @param newChid
		 */
		protected void addChild(TreeElement newChid) {
			// Reparents the child and sets its depth to one below this element. Only the child's
			// own depth is set here; its descendants keep the depths they already store.
			newChid.mParent = this;
			newChid.setDepth(getDepth() + 1);
			
			mChildList.add(newChid);
		}
		protected void setDepth(int depth) {
			// Clears only the depth bits, so the expand and leaf flags survive.
			mFlags &= ~DEPTH_MASK;
			mFlags |= (depth & DEPTH_MASK);
		}
		protected void toggleExpand() {
			// XOR flips bit 3 alone. Calling it twice restores the previous state.
			mFlags ^= EXPAND_MASK;
		}
		/**
		 * Appends in pre-order and descends only into expanded children. This element itself is
		 * not added, and divider children are included.
		 */
		protected void getExpandList(List<TreeElement> result) {
			for(TreeElement element : mChildList) {
				result.add(element);
				if(element.isExpand()) {
					element.getExpandList(result);
				}
			}
		}
		/**
		 * Remove the children whose data matches, from the end to the front
		 * @param data
		 * @return The deleted element count
		 */
		protected int deleteChildRecursionByData(Object data) {
			int result = 0;
			// Walks backward so remove(i) does not shift the children that are still to be
			// visited. A matched element goes with its whole subtree, which is not searched
			// further.
			for(int i = mChildList.size() - 1; i >= 0; i--) {
				TreeElement element = mChildList.get(i);
				Object elementData = element.getData();
				// A divider is removed when its owner's data matches, and is not added to the
				// count. Null data matches null data through the == test.
				if(element.isDivider()) {
					elementData = element.mDividerOwner.getData();
					if(elementData == data || (elementData != null && elementData.equals(data))) {
						mChildList.remove(i);
					}
				} else {
					if(elementData == data || (elementData != null && elementData.equals(data))) {
						mChildList.remove(i);
						result++;
						// The count is the matched element plus its non-divider descendants. For
						// example, a match with two children and one grandchild gives 4.
						result += element.getChildRecursionCount();
					} else {
						result += element.deleteChildRecursionByData(data);
					}
				}
			}
			return result;
		}
		protected int deleteChildRecursion(TreeElement del) {
			int result = 0;
			for(int i = mChildList.size() - 1; i >= 0; i--) {
				TreeElement element = mChildList.get(i);
				if(element == del) {
					mChildList.remove(i);
					for(int j = mChildList.size() - 1; j >= 0; j--) {
						if(mChildList.get(j).mDividerOwner == del) {
							mChildList.remove(j);
						}
					}
					result++;
					result += element.getChildRecursionCount();
					break;
				}
				//子结点的子结点 - 树的递归
				result += element.deleteChildRecursion(del);
				// result also holds what deeper levels deleted, so any nonzero value means the
				// single target was found somewhere below. Stop here rather than searching the
				// other siblings.
				if(result > 0) {
					//说明子结点删除了一个,可以回溯了. 若放外面,还会继续递归循环下去.
					break;
				}
			}
			return result;
		}
		protected int deleteChildRecursionByComparator(Comparator<TreeElement> comparator) {
			int result = 0;
			// Walks backward so remove(i) does not shift the children that are still to be
			// visited.
			for(int i = mChildList.size() - 1; i >= 0; i--) {
				TreeElement element = mChildList.get(i);
				if(element.isDivider()) {
					// The match test is comparator.equals(element), so the comparator must
					// override equals to recognise elements; compare() is never called. A divider
					// is removed when its owner matches, and it is not counted.
					if(comparator.equals(element.mDividerOwner)) {
						mChildList.remove(i);
					}
				} else {
					if(comparator.equals(element)) {
						mChildList.remove(i);
						result++;
						result += element.getChildRecursionCount();
					} else {
						result += element.deleteChildRecursionByComparator(comparator);
					}
				}
			}
			return result;
		}
		
		/**
		 * Checks ancestors only, never this element's own data. Nulls compare equal through the ==
		 * test.
		 */
		protected boolean isParentData(Object data) {
			TreeElement parent = getParent();
			while(parent != null) {
				Object parentData = parent.getData();
				if((parentData == data) || (parentData != null && (parentData.equals(data)))) {
					return true;
				}
				parent = parent.getParent();
			}
			return false;
		}
		
		/**
		 * Checks ancestors only, using comparator.equals as the match test.
		 */
		protected boolean isParentEquals(Comparator<TreeElement> comparator) {
			TreeElement parent = getParent();
			while(parent != null) {
				if(comparator.equals(parent)) {
					return true;
				} 
				parent = parent.getParent();
			}
			return false;
		}
		/**
		 * Dividers and anything beneath them are left out of the count.
		 */
		protected int getChildRecursionCount() {
			int result = 0;
			for(TreeElement element : mChildList) {
				if(!element.isDivider()) {
					result++;
					result += element.getChildRecursionCount();
				}
			}
			return result;
		}
		/**
		 * Pre-order search that descends into matched elements too, ignoring the expand state.
		 * Dividers and their subtrees are skipped.
		 */
		protected void findChildRecursionByComparator(Comparator<TreeElement> comparator, List<TreeElement> result) {
			for(TreeElement element : mChildList) {
				if(!element.isDivider()) {
					if(comparator.equals(element)) {
						result.add(element);
					}
					element.findChildRecursionByComparator(comparator, result);
				}
			}
		}		
		@Override
		public void finalize() {
		}
		
		///*************************
		// data
		///*************************
		protected static final int DEPTH_MASK = 0x07; // 0~7(8)
	
		protected static final int EXPAND_MASK = (0x01 << 3); // 是否展开
	
		protected static final int LEAF_NODE_MASK = (0x01 << 4); // 是否为叶子，非叶子可也在没有叶子节点前先收缩起来
	
	
		protected int mFlags = 0;
		
		protected TreeElement mParent;
		protected final List<TreeElement> mChildList = new ArrayList<TreeElement>();
	
		protected Object mData;
		
		protected TreeElement mDividerOwner;
	}
	
	public abstract static class TreeViewAdapter {
		///*************************
		// functions 
		///*************************
		/**
		 * Enter child element count
		 * @return
		 */
		public final int getCount() {
			// These delegates require mBaseAdapter to be set; it starts out null.
			return mBaseAdapter.getCount();
		}
		/**
		 * Get the element by indexed
		 * @param child
		 * @return
		 */
		public final Object getItem(int child) {
			return mBaseAdapter.getItem(child);
		}
		public final long getItemId(int child) {
			return mBaseAdapter.getItemId(child);
		}
		public void notifyDataSetChanged() {
			mBaseAdapter.notifyDataSetChanged();
		}
		public void notifyDataSetInvalidated() {
			mBaseAdapter.notifyDataSetInvalidated();
		}
		/**
		 * Set when the divider position can be seen.<br>
		 * e.g. {@link DIVIDERVIEW_TOPDIVIDER_TOPMARGIN}
		 * @param type
		 */
		public final void setDividerViewType(int type) {
			mDividerViewMode = type;
		}
		
		/**
		 * By default the divider type is the first id past the item types. For example, with 3
		 * item types the items use 0 to 2 and the divider uses 3, and getViewTypeCountInternal
		 * returns 4, so the id stays in range.
		 */
		public int getDividerViewType(TreeElement group) {
			return getViewTypeCount();
		}
		
		public final boolean nextPositionIsDivider(int child) {
			return mBaseAdapter.nextPositionIsDivider(child);
		}
	
		//---------------
		// find TreeView
		//---------------
		protected final View getViewInternal(int child, View convertView, ViewGroup parent, TreeElement element) {
	
			return element.isDivider() ? getDividerView(child, convertView, parent, element) : getView(child, convertView, parent, element);

		}
	
		protected final int getItemViewTypeInternal(TreeElement element) {
			return element.isDivider() ? getDividerViewType(element) : getItemViewType(element);
		}
	
		protected final int getViewTypeCountInternal() {
			return getViewTypeCount() + getDividerTypeCount();
		}
		
		//**********************
		// abstract functions implement
		//	usually implement getView()
		//**********************
		public View getDividerView(int child, View convertView, ViewGroup parent, TreeElement element) {	

			// This cast holds only if recycling hands back views of the divider type, which needs
			// a divider type id distinct from every item type.
			DividerViewLayout converter = (DividerViewLayout)convertView;
	        if(converter == null) {
	        	converter = new DividerViewLayout(getDividerViewLayoutContext(parent));
	            convertView = converter;
	        }
	        
	        converter.setTopDividerVisible(View.GONE);
	        if(mDividerViewMode == DIVIDERVIEW_TOPDIVIDER) {
	        	converter.setBottomDividerVisible(View.VISIBLE);
	        	converter.setBottomDividerMargin(8);
	        } else if(mDividerViewMode == DIVIDERVIEW_TOPMARGIN) {
	        	converter.setBottomDividerVisible(View.GONE);
	        	converter.setBottomDividerMargin(0);
	        } else if(mDividerViewMode == DIVIDERVIEW_TOPDIVIDER_TOPMARGIN) {
	        	converter.setBottomDividerVisible(View.VISIBLE);
	        	converter.setBottomDividerMargin(0);
	        } else if(mDividerViewMode == DIVIDERVIEW_TOPDIVIDER_BOTTOMDIVIDER) {
	        	converter.setBottomDividerVisible(View.VISIBLE);
	        	converter.setBottomDividerMargin(0);
	        	// Only this mode shows the top divider.
	        	converter.setTopDividerVisible(View.VISIBLE);
	        } else {
	        	converter.setBottomDividerVisible(View.GONE);
	        	converter.setBottomDividerMargin(8);
	        }
	        return convertView;
		}

		/**
		 * Context used to create the divider view; override to supply another one.
		 * @param parent
		 * @return
		 * @see getView(int child, View convertView, ViewGroup parent, TreeElement group)
		 */
		protected Context getDividerViewLayoutContext(ViewGroup parent) {
			// Divider views are built from the application context rather than the context of the
			// hosting view.
			return parent.getContext().getApplicationContext();
		}
		
		public abstract View getView(int child, View convertView, ViewGroup parent, TreeElement group);
		/**
		 * Get View type count.
		 * @return
		 */
		public abstract int getViewTypeCount();
		
		public int getDividerTypeCount() {
			return 1;
		}
		
		public abstract int getItemViewType(TreeElement child);
		
		//**********************
		// data
		//**********************
		//divider and topmargin refer to bottom divider and top margin
	
		public final static int DIVIDERVIEW_NONE = 0;	
		public final static int DIVIDERVIEW_TOPDIVIDER = 1;	
		public final static int DIVIDERVIEW_TOPMARGIN = 2;
		public final static int DIVIDERVIEW_TOPDIVIDER_TOPMARGIN = 3;
		public final static int DIVIDERVIEW_TOPDIVIDER_BOTTOMDIVIDER = 4;
		
		protected BaseAdapterExt mBaseAdapter;
		/**
		 * Until setDividerViewType is called, dividers use the top-margin layout.
		 */
		private int mDividerViewMode = DIVIDERVIEW_TOPMARGIN;

		//***********************
		//---inner class---
		//***********************

		private static class DividerViewLayout extends RelativeLayout {
			
			public DividerViewLayout(Context context) {
				super(context, null);
				init();
			}	
			
			public void setBottomDividerVisible(int visibility) {	
			}
			
			public void setTopDividerVisible(int visibility) {	
			}
			
			public void setBottomDividerMargin(int size) {	
			}
						
			private void init() {
			}

		}
	}

	protected abstract static class BaseAdapterExt extends BaseAdapter
	{
		public boolean nextPositionIsDivider(int position) { return false; }
	}

	/** notify the TreeView that the item has been clicked.
	 * @param view
	 *            The view of the selected item.
	 * @param element
	 *            The data of the selected item.
	 * @param position
	 *            The view position of the selected item.
	 * @param byUser
	 *            This flag is true if the selection has been made by the user,
	 *            or false if the selection happened programatically.
	 */
	public interface OnTreeItemClickListener {

		/**
		 * 点击TreeViewElement的回调
		 * @param view	子view
		 * @param element	子model
		 * @param listPosition	子列表位置
		 * @param byUser
		 */
		public void onTreeElementClick(View view, TreeElement element,
				int listPosition, boolean byUser);

	}
	
}
