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
import com.dratetor.cleansdk.trashclear.TrashInfo;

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
     * Shows name, size and path of the item; OK adds it to the whitelist and refreshes the list.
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
        dialog.getButtonOK().setText("Add to whitelist");
        dialog.getButtonCancel().setText(R.string.appmgr_popup_btn_concel);
        dialog.getButtonOK().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.isInWhiteList = true;
                mTrashClearPresenter.addWhiteList(info);
                mTrashClearPresenter.refreshList();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
