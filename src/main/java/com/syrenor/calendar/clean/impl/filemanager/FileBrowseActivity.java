/*
 * Lists the entries of one directory, fills the list on a worker thread from native directory
 * listings, and hands each result to the main thread through a Handler. onCreate reads the start
 * path and options from the launching intent and loads them into FileBrowseInteractionHelper:
 * root, current, card, filter and prefix paths. It then calls updateUI, which asks the helper to
 * refresh; the helper calls back onRefreshFileList, whose thread posts MSG_REFRESH_FILE_LIST.
 * mFileNameList is the list the adapter shows and the helper reads through getItem and
 * getAllFiles. When the media store flag is set, rows get checkboxes, and the selected entries can
 * be deleted after a confirmation dialog. A day count in the static TrashInfo bundle further keeps
 * or drops files by age.
 */
package com.syrenor.calendar.clean.impl.filemanager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenor.calendar.clean.R;
import com.syrenor.calendar.clean.utils.UIUtils;
import com.syrenor.calendar.clean.utils.Utils;
import com.syrenor.calendar.clean.view.CommonTitleBar2;
import com.syrenor.calendar.clean.view.dialog.CommonDialog;
import com.syrenor.calendar.clean.view.dialog.CommonLoadingProgressDialog1;
import com.dratetor.cleancore.trashclear.DocumentProviderFile;
import com.dratetor.cleansdk.JniFileInfo;
import com.dratetor.cleansdk.trashclear.TrashInfo;
import com.com.myclean.mobileclean.opti.jni.NativeUtils;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The suppression covers the anonymous Handler in mHandler, which is built while the activity is
 * constructed and so delivers messages on the main looper.
 */
