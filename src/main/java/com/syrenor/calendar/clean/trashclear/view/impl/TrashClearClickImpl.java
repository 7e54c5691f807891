package com.syrenor.calendar.clean.trashclear.view.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.syrenor.calendar.clean.R;
import com.syrenor.calendar.clean.presenter.ITrashClearPresenter;
import com.syrenor.calendar.clean.utils.CommonUtils;
import com.syrenor.calendar.clean.utils.SysOptUtils;
import com.syrenor.calendar.clean.view.dialog.CommonDialog;
import com.dratetor.cleansdk.sdk.utils.ClearSDKUtils;
import com.dratetor.cleansdk.trashclear.TrashInfo;
import com.dratetor.cleansdk.whitelist.IWhitelist;
import com.dratetor.cleansdk.whitelist.WhitelistInfo;

/**
 * Leaf row clicks of the scan result: a detail dialog that can put the item on the whitelist.
 */
public class TrashClearClickImpl {

    private final Context mContext;
    private Activity mActivity;
    private final ITrashClearPresenter mTrashClearPresenter;

    public TrashClearClickImpl(Context context, Activity activity, ITrashClearPresenter trashClearPresenter) {
        mContext = context.getApplicationContext();
        mActivity = activity;
        mTrashClearPresenter = trashClearPresenter;
    }

    /**
     * After this no dialog is shown any more.
     */
    public void destroy() {
        mActivity = null;
    }

    /**
     * Shows name, size and path of the item; OK adds it to the user whitelist and refreshes the list.
     */
    public void OnChildClick(final TrashInfo info) {
        if (mActivity == null || info == null) {
            return;
        }
        String title = TextUtils.isEmpty(info.desc)
                ? CommonUtils.getAppName(info.packageName, mContext.getPackageManager()) : info.desc;
        String content = SysOptUtils.getFormatSize(info.size);
        if (!TextUtils.isEmpty(info.path)) {
            content += "\n" + info.path;
        }
        final CommonDialog dialog = new CommonDialog(mActivity, title, content);
        dialog.getButtonOK().setText(R.string.sysclear_add_to_whitelist);
        dialog.getButtonCancel().setText(R.string.appmgr_popup_btn_concel);
        dialog.getButtonOK().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.isInWhiteList = true;
                saveWhiteList(info);
                mTrashClearPresenter.addWhiteList(info);
                mTrashClearPresenter.refreshList();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Writes the item to the user whitelist the next scans read, under the key the matcher
     * compares (dirPath for APKs and big files, else the path); path-less items go under "".
     */
    private void saveWhiteList(TrashInfo info) {
        IWhitelist whitelist = ClearSDKUtils.getWhitelistImpl(mContext);
        whitelist.init(34 == info.type ? 3 : 33 == info.type ? 4 : 2);
        WhitelistInfo item = new WhitelistInfo();
        item.type = info.type;
        String key = 34 == info.type || 35 == info.type ? info.bundle.getString("dirPath") : info.path;
        item.value = key == null ? "" : key;
        item.desc = info.desc;
        item.packageName = info.packageName;
        item.flag = 0;
        whitelist.insert(item);
        whitelist.save();
        whitelist.destroy();
    }
}
