/*
 * Drives the scan page: it builds a TrashClearPresenter for the current launch source, inflates a
 * fresh ScanRootView into the scan_view container, and receives the presenter's callbacks through
 * ITrashClearView, forwarding most of them to that root view when it exists. mLaunchFrom picks
 * which page the presenter serves; showScanLayout(int) sets it and hiding the layout resets it to
 * 3. A handler cancels a scan that has not reported a result within 10 seconds, tested through
 * isScanned. When clearing reports, control passes back to MainView's finished page.
 */
package com.syrenor.calendar.clean.proxy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syrenor.calendar.clean.R;
import com.syrenor.calendar.clean.presenter.TrashClearPresenter;
import com.syrenor.calendar.clean.trashclear.view.ITrashClearView;
import com.syrenor.calendar.clean.trashclear.view.impl.TrashClearCheckedImpl;
import com.syrenor.calendar.clean.trashclear.view.impl.TrashClearClickImpl;
import com.dratetor.cleansdk.trashclear.TrashInfo;

import java.util.HashMap;
import java.util.List;

public class ScanLayoutManager implements ITrashClearView {

    private final MainView mainView;
    /**
     * True only while the fade in showScanLayoutAnim runs; MainView reads it through isAniming and
     * drops layout changes meanwhile.
     */
    private boolean isAnim = false;
    private ScanRootView mScanRootView;
    private FrameLayout mScanRootParentView;
    private ImageView mIvBack;
    public static final int REQUEST_CODE = 0x10;
    /**
     * Replaced on each showScanLayout and set to null on destroy or after a clear, so every use
     * checks it for null.
     */
    public TrashClearPresenter mTrashClearPresenter;
    public TrashClearClickImpl mTrashClearClickImpl;
    public TrashClearCheckedImpl mTrashClearCheckedImpl;
    private int mLaunchFrom = 3;
    /**
     * False from showScanningView until showScannedView; the timeout cancels the scan only while
     * it is false.
     */
    private boolean isScanned = false;
    public static final int MSG_SCAN_FINISH = 1001;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this manager.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SCAN_FINISH) {
                // A presenter already destroyed or cleared leaves nothing to cancel.
                if (!isScanned && mTrashClearPresenter != null) {
                    mTrashClearPresenter.cancelScan();
                }
            }
        }
    };

    public ScanLayoutManager(MainView mainView) {
        this.mainView = mainView;

    }

    /**
     * Every call builds a new presenter and a new root view, and removeAllViews drops the previous
     * page. The state is set directly here, bypassing the same-state and animation checks in
     * MainView.showLayout.
     */
    public void showScanLayout() {
        if (mScanRootParentView == null) {
            mScanRootParentView = mainView.findViewById(R.id.scan_view);
        }
        // Runs before inflation so callbacks arriving from the new presenter find a fresh root
        // view next.
        loadData();
        mScanRootView = (ScanRootView) LayoutInflater.from(mainView.getContext())
                .inflate(R.layout.scan_clean_view_proxy, null, false);
        mScanRootParentView.removeAllViews();
        mScanRootParentView.addView(mScanRootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIvBack = mScanRootView.findViewById(R.id.iv_back);
        mainView.setState(MainView.STATE_SCAN);
        mIvBack.setOnClickListener((view) -> {
            mainView.onBackPressed();
        });
        mIvBack.setVisibility(View.GONE);
    }

    /**
     * Shows the scan page again on the finished scan, as the page of the given source (2 the
     * careful items, 3 the one-key page). The old presenter is destroyed only once the new one
     * holds the clear helper, so the scan result stays.
     */
    public void showScanLayout(int launchFrom) {
        TrashClearPresenter previous = mTrashClearPresenter;
        // With the field null, loadData skips destroying the previous presenter; it is destroyed
        // after the new page is built.
        mTrashClearPresenter = null;
        mLaunchFrom = launchFrom;
        showScanLayout();
        if (previous != null) {
            previous.destroy();
        }
    }

    /**
     * Back on the careful items page returns to the one-key page; elsewhere it is left to the
     * caller.
     */
    public boolean onBackPressed() {
        // The one-key page lets MainView.onBackPressed fall through to the home page.
        if (mLaunchFrom == 3) {
            return false;
        }
        showScanLayout(3);
        return true;
    }

    private void loadData() {
        if (mTrashClearPresenter != null) {
            mTrashClearPresenter.destroy();
        }
        mTrashClearPresenter = new TrashClearPresenter(mainView.getContext(), this, mLaunchFrom);
        mTrashClearClickImpl = new TrashClearClickImpl(mainView.getContext(), MainView.HostActivity, mTrashClearPresenter);
        mTrashClearCheckedImpl = new TrashClearCheckedImpl(mainView.getContext(), MainView.HostActivity, mTrashClearPresenter);
        // Cancels the scan if it has not finished within 10 seconds
        mHandler.removeMessages(MSG_SCAN_FINISH);
        mHandler.sendEmptyMessageDelayed(MSG_SCAN_FINISH, 10000);
    }

    public void onDestroy() {
        if (mTrashClearPresenter != null) {
            // Both helpers are destroyed with the presenter they were built on.
            mTrashClearPresenter.destroy();
            mTrashClearPresenter = null;
            mTrashClearCheckedImpl.destroy();
            mTrashClearClickImpl.destroy();
        }
    }

    public boolean isAniming() {
        return isAnim;
    }

    /**
     * The next scan page is the one-key page again.
     */
    public void hideScanLayout() {
        if (mScanRootParentView != null) {
            mScanRootParentView.removeAllViews();
        }
        // A later showScanLayout without an argument builds a one-key presenter.
        mLaunchFrom = 3;
    }

    public void showScanLayoutAnim() {
        // Fades the scan container from alpha 0 to 1 over 1200 ms; isAnim is set before start and
        // cleared on either end or cancel, so it cannot stay true after a cancel.
        showScanLayout();
        int duration = 1200;
        ObjectAnimator anim = ObjectAnimator.ofFloat(mScanRootParentView, "alpha", 0.0f, 1f);
        anim.setDuration(duration);
        isAnim = true;
        anim.addUpdateListener(animation -> {
            int percent = 255 - (int) (255f * animation.getAnimatedFraction());
            percent = Math.min(percent, 150);
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                isAnim = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnim = false;
            }
        });
        anim.start();
    }

    public void startClear() {
        // After a finished clear the presenter is null and the call does nothing.
        if (mTrashClearPresenter != null) {
            mTrashClearPresenter.clear();
        }
    }

    @Override
    public void showScanningView() {
        // Reset so the timeout queued by loadData applies to this new scan.
        isScanned = false;
        if (mScanRootView != null) {
            mScanRootView.showScanningView();
        }
    }

    //关闭弹窗
    @Override
    public void hideScanStopDialog() {
        if (mScanRootView != null) {
            mScanRootView.hideScanStopDialog();
        }
    }

    @Override
    public void updateCheckedAndTotal(long sumSize, long checkedSize, String title) {
        if (mScanRootView != null) {
            mScanRootView.updateCheckedAndTotal(sumSize, checkedSize, title);
        }
    }


    //扫描进度
    @Override
    public void updateScanProgress(int progress) {
        if (mScanRootView != null) {
            mScanRootView.updateScanProgress(progress);
        }
    }


    //扫描信息
    @Override
    public void showScannedView(boolean hasIcons) {
        isScanned = true;
        // The result arrived, so the pending 10-second cancel is removed.
        mHandler.removeMessages(MSG_SCAN_FINISH);
        if (mScanRootView != null) {
            mScanRootView.showScannedView(hasIcons);
        }
    }

    //关闭当前页面
    @Override
    public void finishActivity() {
        if (mScanRootView != null) {
            mScanRootView.finishActivity();
        }
    }

    //清除弹窗
    @Override
    public void showClearDialog(List<TrashInfo> data, HashMap<Integer, String> titleMap, long size) {
        if (mScanRootView != null) {
            mScanRootView.showClearDialog(data, titleMap, size);
        }
    }


    //清楚中
    @Override
    public void showClearingView(List<TrashInfo> clearedList, long sumSize, long clearSize, int progress) {
        // sumSize becomes the pending amount and clearSize the cleaned amount on the finished
        // page.
        mainView.showCleanFinishLayout(sumSize, clearSize);
    }


    @Override
    public void showOneKeySize(long totalSize, long[] ofSizes) {
        if (mScanRootView != null) {
            mScanRootView.showOneKeySize(totalSize, ofSizes);
        }
    }

    @Override
    public void showClearCheckedTotalSelected(long sumSize, long checkedSize, String title, long clearedSize, long needClearSize) {
        if (mScanRootView != null) {
            mScanRootView.showClearCheckedTotalSelected(sumSize, checkedSize, title, clearedSize, needClearSize);
        }
    }

    @Override
    public void showClearedView() {
        if (mScanRootView != null) {
            mScanRootView.showScanningView();
        }
        if (mTrashClearPresenter != null) {
            mTrashClearPresenter.destroy();
            mTrashClearPresenter = null;
        }
        mainView.mPendingState = MainView.STATE_HOME;
    }

    @Override
    public void showSensitiveToast(CharSequence text) {
        if (mScanRootView != null) {
            mScanRootView.showSensitiveToast(text);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (mScanRootView != null) {
            mScanRootView.notifyDataSetChanged();
        }
    }

    @Override
    public void setTitle(String title) {
        if (mScanRootView != null) {
            mScanRootView.setTitle(title);
        }
    }

}