@SuppressLint("HandlerLeak")
public class FileBrowseActivity extends BaseActivityNew implements IFileInteractionListener,
    View.OnClickListener {
    private static final String TAG = "FileBrowseActivity";

    public static final boolean DEBUG = false;

    private Context mContext;

    private Button mClearButton;

    /* xml相关变量 */
    private CommonTitleBar2 mCommonTitleBar;

    /**
     * Intent extra keys read in onCreate; a missing CURRENT_DIRECTORY makes onCreate finish at
     * once.
     */
    public static final String CURRENT_DIRECTORY_NAME = "current_directory_name";

    public static final String CURRENT_DIRECTORY = "current_directory";

    /**
     * Card root path, read again by updateUI for the readiness check and by clearFiles for the URI
     * permission call.
     */
    public static final String CURRENT_SDCARD_DIRECTORY = "current_sdcard_directory";

    /**
     * Filter and prefix arrays go to the helper; subdirectories are listed only when their
     * lowercased path is not filtered and is prefixed.
     */
    public static final String CURRENT_FILTER_DIRECTORY = "current_filter_directory";

    public static final String CURRENT_PREFIX_DIRECTORY = "current_prefix_directory";

    public static final String GOBACK_ACTIVITY_ID = "goback_activity_id";

    public static final String GOBACK_ACTIVITY_INTENT_PARAMS = "goback_activity_intent_params";

    /**
     * Boolean extra that turns on checkboxes and the clear button; defaults to false.
     */
    public static final String SOURCE_MEDIASTORE_DISK = "source_mediastore_disk";

    private FileBrowseInteractionHelper mFileViewInteractionHelper;

    private ListView mFileListView;

    /**
     * The adapter is built with this same list object, so clearing or adding here changes what it
     * shows once notifyDataSetChanged runs.
     */
    private final ArrayList<FileInfo> mFileNameList = new ArrayList<FileInfo>();

    private FileAdapter mAdapter;

    private FileIconHelper mFileIconHelper;

    private CommonLoadingProgressDialog1 mLoadingDialog;

    /**
     * Length of the age window in milliseconds, set by checkDateDir; zero while no date check is
     * active.
     */
    private long mTimeDistant = 0;

    /**
     * Clock snapshot taken once in checkDateDir, so every listing measures file age against the
     * same moment.
     */
    private long mCurTime = 0;

    private boolean mIsCheckDate = false;

    /**
     * Static and shared across instances: checkDateDir reads its bundle, and clearFiles subtracts
     * the deleted bytes from its size.
     */
    public static TrashInfo mTrashInfo;

    /** 是否从媒体存储磁盘入口进入，此时显示勾选框和清理按钮 */
    private boolean mCdFlag = false;

    private final long mSysTotalSize = 0;

    private final long mSysFreeSize = 0;

    /**
     * True keeps files inside the age window; false keeps files outside it.
     */
    private boolean mIsInDate = false;

    /**
     * what codes handled by mHandler.
     */
    private static final int MSG_REFRESH_UI = 0;

    private static final int MSG_REFRESH_FILE_LIST = 1;

    private static final int MSG_REFRESH_STORAGE_LIST = 2;

    private static final int MSG_CLEAR_FINISHED = 3;

    private static final int MSG_DATA_CHANGED = 4;

    private int mGoBackActivityId = 0;

    private String mGoBackActivityParams = null;

    /**
     * Directory listed most recently; it is the key both for saving the scroll position and for
     * restoring it.
     */
    private String mLastPath;

    /**
     * Maps a directory path to {first visible position, top offset of the first child} so
     * returning to a parent restores its scroll.
     */
    private final HashMap<String, Integer[]> mListPostionArray = new HashMap<String, Integer[]>(3);

    private LinearLayout mClearButtonParent;

    /**
     * Turns on age filtering only when the bundle holds a positive "dateNum"; a missing key reads
     * as 0 and leaves filtering off.
     */
    private void checkDateDir() {
        if (mTrashInfo == null) {
            return;
        }
        if (mTrashInfo.bundle == null) {
            return;
        }
        final int dateNum = mTrashInfo.bundle.getInt("dateNum");
        final boolean isInDate = mTrashInfo.bundle.getBoolean("isInDate");
        if (dateNum > 0) {
            mIsCheckDate = true;
            mIsInDate = isInDate;
            mCurTime = System.currentTimeMillis();
            final int dateByMs = 86400000;// 一天的毫秒数
            // The cast to long comes before the multiply: 30 days is 2592000000 ms, beyond int's
            // 2147483647. For 7 days the window is 604800000 ms.
            mTimeDistant = (long)dateNum * dateByMs;
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setContentView(this, R.layout.sysclear_file_browse_list);
        // Runs before any listing so the date settings are in place when the first worker thread
        // reads them.
        checkDateDir();

        getIntent();
        mContext = this;
        mFileViewInteractionHelper = new FileBrowseInteractionHelper(this);
        mFileIconHelper = new FileIconHelper(this);

        mCommonTitleBar = (CommonTitleBar2)Utils.findViewById(this, R.id.main_title);
        mCommonTitleBar.setTitle(getString(R.string.sysclear_filemanager));
        mCommonTitleBar.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mFileListView = (ListView)Utils.findViewById(this, R.id.file_path_list);
        // The adapter is created before the path is known; it reads items lazily through the
        // helper.
        mAdapter = new FileAdapter(mFileNameList, mFileViewInteractionHelper, mFileIconHelper);

        String path = null, sdcard = null;
        String[] filterPaths = null, prefixPaths = null;
        String sdcardName = null;
        sdcardName = Utils.getActivityIntent(this)
                .getStringExtra(FileBrowseActivity.CURRENT_DIRECTORY_NAME);
        path = Utils.getActivityIntent(this)
                .getStringExtra(FileBrowseActivity.CURRENT_DIRECTORY);
        sdcard = Utils.getActivityIntent(this)
                .getStringExtra(FileBrowseActivity.CURRENT_SDCARD_DIRECTORY);
        filterPaths = Utils.getActivityIntent(this)
                .getStringArrayExtra(FileBrowseActivity.CURRENT_FILTER_DIRECTORY);
        prefixPaths = Utils.getActivityIntent(this)
                .getStringArrayExtra(FileBrowseActivity.CURRENT_PREFIX_DIRECTORY);

        // Without a start directory there is nothing to show, so the activity closes before
        // registering the receiver.
        if (null == path) {
            finish();
            return;
        }

        // mLastPath keeps the extra as given, before the "/storage" fallback and before a file
        // path is replaced by its parent.
        mLastPath = path;

        // 当前Activity的标识
        mGoBackActivityId =
                Utils.getActivityIntent(this)
                        .getIntExtra(FileBrowseActivity.GOBACK_ACTIVITY_ID, 0);
        mGoBackActivityParams =
                Utils.getActivityIntent(this)
                        .getStringExtra(FileBrowseActivity.GOBACK_ACTIVITY_INTENT_PARAMS);
        mCdFlag =
                Utils.getActivityIntent(this)
                        .getBooleanExtra(FileBrowseActivity.SOURCE_MEDIASTORE_DISK, false);
        final String bname = "storage";
        // An empty name or path falls back to the "/storage" root titled "storage".
        if (TextUtils.isEmpty(sdcardName) || TextUtils.isEmpty(path)) {
            sdcardName = bname;
            path = "/storage";
        }
        // A path naming a file lists its parent and marks the file as the initial selection;
        // "/sdcard/DCIM/a.jpg" lists "/sdcard/DCIM" and highlights a.jpg.
        final File f = new File(path);
        if (f.isFile()) {
            mFileViewInteractionHelper.setInitSelFile(path);
            path = f.getParent();
        }

        final TextView textView =
                (TextView)mCommonTitleBar.findViewById(R.id.common_tv_title);
        mClearButton = (Button)findViewById(R.id.sysclear_bottom_btn);
        mClearButtonParent = (LinearLayout)findViewById(R.id.sysclear_bottom_parent);
        mClearButton.setOnClickListener(this);
        // In media store mode the button is restyled as the one-key clear action.
        if (mCdFlag) {
            mClearButton.setBackgroundResource(R.drawable.sysclear_btn_blue_normal);
            mClearButton.setTextColor(Color.WHITE);
            mClearButton.setText(getString(R.string.sysclear_one_key_clear_process));
        }
        // Keeps long folder names on one line, cut with an ellipsis at 10 ems.
        if (textView != null) {
            textView.setSingleLine(true);
            textView.setEllipsize(android.text.TextUtils.TruncateAt.valueOf("END"));
            textView.setMaxEms(10);
        }
        mCommonTitleBar.setTitle(sdcardName);

        mLoadingDialog =
                new CommonLoadingProgressDialog1(FileBrowseActivity.this,
                        R.string.sysclear_diskanalysis_delete_dialog_title,
                        R.string.sysclear_diskanalysis_delete_dialog_content);
        // Root and current start at the same folder, so getDisplayPath first shows only the sd
        // folder label.
        mFileViewInteractionHelper.setRootPath(path);
        mFileViewInteractionHelper.setCurrentPath(path);
        mFileViewInteractionHelper.setSdcardPath(sdcard);
        mFileViewInteractionHelper.setFilterPaths(filterPaths);
        mFileViewInteractionHelper.setPrefixPaths(prefixPaths);
        mFileListView.setAdapter(mAdapter);
        // Mount broadcasts carry file: URIs, and an IntentFilter with actions alone would not
        // match intents that carry data, hence the scheme.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addDataScheme("file");
        registerReceiver(mReceiver, filter);
        // Starts the first listing; updateUI only refreshes when the storage check passes.
        updateUI();
        UIUtils.setTranslateStatusbar(this);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        Utils.unregisterReceiver(mContext, mReceiver);

        super.onDestroy();
    }

    public boolean onBack() {
        return mFileViewInteractionHelper.onBackPressed();
    }

    @Override
    public void onRefreshFileList(final String path) {
        final int pos = mFileListView.getFirstVisiblePosition();
        int top = 0;
        final View v = mFileListView.getChildAt(0);
        if (v == null) {
            top = 0;
        } else {
            top = v.getTop();
        }
        // Direction is judged by length alone. Going from "/storage/0" to "/storage/0/DCIM" saves
        // {pos, top} under "/storage/0"; going back removes the entry for "/storage/0/DCIM".
        if (path.length() > mLastPath.length()) {
            mListPostionArray.put(mLastPath, new Integer[] {
                    pos, top
            });
        } else {
            mListPostionArray.remove(mLastPath);
        }
        mLastPath = path;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(path);
                // A missing path or a regular file posts nothing, so the list keeps its previous
                // contents.
                if (!file.exists() || !file.isDirectory()) {
                    return;
                }
                final ArrayList<FileInfo> lst = new ArrayList<FileInfo>();
                lst.clear();

                Message message = null;
                final String spath = file.getAbsolutePath();
                final List<JniFileInfo> list = NativeUtils.listFiles(spath);
                // A null native listing posts an empty list, which shows the empty view.
                if (list == null) {
                    message = mHandler.obtainMessage(MSG_REFRESH_FILE_LIST);
                    message.obj = lst;
                    message.sendToTarget();
                    return;
                }
                for (final JniFileInfo cur : list) {
                    final String npath = spath + File.separator + cur.mName;
                    // The lowercased copy is used only for filter and prefix matching; the
                    // original case is kept for the File.
                    final String filepath = npath.toLowerCase();
                    // Files always pass this test; directories pass only when the helper neither
                    // filters them nor rejects their prefix.
                    if (cur.isFile()
                            || (!mFileViewInteractionHelper.isFiltered(filepath) && mFileViewInteractionHelper
                                    .isPrefixed(filepath))) {
                        // With a 7 day window, a file touched 10 days ago is old: it is skipped
                        // when mIsInDate is true and kept when it is false. Math.abs treats future
                        // times by their distance too.
                        if (mIsCheckDate && cur.isFile()) {
                            final long ms = Math.abs(mCurTime - cur.mTime);
                            final boolean isOld = (ms > mTimeDistant);
                            if (mIsInDate && isOld || !mIsInDate && !isOld) {
                                continue;
                            }
                        }
                        final File childFile = new File(npath);
                        if (FilemanagerUtil.shouldShowFile(childFile)) {
                            final FileInfo lFileInfo =
                                    FilemanagerUtil.getFileInfo(childFile,
                                            FilemanagerUtil.mShowDotAndHiddenFiles);
                            // A directory's Count is its number of entries from the native list,
                            // or 0 when that list is null.
                            if (cur.isDirectory()) {
                                final List<String> l = NativeUtils.list(npath);
                                if (l != null) {
                                    lFileInfo.Count = l.size();
                                } else {
                                    lFileInfo.Count = 0;
                                }
                            }
                            if (lFileInfo != null) {
                                lst.add(lFileInfo);
                            }
                        }
                    }
                }
                // The finished list is sent as msg.obj; the handler copies it into mFileNameList
                // on the main thread.
                message = mHandler.obtainMessage(MSG_REFRESH_FILE_LIST);
                message.obj = lst;
                message.sendToTarget();
            }
        }).start();
    }

    /**
     * Handles all UI changes on the main thread; messages that arrive after finishing are dropped.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            if (isFinishing()) {
                return;
            }
            // The clear bar is hidden for every message and shown again at the end only in media
            // store mode with a non-empty list.
            mClearButtonParent.setVisibility(View.GONE);
            switch (msg.what) {
                case MSG_REFRESH_UI:
                    updateUI();
                    break;
                case MSG_REFRESH_FILE_LIST:
                    @SuppressWarnings("unchecked")
                    final ArrayList<FileInfo> ls = (ArrayList<FileInfo>)msg.obj;
                    mFileNameList.clear();
                    mFileNameList.addAll(ls);
                    // Sorting also posts MSG_DATA_CHANGED through onDataChanged, so the initial
                    // selection is scrolled to after each listing.
                    sortCurrentList(cmpName);
                    showEmptyView(ls.size() == 0);
                    mAdapter.notifyDataSetChanged();

                    // Restores the position saved for the directory now shown; the 50 ms delay
                    // lets the ListView take the new data first.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final Integer[] pos = mListPostionArray.get(mLastPath);
                            if (pos != null) {
                                mFileListView.setSelectionFromTop(pos[0], pos[1]);
                            }
                        }
                    }, 50);

                    break;
                case MSG_CLEAR_FINISHED:
                    mLoadingDialog.dismiss();
                    mFileViewInteractionHelper.refreshFileList();
                    // A positive arg1 counts entries that could not be deleted and shows a toast
                    // for two seconds.
                    if (msg.arg1 > 0) {
                        Utils.showToast(mContext,
                                R.string.sysclear_mediastore_store_cannot_delete_tip, 2000);
                    }

                    break;
                case MSG_DATA_CHANGED:
                    final String selectedpath = mFileViewInteractionHelper.getInitSelFile();
                    if (selectedpath != null) {
                        // Scrolls to the first non-directory row whose path equals the initial
                        // selection.
                        for (int i = 0; i < mFileNameList.size(); i++) {
                            final FileInfo fileinfo = mFileNameList.get(i);
                            if (!fileinfo.IsDir && fileinfo.filePath.equals(selectedpath)) {
                                mFileListView.setSelection(i);
                                break;
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            if (mCdFlag) {
                if (mFileNameList.size() > 0) {
                    mClearButtonParent.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Mount and unmount both rerun updateUI on the main thread, so the list or the unavailable
     * page follows the card state.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED) || action
                    .equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                mHandler.sendEmptyMessage(MSG_REFRESH_UI);
                return;
            }
        }
    };

    /**
     * The card path is replaced with the same-length prefix of the browsed path. For example, a
     * card extra of "/storage/ABCD" with path "/storage/ABCD/DCIM" checks "/storage/ABCD". A
     * path shorter than the card extra checks the card extra itself. With no card extra, the view
     * is treated as ready.
     */
    private void updateUI() {
        // Reads the launch extras, not the current folder, so the check keeps using the starting
        // path after navigation.
        final String path = Utils.getActivityIntent(this).getStringExtra(CURRENT_DIRECTORY);
        String extsdPath = Utils.getActivityIntent(this).getStringExtra(CURRENT_SDCARD_DIRECTORY);
        if (extsdPath != null && path != null && path.length() >= extsdPath.length()) {
            extsdPath = path.substring(0, extsdPath.length());
        }
        boolean isSDCardReady = FilemanagerUtil.isSDCardReady(
                getApplicationContext(), extsdPath);
        if (extsdPath == null) {
            isSDCardReady = true;
        }
        Utils.findViewById(this, R.id.sd_not_available_page).setVisibility(
                isSDCardReady ? View.GONE : View.VISIBLE);
        mFileListView.setVisibility(isSDCardReady ? View.VISIBLE : View.GONE);
        // When not ready, the list stays hidden and the unavailable page is shown without a
        // listing.
        if (isSDCardReady) {
            mFileViewInteractionHelper.refreshFileList();
        }
    }

    /**
     * Toggles between the empty view and the list so that only one of them is visible.
     */
    private void showEmptyView(final boolean show) {
        final View emptyView = Utils.findViewById(this, R.id.empty_view);
        emptyView.setContentDescription(getString(R.string.sysclear_no_file));
        if (emptyView != null) {
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
            mFileListView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean onNavigation(final String path) {
        return false;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public View getViewById(final int id) {
        return Utils.findViewById(this, id);
    }

    @Override
    public void onDataChanged() {
        mHandler.sendEmptyMessage(MSG_DATA_CHANGED);
    }

    /**
     * With root "/storage/0", "/storage/0/DCIM" shows as the label plus "/DCIM". With root "/", or
     * a path outside the root, the full path follows the label.
     */
    @Override
    public String getDisplayPath(final String path) {
        final String rootPath = mFileViewInteractionHelper.getRootPath();
        if (rootPath.equals(path)) {
            return getString(R.string.sysclear_sd_folder);
        }

        String retPath = path;

        if (!rootPath.equals("/") && path.indexOf(rootPath) == 0) {
            retPath = path.substring(rootPath.length());
        }

        retPath = getString(R.string.sysclear_sd_folder) + retPath;
        return retPath;
    }

    /**
     * Inverts getDisplayPath: the text from the first '/' onward is appended to the root, unless
     * the root is "/". The label must be followed by a '/'.
     */
    @Override
    public String getRealPath(final String displayPath) {
        final String rootPath = mFileViewInteractionHelper.getRootPath();
        if (displayPath.equals(getString(R.string.sysclear_sd_folder))) {
            return rootPath;
        }

        final int pos = displayPath.indexOf('/');
        String retPath = displayPath.substring(pos);

        if (!rootPath.equals("/")) {
            retPath = rootPath + retPath;
        }

        return retPath;
    }

    public boolean shouldHideMenu(final int menu) {
        return false;
    }

    @Override
    public FileIconHelper getFileIconHelper() {
        return mFileIconHelper;
    }

    /**
     * Out-of-range positions, including any position on an empty list, return null instead of
     * throwing.
     */
    @Override
    public FileInfo getItem(final int pos) {
        if (pos < 0 || pos > mFileNameList.size() - 1) {
            return null;
        }
        return mFileNameList.get(pos);
    }

    /**
     * Sorts in place and posts MSG_DATA_CHANGED, so the adapter refreshes on the main thread.
     */
    @Override
    public void sortCurrentList(final Comparator<FileInfo> comparator) {
        Collections.sort(mFileNameList, comparator);
        onDataChanged();
    }

    /**
     * Returns the live list, not a copy; changes made by the caller show up in the adapter.
     */
    @Override
    public ArrayList<FileInfo> getAllFiles() {
        return mFileNameList;
    }

    public void addSingleFile(final FileInfo file) {
        mFileNameList.add(file);
        onDataChanged();
    }

    @Override
    public int getItemCount() {
        return mFileNameList.size();
    }

    /**
     * With nothing checked, a toast is shown and no dialog opens.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.sysclear_bottom_btn: {
                final int selectedCount = checkeSelected();
                if (selectedCount > 0) {
                    showWarningDialog(selectedCount);
                } else {
                    Utils.showToast(mContext, R.string.sysclear_delete_file_toast, 0);
                }
            }
                break;

            default:
                break;
        }
    }

    /**
     * Builds the delete confirmation. The singular or plural text is chosen from fileCount; both
     * buttons dismiss the dialog, and only OK starts clearFiles.
     */
    private void showWarningDialog(final int fileCount) {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.getTitleImgLeft().setVisibility(View.VISIBLE);
        final Drawable draw =
                this.getResources().getDrawable(R.drawable.sysclear_trash_meida_warn);
        dialog.getTitleImgLeft().setBackgroundDrawable(draw);
        dialog.getButtonOK().setText(R.string.sysclear_dialog_file_manager_caution_delete);
        dialog.getButtonCancel().setText(R.string.appmgr_popup_btn_concel);
        dialog.setTitle(R.string.sysclear_trash_media_dialog_title);
        dialog.setTilteColor(this.getResources().getColor(R.color.common_color_3));
        dialog.getButtonOK().setTextColor(this.getResources().getColor(R.color.common_color_1));
        dialog.getButtonCancel().setTextColor(this.getResources().getColor(R.color.common_color_5));
        if (fileCount == 1) {
            dialog.setContentTxt(UIUtils.getSpannableStringBuilder(mContext,
                    mContext.getString(R.string.sysclear_dialog_file_manager_caution_content),
                    R.color.common_color_3,
                    mContext.getString(R.string.sysclear_dialog_file_manager_caution_part)));
        } else {
            dialog.setContentTxt(UIUtils.getSpannableStringBuilder(
                    mContext,
                    mContext.getString(R.string.sysclear_dialog_file_manager_caution_content_more),
                    R.color.common_color_3, mContext
                            .getString(R.string.sysclear_dialog_file_manager_caution_part)));
        }
        final View.OnClickListener dialogOnclick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v == dialog.getButtonOK()) {
                    clearFiles();
                }
                dialog.dismiss();
            }
        };
        dialog.getButtonOK().setOnClickListener(dialogOnclick);
        dialog.getButtonCancel().setOnClickListener(dialogOnclick);
        dialog.show();
    }

    /**
     * Shows the progress dialog and deletes the checked entries on a worker thread, then posts
     * MSG_CLEAR_FINISHED to refresh the listing.
     */
    private void clearFiles() {
        if (mLoadingDialog == null) {
            mLoadingDialog =
                    new CommonLoadingProgressDialog1(FileBrowseActivity.this,
                            R.string.sysclear_diskanalysis_delete_dialog_title,
                            R.string.sysclear_diskanalysis_delete_dialog_content);
        }
        mLoadingDialog.show();
        // ArrayList.clone is shallow: the worker iterates its own list, even if the handler
        // replaces mFileNameList, while reading Selected from the same FileInfo objects.
        final ArrayList<FileInfo> tempFileNameList = (ArrayList<FileInfo>)mFileNameList.clone();

        // Runs the card URI permission check for the card path from the intent before the worker
        // starts.
        DocumentProviderFile.isSdcardPathUriPermissionGranted(mContext.getApplicationContext(),
                Utils.getActivityIntent(this).getStringExtra(CURRENT_SDCARD_DIRECTORY));

        new Thread(new Runnable()
        {
            @Override
            public void run() {
                long clearSize = 0;
                // Adds up the size of the selected entries only, then deletes each entry.
                // Directories are measured recursively and files by length().
                for (final FileInfo temp : tempFileNameList) {
                    if (temp.Selected) {
                        if (temp.IsDir) {
                            clearSize += FilemanagerUtil.getFileSize(
                                    temp.filePath, 0);
                        } else {
                            clearSize += (new File(temp.filePath)).length();
                        }
                        com.dratetor.cleancore.opti.utils.TrashClearUtils.deleteDir(new File(temp.filePath));
                    }
                }
                // Lowers the shared TrashInfo size by the measured bytes so its holder sees the
                // reduced total.
                if (mTrashInfo != null) {
                    mTrashInfo.size = (mTrashInfo.size - clearSize);
                }
                final Message msg = mHandler.obtainMessage(MSG_CLEAR_FINISHED);
                msg.arg1 = 0;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Counts checked entries; onClick uses it to choose between the dialog and the toast.
     */
    private int checkeSelected() {
        int count = 0;
        for (final FileInfo info : mFileNameList) {
            if (info.Selected) {
                count++;
            }
        }
        return count;
    }

    /**
     * Keeps directories and files in separate groups and only compares names within a group.
     * mFileFirst keeps its default false here, so directories come first.
     */
    private abstract class FileComparator implements Comparator<FileInfo> {
        private boolean mFileFirst;

        @Override
        public final int compare(final FileInfo lhs, final FileInfo rhs) {
            if (lhs.IsDir == rhs.IsDir) {
                return doCompare(lhs, rhs);
            }
            if (mFileFirst) {
                return lhs.IsDir ? 1 : -1;
            }
            return lhs.IsDir ? -1 : 1;
        }

        protected abstract int doCompare(FileInfo lhs, FileInfo rhs);
    }

    /**
     * Name order uses the Chinese-locale Collator, with a case-insensitive compare as the fallback
     * when no collator is returned.
     */
    private final Comparator<FileInfo> cmpName = new FileComparator() {
        @Override
        public int doCompare(final FileInfo lhs, final FileInfo rhs) {
            final Collator col = Collator.getInstance(Locale.CHINA);
            if (col != null) {
                return col.compare(lhs.fileName, rhs.fileName);
            }
            return lhs.fileName.compareToIgnoreCase(rhs.fileName);
        }
    };

    /**
     * Binds rows from the shared list; getView reads each item through the helper's getItem rather
     * than its own field.
     */
    private class FileAdapter extends BaseAdapter {
        private final ArrayList<FileInfo> mFileNameList;

        private final FileBrowseInteractionHelper mFileViewInteractionHub;

        private final FileIconHelper mFileIcon;

        private class FileViewHolder
        {
            ImageView fileImageFrame;

            ImageView fileImage;

            TextView fileName;

            TextView modifiedTime;

            TextView fileSize;

            TextView fileCount;

            ImageView checkBox;
        }

        public FileAdapter(final ArrayList<FileInfo> fileNameList,
                final FileBrowseInteractionHelper f, final FileIconHelper fileIcon)
        {
            mFileViewInteractionHub = f;
            mFileIcon = fileIcon;
            mFileNameList = fileNameList;
        }

        @Override
        public int getCount() {
            return mFileNameList.size();
        }

        @Override
        public Object getItem(final int position) {
            return mFileNameList.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final View view;
            final FileViewHolder holder;
            // A new row is inflated and its child views cached in a holder; recycled rows reuse
            // the holder from the tag.
            if (convertView == null) {
                view =
                        LayoutInflater.from(FileBrowseActivity.this.mContext).inflate(
                                R.layout.sysclear_file_browse_item, null);
                holder = new FileViewHolder();
                holder.checkBox = (ImageView)view.findViewById(R.id.is_checked);
                holder.fileCount = (TextView)view.findViewById(R.id.file_count);
                holder.fileImage = (ImageView)view.findViewById(R.id.file_image);
                holder.fileImageFrame = (ImageView)view.findViewById(R.id.file_image_frame);
                holder.fileName = (TextView)view.findViewById(R.id.file_name);
                holder.modifiedTime = (TextView)view.findViewById(R.id.modified_time);
                holder.fileSize = (TextView)view.findViewById(R.id.file_size);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (FileViewHolder)view.getTag();
            }

            final FileInfo lFileInfo = mFileViewInteractionHub.getItem(position);
            if (lFileInfo != null) {
                holder.fileName.setText(lFileInfo.fileName);
                holder.modifiedTime.setText(FilemanagerUtil.formatDateString(
                        FileBrowseActivity.this.mContext, lFileInfo.ModifiedDate));

                if (lFileInfo.IsDir) {
                    // In media store mode directories hide the count, and INVISIBLE keeps the size
                    // column's space so the rows stay aligned.
                    if (mCdFlag) {
                        holder.fileCount.setVisibility(View.GONE);
                        holder.fileSize.setVisibility(View.INVISIBLE);
                        holder.fileImage.setImageResource(R.drawable.common_icon_floder);
                    } else {
                        holder.fileSize.setVisibility(View.GONE);
                        holder.fileCount.setVisibility(View.VISIBLE);
                        holder.fileCount.setText("(" + lFileInfo.Count + ")");
                        holder.fileImageFrame.setVisibility(View.GONE);
                        holder.fileImage.setImageResource(R.drawable.common_icon_floder);
                    }
                } else {
                    // Files show a formatted size, and FileIconHelper chooses the icon and frame.
                    holder.fileCount.setVisibility(View.GONE);
                    holder.fileSize.setVisibility(View.VISIBLE);
                    holder.fileSize.setText(FilemanagerUtil.convertStorage(lFileInfo.fileSize));
                    mFileIcon.setIcon(lFileInfo, holder.fileImage, holder.fileImageFrame);
                }

                if (mCdFlag) {
                    final ImageView tempCheckBox = holder.checkBox;
                    holder.checkBox.setVisibility(View.VISIBLE);
                    // The listener captures this row's FileInfo, so a tap flips the Selected flag
                    // that checkeSelected and clearFiles read.
                    holder.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View arg0) {
                            lFileInfo.Selected = !lFileInfo.Selected;
                            if (lFileInfo.Selected) {
                                tempCheckBox.setImageResource(R.drawable.common_checkbox1_checked);
                                tempCheckBox.setContentDescription(FileBrowseActivity.this
                                        .getString(R.string.common_selected));
                            } else {
                                tempCheckBox
                                        .setImageResource(R.drawable.common_checkbox1_unchecked);
                                tempCheckBox.setContentDescription(FileBrowseActivity.this
                                        .getString(R.string.common_unselected));
                            }
                        }
                    });

                    // Recycled rows can hold another item's checkbox state, so the icon is reset
                    // from Selected on every bind.
                    if (lFileInfo.Selected) {
                        holder.checkBox.setImageResource(R.drawable.common_checkbox1_checked);
                        holder.checkBox.setContentDescription(FileBrowseActivity.this
                                .getString(R.string.common_selected));
                    } else {
                        holder.checkBox.setImageResource(R.drawable.common_checkbox1_unchecked);
                        holder.checkBox.setContentDescription(FileBrowseActivity.this
                                .getString(R.string.common_unselected));
                    }
                }

                final String strInitSelFile = mFileViewInteractionHub.getInitSelFile();
                final int color =
                        FileBrowseActivity.this.getResources().getColor(
                                R.color.common_bg_color_2);
                // The initially selected file gets the highlight color; every other row is reset
                // to the normal background.
                if (lFileInfo.filePath.equals(strInitSelFile)) {
                    view.setBackgroundColor(FileBrowseActivity.this.getResources().getColor(
                            R.color.common_bg_color_9));
                } else {
                    view.setBackgroundColor(color);
                }

            }
            return view;
        }
    }

    /**
     * Adds up the lengths of every file beneath the directory, recursing into subdirectories; the
     * argument must be a directory that can be listed.
     */
    public static long getFolderSize(final File file) throws Exception {
        long size = 0;
        final File[] fileList = file.listFiles();
        for (final File aFileList : fileList) {
            if (aFileList.isDirectory()) {
                size = size + getFolderSize(aFileList);
            } else {
                size = size + aFileList.length();
            }
        }
        return size;
    }

    @Override
    public void finish() {
        int flag = 0;
        if (mGoBackActivityId != flag) {
            flag = mGoBackActivityId;
        }
        super.finish();
    }
}
