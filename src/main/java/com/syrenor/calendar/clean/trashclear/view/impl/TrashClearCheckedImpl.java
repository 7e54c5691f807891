/*
 * Decides what happens when the user ticks a trash entry or a whole category in the trash-clear
 * screen: some ticks go straight to the presenter, and others first need a confirmation dialog.
 * onCheckBoxClick is the entry point. It checks the entry's type, clear type, selection state and
 * bundle extras, then either forwards the tick through setChildCheckboxClicked or opens one of
 * several CommonDialog confirmations whose OK button does the forwarding. Some entries above 1024
 * in size start a MediaFindTask first. Its onPreExecute builds the scan dialog and stores the
 * dialog's views in fields, and its onPostExecute later fills those views with the found bitmaps
 * or file names. Each dialog needs mActivity, so after destroy() no new dialog opens and a pending
 * scan result is dropped.
 */
package com.syrenor.calendar.clean.trashclear.view.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrenor.calendar.clean.R;
import com.syrenor.calendar.clean.impl.filemanager.FileIconHelper;
import com.syrenor.calendar.clean.impl.helper.TrashMediaFindHelper;
import com.syrenor.calendar.clean.presenter.ITrashClearPresenter;
import com.syrenor.calendar.clean.utils.DialogUtils;
import com.syrenor.calendar.clean.utils.SafeAsyncTask;
import com.syrenor.calendar.clean.utils.SysOptUtils;
import com.syrenor.calendar.clean.utils.UIUtils;
import com.syrenor.calendar.clean.utils.Utils;
import com.syrenor.calendar.clean.view.dialog.CommonDialog;
import com.dratetor.cleansdk.sdk.utils.SystemUtils;
import com.dratetor.cleansdk.trashclear.TrashCategory;
import com.dratetor.cleansdk.trashclear.TrashInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 垃圾清理事件实现类
 */
public class TrashClearCheckedImpl {

    private static final String TAG = "TrashClearCheckedImpl";
    private static final boolean DEBUG = false;

    protected Context mContext;
    protected Activity mActivity;

    protected PackageManager mPackageManager;
    protected LayoutInflater mInflater;

    protected boolean isRootServiceRunning = false;

    private View mCenterView, mLoadingView;
    private View mImageCenterView;
    private View mFileCenterView;
    private ImageView mImageOne, mImageTwo, mImageThree, mImageFour;
    private TextView mTextInfoOne, mTextInfoTwo;
    private TextView mTrashWarnInfo;

    private CommonDialog mMediaScanDialog;
    private TrashMediaFindHelper mMeidaFindHelper;
    private ITrashClearPresenter mTrashClearPresenter;

    public TrashClearCheckedImpl(Context context, Activity activity, ITrashClearPresenter trashClearPresenter) {
        mActivity = activity;
        // Resources, strings and the package manager come from the application context, while
        // dialogs are built on mActivity because they need an activity window.
        mContext = context.getApplicationContext();
        mPackageManager = mContext.getPackageManager();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTrashClearPresenter = trashClearPresenter;
        isRootServiceRunning = false;
    }

    /**
     * Clearing mActivity is the only teardown; every dialog builder and
     * MediaFindTask.onPostExecute check for null and return without touching the UI.
     */
    public void destroy() {
        mActivity = null;
    }

    public void onCategorySelectAll(TrashCategory category) {
        // Select-all is handed straight to the presenter with no confirmation dialog.
        mTrashClearPresenter.onCategorySelectAll(category);
    }

