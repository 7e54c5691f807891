/*
 * Hosts the cleaner screen as one layout that switches between three pages, home, scan and
 * finished, each drawn by its own manager built in initView. showLayout is the main path for a
 * page change: it records the state through setState, which notifies the registered listener, then
 * hides the other managers and shows the chosen one. The host activity and the current view sit in
 * static fields so managers and dialogs can reach them, and both are cleared when the view leaves
 * the window. Storage permission is checked before the scan page opens, and the dialog flow loops
 * back into the same method.
 */
package com.syrenor.calendar.clean.proxy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.syrenor.calendar.clean.R;
import com.syrenor.calendar.clean.dialog.PermissionDenyDlg;
import com.syrenor.calendar.clean.dot.CleanDotting;
import com.syrenor.calendar.clean.pref.MainPref;
import com.syrenor.calendar.clean.utils.MainDelayTaskManager;
import com.syrenor.calendar.clean.utils.PermissionUtils;
import com.belvetix.log.StatAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainView extends RelativeLayout {
    public static final int STATE_HOME = 0;
    public static final int STATE_SCAN = 1;
    public static final int STATE_FINISHED = 2;

    private HomeLayoutManager mHomeLayoutManager;
    @SuppressLint("StaticFieldLeak")
    public static Activity HostActivity;
    private static final int REQUEST_CODE_PERMISSION = 1001;
    /**
     * -1 matches none of the page states, so the first showLayout call is never skipped as a
     * repeat.
     */
    private int mState = -1;

    private CleanFinishManager mCleanFinishManager;

    @SuppressLint("StaticFieldLeak")
    public static MainView mMainView;
    private ScanLayoutManager mScanLayoutManager;
    private OnStateChanged onStateChanged;
    /**
     * Set to STATE_HOME by ScanLayoutManager.showClearedView once a clear finishes; -1 means
     * nothing is pending.
     */
    public int mPendingState = -1;
    private MainDelayTaskManager mMainDelayTaskManager;
    private Handler mHandler = new Handler();

    /**
     * The activity must be stored before init, because initView hands HostActivity to
     * CleanFinishManager.
     */
    public MainView(Context context, Activity activity, int inLauncherFrom) {
        super(context);
        HostActivity = activity;
        mMainView = this;
        init(inLauncherFrom);
    }


    private void init(int from) {
        // Created first because setContentViews queues its task on it; that task reads
        // mHomeLayoutManager, which initView assigns after setContentViews returns.
        mMainDelayTaskManager = new MainDelayTaskManager();
        View.inflate(getContext(), R.layout.view_main, this);
        setContentViews();
        initView();
        // Forced, so the home page is applied even if mState already held STATE_HOME.
        showLayoutForce(STATE_HOME);
        HashMap<String, String> param = new HashMap<>();
        // The launch source is sent as a string, e.g. 2 becomes "2".
        param.put("from", from + "");
        CleanDotting.onEvent("clean_activity_onCreate", param);
    }

    private void showLayoutForce(int state) {
        // Resetting mState defeats only the same-state check in showLayout; a running animation
        // still blocks the call.
        mState = -1;
        showLayout(state, true);
    }

    private void setContentViews() {
        int delay = 0;
        mMainDelayTaskManager.addDelayTask(delay, new Runnable() {
            @Override
            public void run() {
                mHomeLayoutManager.showHomeLayout(false);
            }
        });
    }


    private void initView() {
        mHomeLayoutManager = new HomeLayoutManager(this);
        mScanLayoutManager = new ScanLayoutManager(this);
        mCleanFinishManager = new CleanFinishManager(this, HostActivity);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the static reference that onDetachedFromWindow clears, then resumes the home
        // page.
        mMainView = this;
        if (mHomeLayoutManager != null) {
            mHomeLayoutManager.onResume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Destroys the home and scan presenters and drops the static activity reference. Methods
        // that use HostActivity need a fresh MainView after this.
        super.onDetachedFromWindow();
        if (mHomeLayoutManager != null) {
            mHomeLayoutManager.onDestroy();
        }
        if (mScanLayoutManager != null) {
            mScanLayoutManager.onDestroy();
        }
        HostActivity = null;
        // Cleared only when it still points here, so a newer MainView keeps its reference.
        if (mMainView == this) {
            mMainView = null;
        }
    }

    /**
     * With permission granted it opens the scan page and sets the first_enter_scan flag. Without
     * it, a true showDenyDlg shows a rationale dialog only when the system says one is due, and
     * its button calls back with false. A false showDenyDlg either asks for both storage
     * permissions or sends the user to the app's settings screen.
     */
    public void requestPermissionAndStartDetail(boolean showDenyDlg) {
        boolean hasPermission = PermissionUtils.isPermissionGranted(getContext());
        if (showDenyDlg) {
            // The allow or deny event is logged only on the dialog path, not on the request path.
            StatAgent.onEvent(getContext(), hasPermission ? "storage_auth_allow" : "storage_auth_deny");
        }
        if (hasPermission) {
            showLayout(STATE_SCAN, true);
            MainPref.setBoolean(getContext(), "first_enter_scan", true);
        } else {
            boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(HostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (showDenyDlg) {
                if (shouldShowRequestPermissionRationale) {
                    PermissionDenyDlg denyDlg = new PermissionDenyDlg(getContext());
                    denyDlg.setButton(R.string.permission_deny_go);
                    denyDlg.setContent(R.string.permission_ok_content);
                    denyDlg.setClickListener(new PermissionDenyDlg.ClickListener() {
                        @Override
                        public void onClick() {
                            requestPermissionAndStartDetail(false);
                        }
                    });
                    denyDlg.show();
                }
            } else {
                List<String> needReq = new ArrayList<>();
                needReq.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                needReq.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                String[] needReqPermissions = needReq.toArray(new String[needReq.size()]);
                boolean isFirstOpen = MainPref.getBoolean(getContext(), "sdcard_first_permission", false);
                // First call: the flag is false, so the request runs and sets it. After a denial
                // the system wants a rationale, so it asks again. Flag true and no rationale due:
                // the settings dialog opens instead.
                if (!isFirstOpen || shouldShowRequestPermissionRationale) {
                    ActivityCompat.requestPermissions(HostActivity, needReqPermissions, REQUEST_CODE_PERMISSION);
                    MainPref.setBoolean(getContext(), "sdcard_first_permission", true);
                } else {
                    PermissionDenyDlg denyDlg = new PermissionDenyDlg(getContext());
                    denyDlg.setClickListener(() -> {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getContext().getPackageName()));
                        HostActivity.startActivity(intent);
                    });
                    denyDlg.show();
                }
            }
        }
    }

    /**
     * The listener fires only on a real change; setting the current value again sends no callback.
     */
    public void setState(int mState) {
        if (this.mState != mState) {
            this.mState = mState;
            if (onStateChanged != null) {
                onStateChanged.onChanged(mState);
            }
        }
    }

    public void showLayout(int state, boolean isAnim) {
        showLayout(state, isAnim, 0, 0);
    }

    /**
     * The finished page always opens without animation and carries the two sizes through to
     * CleanFinishManager.
     */
    public void showCleanFinishLayout(long pendingClean, long cleanedHasSize) {
        showLayout(STATE_FINISHED, false, pendingClean, cleanedHasSize);
    }

    /**
     * The call is dropped, not queued, when the state is already shown or either manager is
     * animating; onBackDelay is the retrying form. A state outside the three constants is recorded
     * but changes no page.
     */
    private void showLayout(int state, boolean isAnim, long pendingClean, long cleanedHasSize) {
        if (mState == state || mHomeLayoutManager.isAniming() || mScanLayoutManager.isAniming()) {
            return;
        }
        setState(state);
        if (state == STATE_HOME) {
            mScanLayoutManager.hideScanLayout();
            mCleanFinishManager.hideLayout();
            mHomeLayoutManager.showHomeLayout(isAnim);
        } else if (state == STATE_SCAN) {
            mCleanFinishManager.hideLayout();
            mHomeLayoutManager.hideLayoutAnim();
            mScanLayoutManager.showScanLayoutAnim();
        } else if (state == STATE_FINISHED) {
            mHomeLayoutManager.hideLayoutAnim();
            mScanLayoutManager.hideScanLayout();
            mCleanFinishManager.showLayout(pendingClean, cleanedHasSize);
        }
    }

    public ScanLayoutManager getScanLayoutManager() {
        return mScanLayoutManager;
    }

    /**
     * Returns false on home so the host handles back. The careful items page goes back to the
     * one-key page. Otherwise it reports back as consumed even if showLayout ignores the call
     * during an animation.
     */
    public boolean onBackPressed() {
        if (mState == STATE_HOME) {
            return false;
        } else if (mState == STATE_SCAN && mScanLayoutManager.onBackPressed()) {
            return true;
        } else {
            showLayout(STATE_HOME, true);
            return true;
        }
    }


    public void reloadData() {
        // Outside the home page the call does nothing.
        if (mState == STATE_HOME) {
            mHomeLayoutManager.getTrashClearPresenter().forceScan();
        }
    }


    /**
     * Returns to the home layout, retrying every 300 ms while a layout animation is running.
     */
    public void onBackDelay() {
        if (mHomeLayoutManager.isAniming() || mScanLayoutManager.isAniming()) {
            // A back during a 1200 ms scan fade retries at 300, 600, 900 and 1200 ms, then
            // switches once isAniming is false.
            mHandler.postDelayed(this::onBackDelay, 300);
        } else {
            showLayout(STATE_HOME, false);
        }
    }

    public void setOnStateChanged(OnStateChanged onStateChanged) {
        this.onStateChanged = onStateChanged;
    }

    public interface OnStateChanged {
        void onChanged(int state);
    }
}
