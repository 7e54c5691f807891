/*
 * Drives a directory browser that keeps a root path and a current path. Taps on the list either
 * open a file or move into a folder, and each refresh rebuilds a breadcrumb bar of path segments.
 * The listener supplies the context, views and items, and does the actual listing when it is
 * called back through onRefreshFileList with the new path. setRootPath must run before any tap,
 * back press or refresh, since both paths start null. The helper also keeps a checked-file list
 * and filter and prefix sets, which need the sdcard path to be set first.
 */
package com.syrenor.calendar.clean.impl.filemanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenor.calendar.clean.R;
import com.syrenor.calendar.clean.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class FileBrowseInteractionHelper {
	
	private final Context mContext;
    private final IFileInteractionListener mFileViewListener;

	private String mSdcardPath;
	private ListView mFileListView;

	/**
	 * root path
	 */
	private String mRoot;

	/**
	 * current path
	 */
	private String mCurrentPath;
	
	private final ArrayList<FileInfo> mCheckedFileNameList = new ArrayList<>();

	/**
	 * 保存进入目录前最后查看的文件名称。
	 */
	private String mInitSelFile = null;
	/**
	 * 文件和目录过滤路径，这些目录和文件不可见。
	 */
	private final HashSet<String> mFilterPaths = new HashSet<>();
	/**
	 * 目录前缀过滤路径，这些目录不可见。
	 */
	private String[] mPrefixPaths = null;

	private View mDropdownNavigation;

	/**
	 * setup runs here, so the listener must already be able to return the navigation and list
	 * views.
	 */
	public FileBrowseInteractionHelper(IFileInteractionListener fileViewInteractionHub) {
        this.mFileViewListener = fileViewInteractionHub;
		this.mContext = this.mFileViewListener.getContext();
		setup();
	}

	public ArrayList<FileInfo> getSelectedFileList() {
		return mCheckedFileNameList;
	}

	public FileInfo getItem(int position) {
		return mFileViewListener.getItem(position);
	}

	private void setup() {
		setupNaivgationBar();
		setupFileListView();
	}

	private void setupNaivgationBar() {
		mDropdownNavigation = mFileViewListener.getViewById(R.id.dropdown_navigation);
	}

	/**
	 * Each breadcrumb's tag holds the full path up to its segment. The helper jumps there only
	 * when the listener does not handle the navigation itself.
	 */
	private final View.OnClickListener navigationClick = new View.OnClickListener() {
		@Override
		public void onClick(View button) {
			String tag = (String) button.getTag();
			if (!mFileViewListener.onNavigation(tag)) {
				mCurrentPath = tag;
				refreshFileList();
			}
		}
	};

	protected void onNavigationBarClick() {
		final LinearLayout list = (LinearLayout) mDropdownNavigation.findViewById(R.id.dropdown_navigation_list);
		list.removeAllViews();
		String path = mCurrentPath;
		// The segments start at the root's last component. Example: root "/sdcard" and current
		// "/sdcard/DCIM" give rb 1, then buttons "sdcard" (tag "/sdcard") and "DCIM" (tag
		// "/sdcard/DCIM"). After that, index 13 is at least the length 12, so the loop breaks.
		int rb = mRoot.lastIndexOf('/') + 1;
		int index = rb;
		// index is always ni + 1, so it is never -1, and the loop ends only through the break.
		while (index != -1) {
			int ni = path.indexOf('/', index);
			if (ni == -1) {
				if (index >= path.length()) {
					break;
				}
				ni = path.length();
			}
			View button = LayoutInflater.from(mContext).inflate(R.layout.sysclear_file_navigation_item, null);
			TextView text = (TextView) button.findViewById(R.id.path_name);
			text.setText(path.substring(index, ni));
			button.setOnClickListener(navigationClick);
			button.setTag(path.substring(0, ni));
			index = ni + 1;
			list.addView(button);
		}
		// The 200 ms delay lets the list lay out first. If it is wider than the screen, the bar
		// scrolls by the overflow so the last segment shows.
		list.postDelayed(new Runnable() {
			@Override
			public void run() {
				DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
				int width = list.getWidth();
				if (width > dm.widthPixels) {
					width -= dm.widthPixels;
					mDropdownNavigation.scrollBy(width, 0);
				}
			}
		}, 200);
	}

	/**
	 * At the root this finishes the listener instead of moving up. Both branches return true, so
	 * onBackPressed also always returns true.
	 */
	public boolean onOperationUpLevel() {
		if (!mCurrentPath.equals(mRoot)) {
			mCurrentPath = new File(mCurrentPath).getParent();
			refreshFileList();
			return true;
		} else {
            mFileViewListener.finish();
        }
		return true;
	}

	public void refreshFileList() {
		updateNavigationPane();
		mFileViewListener.onRefreshFileList(mCurrentPath);
	}

	private void updateNavigationPane() {
		onNavigationBarClick();
	}

	public void onOperationInfo() {
		if (getSelectedFileList().size() == 0 )
			return;
		FileInfo lastFile = getSelectedFileList().get(0);
		if (lastFile == null )
			return;
	}

	private void setupFileListView() {
		mFileListView = (ListView) mFileViewListener.getViewById(R.id.file_path_list);
		mFileListView.setLongClickable(true);
		mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(parent, view, position, id);
			}
		});
	}
	
	/**
	 * Files are opened with an external viewer. Folders are entered by appending the item's name
	 * to the current path.
	 */
	public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileInfo lFileInfo = mFileViewListener.getItem(position);
		if (lFileInfo == null )
			return;
		if (!lFileInfo.IsDir) {
			viewFile(lFileInfo);
			return;
		}

		String path = lFileInfo.fileName;
		mCurrentPath = getAbsoluteName(mCurrentPath, path);
		refreshFileList();
	}

	public void setRootPath(String mRootPath) {
		this.mRoot = mRootPath;
		mCurrentPath = mRootPath;
	}

	public String getRootPath() {
		return mRoot;
	}

	public String getCurrentPath() {
		return mCurrentPath;
	}

	public void setCurrentPath(String mCurrentPath) {
		this.mCurrentPath = mCurrentPath;
	}

	public String getInitSelFile() {
		return mInitSelFile;
	}
	public void setInitSelFile(String mInitSelFile) {
		this.mInitSelFile = mInitSelFile;
	}

	public void setSdcardPath(String mSdcardPath) {
		this.mSdcardPath = mSdcardPath;
	}

	/**
	 * 设置文件过滤路径。
	 */
	public void setFilterPaths(String[] filterPaths) {
		// The set is cleared even when nothing new is added. Entries are the sdcard path joined
		// with each name, and isFiltered matches them only as exact strings.
		mFilterPaths.clear();
		if (filterPaths != null && mSdcardPath != null) {
			for (String path : filterPaths) {
				String a = mSdcardPath + File.separator + path;
				a.toLowerCase();
				mFilterPaths.add(a);
			}
		}
	}

	/**
	 * 设置目录前缀过滤路径。
	 */
	public void setPrefixPaths(String[] prefixPaths) {
		// Unlike setFilterPaths, a null argument or a null sdcard path leaves the earlier prefixes
		// in place. These entries are not joined with the sdcard path.
		if (prefixPaths != null && mSdcardPath != null) {
			mPrefixPaths = new String[prefixPaths.length];
			for (int i = 0; i < prefixPaths.length; i++) {
				String path = prefixPaths[i];
				path.toLowerCase();
				mPrefixPaths[i] = path;
			}
		}
	}

	private String getAbsoluteName(String path, String fileName) {
		// Avoids a double slash at the filesystem root: "/" plus "a" gives "/a", while "/sdcard"
		// gives "/sdcard/a".
		return path.equals("/") ? (path + fileName) : (path + File.separator
				+ fileName);
	}

	/**
	 * Returns false when the path or the sdcard path is null, otherwise whether the set holds
	 * exactly this string.
	 */
	public boolean isFiltered(String path) {
		if (null == path) {
			return false;
		}
		if (mSdcardPath == null) {
			return false;
		}
		if (mFilterPaths == null) {
			return false;
		}
		return mFilterPaths.contains(path);
	}

	/**
	 * Returns true when the path, the sdcard path or the prefixes are null. Otherwise it returns
	 * true only when some prefix begins with the given path: for the prefix "/a/b", the path "/a"
	 * gives true and "/a/c" gives false.
	 */
	public boolean isPrefixed(String path) {
		if (null == path) {
			return true;
		}
		if (mSdcardPath == null) {
			return true;
		}
		if (mPrefixPaths == null) {
			return true;
		}
		String[] ps = mPrefixPaths;
		for (String p : ps) {
			if (p.startsWith(path)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The caller must set Selected first. Adding the same entry twice stores it twice. FileInfo
	 * does not override equals, so removal matches the same object only.
	 */
	public boolean onCheckItem(FileInfo f, View v) {
		if (f.IsDir) {
			return false;
		}
		if (f.Selected){
			mCheckedFileNameList.add(f);
		} else{
			mCheckedFileNameList.remove(f);
		}

		return true;
	}

	private void viewFile(FileInfo f) {
		try {
			ViewFileHelper.viewFile(mContext, f.filePath);
		} catch (ActivityNotFoundException e) {
			// Shown when no app can handle the file.
			Utils.showToast(mContext, R.string.sysclear_filemanager_notopen_tips, Toast.LENGTH_SHORT);
		}
	}

	public boolean onBackPressed() {
		if (!onOperationUpLevel()) {
			return false;
		}
		return true;
	}
	
}