    public void onCheckBoxClick(final TrashInfo info, final TrashCategory category, TrashInfo mTrashInfo) {
        // Every branch runs inside one catch-all, so any exception thrown here (for example when
        // info.bundle is null) is swallowed and the tick is ignored.
        try {
            // Whitelisted entries cannot be toggled at all.
            if (info.isInWhiteList)
                return;

            // The bundle extras drive the branch choice: a missing cautiousClearCount reads as 0
            // and a missing subList as null.
            int cautiousCount = info.bundle.getInt("cautiousClearCount");
            ArrayList<TrashInfo> subList = info.bundle.getParcelableArrayList("subList");

            // The branches are tested in order and only fire while the entry is not yet selected,
            // so unticking always falls through to the direct toggle below. Type 33 and type 35
            // leaf entries (no subList) whose clearType is not 2 each get their own confirmation
            // dialog.
            if ((2 != info.clearType) && subList == null && !info.isSelected && info.type == 33) {
                showUninstallThirdChildDialog(info);
                return;
            } else if ((2 != info.clearType) && subList == null && !info.isSelected && info.type == 35) {
                showBigFileThirdChildDialog(info, mTrashInfo);
                return;

            } else if (info.type != 34 && cautiousCount > 0 && !info.isSelected) {
                if (info.type == 33) {
                    // For type 33 the cautious sub-entries are listed, and subList must be
                    // non-null here.
                    showUninstallSecondChildDialog(info, subList);

                } else {
                    //一键全选
                    if (subList == null &&
                            info.clearType == 1 && info.size > 1024) {
                        // The helper is created lazily on first need and kept for later clicks;
                        // MediaFindTask reads the same field in the background.
                        if (mMeidaFindHelper == null) {
                            mMeidaFindHelper = new TrashMediaFindHelper(mContext);
                        }
                        if (mMeidaFindHelper.checkIsNeedScan(info.desc)) {
                            new MediaFindTask(info).execute();
                            return;
                        }
                    }

                    showSeletedAllWarnDialog(info, category);
                }
                return;

            } else if ((info.type == 321) &&
                    info.clearType == 1 && (category.type != 37) && !info.isSelected) {
                //一键全选
                if (info.size > 1024) {
                    if (mMeidaFindHelper == null) {
                        mMeidaFindHelper = new TrashMediaFindHelper(mContext);
                    }
                    if (mMeidaFindHelper.checkIsNeedScan(info.desc)) {
                        new MediaFindTask(info).execute();
                        return;
                    }
                }
            }

            // Reached only when no dialog took over the click.
            setChildCheckboxClicked(info);

            // The toast check reads info.isSelected as it stands after the presenter has handled
            // the tick.
            if (info.type != 34 && info.type != 31) {
                popupCauseToast(info);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Warning shown before ticking an entry with cautious content. The presenter is only told if
     * the user presses OK.
     */
    private void showSeletedAllWarnDialog(final TrashInfo info, TrashCategory category) {
        if (mActivity == null) {
            return;
        }

        final CommonDialog dialog = new CommonDialog(mActivity);
        dialog.getTitleImgLeft().setVisibility(View.VISIBLE);

        // Sets the app icon first; the dbType 10 branch below replaces it with the folder
        // drawable.
        setSystemCacheIcon(info, dialog);

        dialog.getButtonOK().setText(R.string.sysclear_trash_media_dialog_btn_ok);
        dialog.getButtonCancel().setText(R.string.appmgr_popup_btn_concel);

        String appName = "";
		/* 软件名称 */
        if (info.bundle.getInt("dbType") == 10) {
            appName = info.desc;
            dialog.getTitleImgLeft().setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.sysclear_dir_common));

        } else {
            if (info.type == 322) {
                appName = mContext.getString(R.string.sysclear_dilog_systemcache_title);

            } else {
                appName = SystemUtils.getAppName(info.packageName, mPackageManager);
            }
        }
        dialog.setTitle(appName);

        /* 软件缓存信息 */
        if (info.type == 322) {
            dialog.setContentTxt(UIUtils.getSpannableStringBuilder(mContext, mContext.getString(R.string.sysclear_trash_dialog_content_systemcache), R.color.common_color_3, mContext.getString(R.string.sysclear_trash_dialog_content2)));

        } else {
            // Category type 37 uses a plain-text tip with info.desc filled in twice. The other
            // cases hand the full text, a colour and a substring to
            // UIUtils.getSpannableStringBuilder.
            if (category != null && (category.type == 37)) {
                dialog.setContentTxt(mContext.getString(R.string.sysclear_seletet_all_app_cache_tips, info.desc, info.desc));

            } else {
                dialog.setContentTxt(UIUtils.getSpannableStringBuilder(mContext, mContext.getString(R.string.sysclear_trash_dialog_content1, appName), R.color.common_color_3, mContext.getString(R.string.sysclear_trash_dialog_content2)));
            }
        }

        // One listener serves both buttons: OK forwards the tick, and both buttons close the
        // dialog.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == dialog.getButtonOK()) {
                    setChildCheckboxClicked(info);
                }
                dialog.dismiss();
            }
        };
        dialog.getButtonOK().setOnClickListener(listener);
        dialog.getButtonCancel().setOnClickListener(listener);
        dialog.show();
    }

    /**
     * 获取系统缓存图标
     */
    private void setSystemCacheIcon(TrashInfo info, CommonDialog dialog) {
        Drawable icon;

        try {
            icon = mPackageManager.getApplicationIcon(info.packageName);
        } catch (Throwable e) {
            icon = mContext.getResources().getDrawable(FileIconHelper.getFileIcon("xml"));
        }
        dialog.getTitleImgLeft().setBackgroundDrawable(icon);
    }

    /**
     * Shows a toast only when the entry ends up selected, has clearType 1 and is not type 33.
     * Advice text that is null, empty or "0" is replaced by the generic warning string.
     */
    private void popupCauseToast(TrashInfo info) {
        if (info.type != 33
                && info.isSelected && info.clearType == 1) {
            String warnString;
            if (info.clearAdvice != null && !("").equals(info.clearAdvice) && !info.clearAdvice.equals("0")) {
                warnString = info.clearAdvice;
            } else {
                warnString = mContext.getString(R.string.sysclear_clear_warn_tips);
            }

            mTrashClearPresenter.showSensitiveToast(warnString);
        }
    }

    /**
     * Show third child
     *
     * @param info TrashInfo
     */
    private void showUninstallThirdChildDialog(final TrashInfo info) {
        if (mActivity == null) {
            return;
        }

        final CommonDialog dialog = new CommonDialog(mActivity);
        dialog.getTitleImgLeft().setVisibility(View.VISIBLE);

        Drawable icon = mContext.getResources().getDrawable(R.drawable.sysclear_common_dialog_icon_trashclear);
        dialog.getTitleImgLeft().setBackgroundDrawable(icon);

        dialog.getButtonOK().setText(R.string.sysclear_clear_dialog_ok);
        dialog.getButtonCancel().setText(R.string.appmgr_popup_btn_concel);

        String appName;
        if (info.packageName == null || info.packageName.length() < 2) {
            appName = info.desc;

        } else {
            appName = info.desc + '(' + info.bundle.getString("uninstalledAppDesc") + ')';
        }

        String warnString2;
        // The advice is given a trailing full stop from resources unless it already ends with one;
        // "0" counts as no advice.
        if (info.clearAdvice != null && !TextUtils.isEmpty(info.clearAdvice) && !info.clearAdvice.equals("0")) {
            warnString2 = info.clearAdvice;
            if (!warnString2.endsWith(mContext.getString(R.string.sysclear_dialog_uninstalled_chinese_period))) {
                warnString2 += mContext.getString(R.string.sysclear_dialog_uninstalled_chinese_period);
            }
        } else {
            warnString2 = mContext.getString(R.string.sysclear_clear_warn_tips);
        }

        String warnString3 = "";
        // String.split treats the comma resource as a regex. With advice "A<comma>B", warnString3
        // becomes "B"; with no comma, index 1 is out of range, the exception is swallowed and
        // warnString3 stays empty.
        try {
            String[] realWarnStrArr = warnString2.split(mContext.getString(R.string.sysclear_dialog_uninstalled_chinese_comma));
            warnString3 = realWarnStrArr[1];
        } catch (Exception e) {
            // do nothing
        }

        dialog.setTitle(appName);
        // When there is no text after a comma, the whole advice is passed as the substring to
        // mark; otherwise only the part after the first comma is passed.
        if (TextUtils.isEmpty(warnString3)) {
            dialog.setContentTxt(UIUtils.getSpannableStringBuilder(mContext, mContext.getString(R.string.sysclear_dialog_uninstalled_caution_content_arg, warnString2), R.color.common_color_3, warnString2));
        } else {
            dialog.setContentTxt(UIUtils.getSpannableStringBuilder(mContext, mContext.getString(R.string.sysclear_dialog_uninstalled_caution_content_arg, warnString2), R.color.common_color_3, warnString3));
        }

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == dialog.getButtonOK()) {
                    setChildCheckboxClicked(info);
                }
                dialog.dismiss();
            }
        };
        dialog.getButtonOK().setOnClickListener(listener);
        dialog.getButtonCancel().setOnClickListener(listener);
        dialog.show();
    }

    /**
     * The single point where a tick reaches the presenter; every dialog's OK path ends here.
     */
    private void setChildCheckboxClicked(TrashInfo info) {
        mTrashClearPresenter.onItemChecked(info);
    }

    /**
     * 显示大文件第三层的提示
     *
     * @param info TrashInfo
     */
    private void showBigFileThirdChildDialog(final TrashInfo info, TrashInfo mTrashInfo) {
        if (mActivity == null) {
            return;
        }

        final CommonDialog dialog = new CommonDialog(mActivity);
        dialog.getTitleImgLeft().setVisibility(View.VISIBLE);

        Drawable icon = mContext.getResources().getDrawable(R.drawable.sysclear_trash_meida_warn);
        dialog.getTitleImgLeft().setBackgroundDrawable(icon);

        dialog.getButtonOK().setText(R.string.sysclear_clear_dialog_ok);
        dialog.getButtonCancel().setText(R.string.appmgr_popup_btn_concel);

        String sizeStr = SysOptUtils.getFormatSize(info.size);
        String sizeDesc = null;

        // Only when the parent entry's desc is "Other big files" does the bundle's src give the
        // origin, with "/" mapped to its own root string.
        if (info.bundle != null && mTrashInfo != null) {
            if ("Other big files".equals(mTrashInfo.desc)) {
                String src = info.bundle.getString("src");
                if (src != null) {
                    if ("/".equals(src)) {
                        sizeDesc = mContext.getString(R.string.sysclear_bigfile_src_root);
                    } else {
                        sizeDesc = mContext.getString(R.string.sysclear_bigfile_src, src);
                    }
                }
            }
        }

        // Otherwise the origin is the app label for info.packageName. An unknown package leaves it
        // empty, and the path is then used instead.
        if (sizeDesc == null) {
            sizeDesc = "";
            PackageManager packageManager = mContext.getPackageManager();
            if (packageManager != null) {
                PackageInfo pi;
                try {
                    pi = packageManager.getPackageInfo(info.packageName, 0);
                    if (pi != null) {
                        sizeDesc = packageManager.getApplicationLabel(pi.applicationInfo).toString();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // 如果通过pkg名称获取不到名称，在这里用路径获取名称
            if (sizeDesc == null || sizeDesc.trim().length() < 1) {
                sizeDesc = info.path;
            }
        }

        if (sizeDesc == null || sizeDesc.trim().length() < 1) {
            sizeDesc = info.path;
        }

        // Wraps the origin in the sysclear_bigfile_src format unless the text already contains the
        // comefrom string, so text that already carries it is not wrapped twice.
        if (!sizeDesc.contains(mContext.getString(R.string.sysclear_bigfile_src_comefrom))) {
            sizeDesc = mContext.getString(R.string.sysclear_bigfile_src, sizeDesc);
        }

        String content = null;
        // dataType 1 to 6 each select a caution string, and any other value falls back to the
        // unknown-file text.
        if (info.dataType == 2) {
            content = mContext.getString(R.string.sysclear_dialog_bigfile_vedio);
        } else if (info.dataType == 4) {
            content = mContext.getString(R.string.sysclear_dialog_bigfile_document);
        } else if (info.dataType == 1) {
            content = mContext.getString(R.string.sysclear_dialog_bigfile_music);
        } else if (info.dataType == 3) {
            content = mContext.getString(R.string.sysclear_dialog_bigfile_apk);
        } else if (info.dataType == 5) {
            content = mContext.getString(R.string.sysclear_dialog_bigfile_font);
        } else if (info.dataType == 6) {
            content = mContext.getString(R.string.sysclear_dialog_bigfile_zip);
        } else {
            content = mContext.getString(R.string.sysclear_dialog_bigfile_unknown);
        }

        dialog.setTitle(R.string.sysclear_trash_media_dialog_title);
        dialog.setTilteColor(mContext.getResources().getColor(R.color.common_color_3));

        View view = LayoutInflater.from(mContext).inflate(R.layout.trash_bigfile_dialog, null);

        TextView description1 = (TextView) view.findViewById(R.id.big_file_desc1);
        TextView description2 = (TextView) view.findViewById(R.id.big_file_desc2);

        description1.setText(mContext.getString(R.string.sysclear_dialog_bigfile_sizedesc, sizeStr));
        description2.setText(sizeDesc);

        // The inflated two-line size/origin view is added to the dialog before the caution text is
        // set.
        dialog.addView(view);

        dialog.getButtonOK().setText(R.string.sysclear_trash_media_dialog_btn_ok);

        dialog.getButtonOK().setTextColor(mContext.getResources().getColor(R.color.common_color_1));
        dialog.getButtonCancel().setTextColor(mContext.getResources().getColor(R.color.common_color_5));

        dialog.setContentTxt(UIUtils.getSpannableStringBuilder(mContext, mContext.getString(R.string.sysclear_dialog_bigfile_caution_content, content), R.color.common_color_3, content, mContext.getString(R.string.sysclear_dialog_bigfile_caution_part)));

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == dialog.getButtonOK()) {
                    setChildCheckboxClicked(info);
                }
                dialog.dismiss();
            }
        };
        dialog.getButtonOK().setOnClickListener(listener);
        dialog.getButtonCancel().setOnClickListener(listener);
        dialog.show();
    }

    /**
     * Show second child
     *
     * @param info        TrashInfo
     * @param uninstalled ArrayList<TrashInfo>
     */
    private void showUninstallSecondChildDialog(final TrashInfo info, ArrayList<TrashInfo> uninstalled) {
        String s1 = "";
        int clearCount = 0;
        int listSize = uninstalled.size();
        for (int i = 0; i < listSize; ++i) {
            if (1 == uninstalled.get(i).clearType) {
                clearCount++;
                s1 += Integer.toString(clearCount) + "." + uninstalled.get(i).desc + "\n";
            }
        }
        // With no cautious sub-entries the tick is forwarded at once, and this happens even when
        // mActivity is already null.
        if (clearCount < 1) {
            setChildCheckboxClicked(info);
            return;
        }

        if (mActivity == null) {
            return;
        }

        final CommonDialog dialog = new CommonDialog(mActivity);
        dialog.getTitleImgLeft().setVisibility(View.VISIBLE);

        dialog.setCenterView(R.layout.sysclear_dialog_uninstalled_caution);
        TextView content = (TextView) dialog.findViewById(R.id.caution_content);

        Drawable icon = mContext.getResources().getDrawable(
                R.drawable.sysclear_common_dialog_icon_trashclear);
        dialog.getTitleImgLeft().setBackgroundDrawable(icon);

        dialog.getButtonOK().setText(R.string.sysclear_trash_media_dialog_btn_ok);
        dialog.getButtonCancel().setText(R.string.appmgr_popup_btn_concel);

        content.setText(s1);
        // Sets the line count to the number of listed entries so each one gets its own line.
        content.setLines(clearCount);

        TextView tips = (TextView) dialog.findViewById(R.id.caution_tips);
        tips.setText(mContext.getString(R.string.sysclear_dialog_uninstalled_caution_tips_arg, clearCount));
        tips.setTextColor(mContext.getResources().getColor(R.color.common_color_3));

        dialog.setTitle(info.desc);

        // if more than 4 items
        if (clearCount > 4) {
            LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.content_tips_parent_linearlayout);
            ViewGroup.LayoutParams lp = ll.getLayoutParams();// 取控件当前的布局参数
            lp.height = UIUtils.dip2px(mContext, 168);// 控件的高强制设成168dp
            ll.setLayoutParams(lp);// 使设置好的布局参数应用到控件
        }

        // listener
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == dialog.getButtonOK()) {
                    setChildCheckboxClicked(info);
                }
                dialog.dismiss();
            }
        };
        dialog.getButtonOK().setOnClickListener(listener);
        dialog.getButtonCancel().setOnClickListener(listener);

        dialog.show();
    }

    /**
     * Builds the scan dialog that MediaFindTask fills in later. The inflated child views go into
     * fields because onPostExecute has no other way to reach them, and each new scan dialog
     * overwrites them.
     */
    private void showMediaScandialog(final TrashInfo info) {
        if (mActivity == null) {
            return;
        }

        mMediaScanDialog = new CommonDialog(mActivity);
        mMediaScanDialog.setTitle(R.string.sysclear_trash_media_dialog_title);
        mMediaScanDialog.setTilteColor(mContext.getResources().getColor(R.color.common_color_3));
        // Clears the title image background and sets the warning image as its source.
        mMediaScanDialog.getTitleImgLeft().setBackgroundColor(Color.TRANSPARENT);
        mMediaScanDialog.getTitleImgLeft().setImageResource(R.drawable.sysclear_trash_meida_warn);

        mCenterView = LayoutInflater.from(mContext).inflate(R.layout.trash_media_dialog, null);
        mLoadingView = mCenterView.findViewById(R.id.trash_meida_loading);
        mImageCenterView = mCenterView.findViewById(R.id.trash_media_layout);
        mFileCenterView = mCenterView.findViewById(R.id.trash_media_layout_mp3);
        mTrashWarnInfo = (TextView) mCenterView.findViewById(R.id.trash_wran_info);
        mImageOne = (ImageView) mCenterView.findViewById(R.id.media_img1);
        mImageTwo = (ImageView) mCenterView.findViewById(R.id.media_img2);
        mImageThree = (ImageView) mCenterView.findViewById(R.id.media_img3);
        mImageFour = (ImageView) mCenterView.findViewById(R.id.media_img4);
        mTextInfoOne = (TextView) mCenterView.findViewById(R.id.media_mp3_one);
        mTextInfoTwo = (TextView) mCenterView.findViewById(R.id.media_mp3_two);
        mMediaScanDialog.setCenterView(mCenterView);

        mMediaScanDialog.getButtonOK().setText(R.string.sysclear_trash_media_dialog_btn_ok);
        mMediaScanDialog.getButtonOK().setTextColor(mContext.getResources().getColor(R.color.common_color_1));
        mMediaScanDialog.getButtonCancel().setTextColor(mContext.getResources().getColor(R.color.common_color_5));

        // The summary line is written now; the loading view stays until the scan finishes.
        setWarnInfo(info, mTrashWarnInfo);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mMediaScanDialog.getButtonOK()) {
                    setChildCheckboxClicked(info);
                    DialogUtils.dismissDialog(mMediaScanDialog);

                } else if (v == mMediaScanDialog.getButtonCancel()) {
                    DialogUtils.dismissDialog(mMediaScanDialog);

                } else if ((v == mImageCenterView) || (v == mFileCenterView)) {
                    startFileManager(info, info.desc);
                }
            }
        };
        mMediaScanDialog.getButtonCancel().setOnClickListener(listener);
        mMediaScanDialog.getButtonOK().setOnClickListener(listener);
        mImageCenterView.setOnClickListener(listener);
        mFileCenterView.setOnClickListener(listener);

        DialogUtils.showDialog(mMediaScanDialog);
    }

    private void startFileManager(TrashInfo info, String desc) {
        new TrashClearFileManagerImpl(mContext, mActivity).startFileManager(info, desc);
    }

    /**
     * Writes the size-and-advice summary into warnTextView and returns {displayed advice, text
     * after the first comma}. The comma split runs on the raw advice (warnString1), while the
     * shown text uses warnString2, which has the full stop appended.
     */
    private String[] setWarnInfo(TrashInfo info, TextView warnTextView) {
        String warnString1, warnString2;
        // Null, empty or "0" advice falls back to the generic warning, and then both strings are
        // the same.
        if (!TextUtils.isEmpty(info.clearAdvice) && !info.clearAdvice.equals("0")) {
            warnString2 = info.clearAdvice;
            if (!warnString2.endsWith(mContext.getString(R.string.sysclear_dialog_uninstalled_chinese_period))) {
                warnString2 += mContext.getString(R.string.sysclear_dialog_uninstalled_chinese_period);
            }
            warnString1 = info.clearAdvice;
        } else {
            warnString1 = mContext.getString(R.string.sysclear_clear_warn_tips);
            warnString2 = warnString1;
        }

        String warnString3 = "";
        try {
            String[] realWarnStrArr = warnString1.split(mContext.getString(R.string.sysclear_dialog_uninstalled_chinese_comma));
            warnString3 = realWarnStrArr[1];
        } catch (Exception e) {
            // do nothing
        }

        // The size is formatted once and reused as both a format argument and a substring passed
        // on for marking.
        String sizeString = Utils.getHumanReadableSize(info.size);
        if (TextUtils.isEmpty(warnString3)) {
            warnTextView.setText(UIUtils.getSpannableStringBuilder(mContext, mContext.getString(R.string.sysclear_trash_media_dialog_summary, sizeString, warnString2), R.color.common_color_3, sizeString, warnString2));
        } else {
            warnTextView.setText(UIUtils.getSpannableStringBuilder(mContext, mContext.getString(R.string.sysclear_trash_media_dialog_summary, sizeString, warnString2), R.color.common_color_3, sizeString, warnString3));
        }
        return new String[]{warnString2, warnString3};
    }

    /**
     * Runs the media scan off the UI thread. The order is: show the dialog in onPreExecute, scan
     * in doInBackground, then fill the dialog's stored views in onPostExecute.
     */
    private class MediaFindTask extends SafeAsyncTask<Void, Void, Void> {
        private final TrashInfo info;
        private Object[] mScanResult;

        public MediaFindTask(TrashInfo info) {
            this.info = info;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showMediaScandialog(info);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Starts as a two-slot array of nulls. If neither callback replaces it, slot 0 is null
            // and onPostExecute shows the error text.
            mScanResult = new Object[2];

            // The helper was created in onCheckBoxClick before the task starts; if it were null,
            // the scan would be skipped and the error text shown.
            if (mMeidaFindHelper != null) {
                // Each callback replaces the whole result array, so onPostExecute tells images
                // from files by checking the runtime type of slot 0.
                mMeidaFindHelper.setScanCallback(new TrashMediaFindHelper.FileScanCallback() {
                    @Override
                    public void onFindImages(Bitmap[] bitmaps) {
                        mScanResult = bitmaps;
                    }

                    @Override
                    public void onFindFiles(File[] files) {
                        mScanResult = files;
                    }
                });
                mMeidaFindHelper.scan(info);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Once destroy() has run, the result is dropped and the dialog views are left as they
            // are.
            if (mActivity == null) {
                return;
            }
            // Bitmaps fill up to the four image slots in order and null slots are skipped, so
            // bitmaps.length must not exceed four.
            if (mScanResult[0] instanceof Bitmap) {
                Bitmap[] bitmaps = (Bitmap[]) mScanResult;
                mLoadingView.setVisibility(View.GONE);
                mImageCenterView.setVisibility(View.VISIBLE);

                ImageView[] imageViews = {mImageOne, mImageTwo, mImageThree, mImageFour};

                for (int i = 0; i < bitmaps.length; i++) {
                    Bitmap mbmap = bitmaps[i];

                    if (null != mbmap) {
                        imageViews[i].setImageBitmap(mbmap);
                    }
                }

            } else if (mScanResult[0] instanceof File) {
                File[] files = (File[]) mScanResult;

                mLoadingView.setVisibility(View.GONE);
                mFileCenterView.setVisibility(View.VISIBLE);

                TextView[] fileTextViews = {mTextInfoOne, mTextInfoTwo};

                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file != null) {
                        fileTextViews[i].setVisibility(View.VISIBLE);
                        fileTextViews[i].setText(file.getName());
                    }
                }

            } else {
                // No images or files were found: the first text slot loses its compound drawables
                // and shows the error message, centred in a wrap-content layout.
                mLoadingView.setVisibility(View.GONE);
                mFileCenterView.setVisibility(View.VISIBLE);
                mTextInfoOne.setVisibility(View.VISIBLE);
                mTextInfoOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mTextInfoOne.setText(R.string.sysclear_trash_media_dialog_file_find_error);

                LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                parm.gravity = Gravity.CENTER;
                mTextInfoOne.setLayoutParams(parm);
            }
        }
    }
}
