/*
 * Drives the cleaner's home screen. It inflates the home layout into content_layout, shows storage
 * figures and a junk-size readout, and acts as the ITrashClearView that a TrashClearPresenter
 * reports scan results to. showHomeLayout builds or reuses the view, refreshes it through updateUI
 * and, when init is true, calls loadData, which creates a presenter only if permission is granted.
 * Scan callbacks update the readout through setCenterSize. showScanningView arms a 10-second
 * message that cancels a scan still running, and showScannedView and hideLayout disarm it. One ad
 * is requested when the root view is first inflated and is placed in fl_ad.
 */
package com.syrenor.calendar.clean.proxy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenor.calendar.clean.GlobalData;
import com.syrenor.calendar.clean.R;
import com.syrenor.calendar.clean.dot.CleanDotting;
import com.syrenor.calendar.clean.pref.MainPref;
import com.syrenor.calendar.clean.presenter.TrashClearPresenter;
import com.syrenor.calendar.clean.trashclear.view.ITrashClearView;
import com.syrenor.calendar.clean.utils.PermissionUtils;
import com.syrenor.calendar.clean.utils.SizeUtils;
import com.syrenor.calendar.clean.utils.StorageDevice;
import com.syrenor.calendar.clean.utils.StorageDeviceManager;
import com.syrenor.calendar.clean.utils.SysOptUtils;
import com.dratetor.cleansdk.trashclear.TrashInfo;
import com.qihoo.browser.plugin.adsdk.messenger.GopSdkService;
import com.qihoo.browser.plugin.adsdk.messenger.helper.AdLoadParamBuilder;
import com.qihoo.browser.plugin.adsdk.messenger.proxy.AdViewProxy;

import java.util.HashMap;
import java.util.List;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeLayoutManager implements ITrashClearView {

    private final MainView mainView;

    public HomeLayoutManager(MainView mainView) {
        this.mainView = mainView;
    }

    private View mRootView;

    private FrameLayout mRootParentView;

    /**
     * When true, the title is shown in place of the size readout and the clean icon; see
     * updateCenterText.
     */
    private boolean firstEnter;

    private ImageView mIvClean;

    private RelativeLayout mMainScaningAnimView;
    private ImageView mIvBack;

    private TextView mTvCleanTitle;

    private TextView mTvCleanNumber;

    private TextView mTvPhoneStorage;

    private TrashClearPresenter mTrashClearPresenter;

    private ITrashClearView mTrashClearView;
    private ImageView mBtnCleanBg;
    private ImageView mBtnCleanBgUp;
    private ImageView mIvIcon1;
    private ImageView mIvIcon2;
    private ImageView mIvIcon3;

    /**
     * Passed to each new TrashClearPresenter; no code here changes it.
     */
    private int mLaunchFrom = 3;

    private Handler handler = new Handler();
    /**
     * Set from the last showScannedView. It starts true, so a click before any scan result still
     * requests the detail flow.
     */
    private boolean haveSize = true;
    /**
     * True while the hideLayoutAnim animation runs; read through isAniming.
     */
    private boolean isAnim = false;
    private FrameLayout mFlAd;
    /**
     * Proxy whose view is currently in mFlAd; removeChargeAdView uses it to find that view.
     */
    private AdViewProxy chargingAdView;
    private boolean scanFinished;
    /**
     * Set by showScanningView and cleared by showScannedView; the timeout cancels only while it is
     * true.
     */
    private boolean isScaning = false;

    /**
     * Created on the constructing thread's Looper. Its only handled message is MSG_SCAN_FINISH,
     * which acts as a scan timeout.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HomeLayoutManager.MSG_SCAN_FINISH:
                    if (isScaning && mTrashClearPresenter != null) {
                        mTrashClearPresenter.cancelScan();
                    }
                    break;
            }
        }
    };

    public static final int MSG_ANIM_GUIDE = 1000;
    public static final int MSG_SCAN_FINISH = 1001;

    private void initHomeLayout() {
        if (mRootParentView == null) {
            mRootParentView = mainView.findViewById(R.id.content_layout);
        }
        mRootParentView.removeAllViews();
        // Inflation and the ad request happen only on the first call, so each manager loads its ad
        // once; later calls reuse the same root.
        if (mRootView == null) {
            mRootView = LayoutInflater.from(mainView.getContext()).inflate(R.layout.home_clean_view,
                    null, false);
            mFlAd = mRootView.findViewById(R.id.fl_ad);
            showAd();
        }
        mIvClean = mRootView.findViewById(R.id.iv_clean);

        mMainScaningAnimView = mRootView.findViewById(R.id.main_clean_scan_anim);
        mIvBack = mRootView.findViewById(R.id.iv_back);
        mTvCleanTitle = mRootView.findViewById(R.id.tv_clean_title);
        mTvCleanNumber = mRootView.findViewById(R.id.tv_clean_number);
        mTvPhoneStorage = mRootView.findViewById(R.id.tv_phone_storage);
        mBtnCleanBg = mRootView.findViewById(R.id.home_clean_bg);
        mBtnCleanBgUp = mRootView.findViewById(R.id.home_clean_bg_up);
        mIvIcon1 = mRootView.findViewById(R.id.iv_icon_1);
        mIvIcon2 = mRootView.findViewById(R.id.iv_icon_2);
        mIvIcon3 = mRootView.findViewById(R.id.iv_icon_3);
        mRootParentView.addView(mRootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Resets the readout to "0B" each time the layout is shown.
        setCenterSize(0);

        mBtnCleanBg.setOnClickListener(v -> onCleanClick());
        mIvBack.setVisibility(View.GONE);
    }


    /**
     * 加载广告
     */
    private void showAd() {
        JSONObject dottingJson = new JSONObject();
        try {
            dottingJson.put("action_from", "clear_finish");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GopSdkService.loadAdViews(MainView.HostActivity,
                AdLoadParamBuilder.fetch().putAdParam("clean_result_ad", new Pair<>("extra_dotting", dottingJson.toString())).build(),
                adViewProxies -> {
                    // On success the first proxy's view is shown; a null or empty result hides the
                    // ad frame.
                    if (adViewProxies != null && adViewProxies.length > 0) {
                        mFlAd.setVisibility(View.VISIBLE);

                        AdViewProxy adViewProxy = adViewProxies[0];

                        // Action 1 logs a click; action 2 detaches the ad view and logs a close.
                        adViewProxy.setOnActionListener((s, bundle) -> {
                            switch (s) {
                                case 1:
                                    CleanDotting.onEvent("clean_result_ad_click");
                                    break;
                                case 2:
                                    removeChargeAdView();
                                    CleanDotting.onEvent("clean_result_ad_close");
                                    break;
                                default:
                                    break;
                            }
                            return null;
                        });


                        View adView = (View) adViewProxy.fetch("FETCH_AD_VIEW", null);
                        if (adView != null) {
                            // Any view from an earlier stored proxy is detached before the new one
                            // is added.
                            removeChargeAdView();
                            CleanDotting.onEvent("clean_result_ad_show");
                            mFlAd.addView(adView);
                            chargingAdView = adViewProxy;
                        }
                    } else {
                        mFlAd.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Detaches the stored proxy's view from its parent but keeps the proxy. Nothing happens if
     * there is no proxy, no view or no parent.
     */
    private void removeChargeAdView() {
        View view = null;
        if (chargingAdView != null) {
            view = (View) chargingAdView.fetch("FETCH_AD_VIEW", null);
        }
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * A presenter is created only when permission is granted, and any previous one is destroyed
     * first. Otherwise the field keeps its previous value, which starts as null.
     */
    public void loadData() {
        if (PermissionUtils.isPermissionGranted(mainView.getContext())) {
            onDestroy();
            mTrashClearPresenter = new TrashClearPresenter(mainView.getContext(), this, mLaunchFrom);
        }

    }

    /**
     * Releases the presenter, and with it this page's hold on the shared clear helper.
     */
    public void onDestroy() {
        if (mTrashClearPresenter != null) {
            mTrashClearPresenter.destroy();
            mTrashClearPresenter = null;
        }
    }

    /**
     * Null before permission has been granted through loadData, and after onDestroy.
     */
    public TrashClearPresenter getTrashClearPresenter() {
        return mTrashClearPresenter;
    }


    public void updateUI() {
        // On first launch, before the first_enter_scan flag is set, the title shows; otherwise it
        // shows only while permission is missing.
        if (GlobalData.isFirstLaunch && !MainPref.getBoolean(mainView.getContext(), "first_enter_scan", false)) {
            setFirstEnter(true);
        } else {
            setFirstEnter(!PermissionUtils.isPermissionGranted(mainView.getContext()));
        }
        mBtnCleanBg.setBackgroundResource(R.drawable.btnorange_bg);
        mBtnCleanBgUp.setBackgroundResource(R.drawable.btnorange_up);
        mIvIcon1.setImageResource(R.drawable.btnorange_middle1);
        mIvIcon2.setImageResource(R.drawable.btnorange_middle2);
        mIvIcon3.setImageResource(R.drawable.btnorange_middle3);
        updateCenterText();
    }

    /**
     * A nonzero size is written as the number element plus the unit element of
     * getFormatSizeSource, and 0 as "0B". The text is set only after the layout exists, then
     * updateCenterText reapplies the firstEnter visibility.
     */
    public void setCenterSize(long mNeadClearSize) {
        String cRealSize;
        String ncCSize;
        if (mNeadClearSize == 0) {
            cRealSize =
                    "0B";
        } else {
            ncCSize =
                    SysOptUtils.getFormatSizeSource(mNeadClearSize)[0];
            cRealSize =
                    ncCSize +
                            SysOptUtils.getFormatSizeSource(mNeadClearSize)[1];

        }


        if (mTvCleanNumber != null) {
            mTvCleanNumber.setText(mainView.getResources().getString(R.string.junk_size, cRealSize));
        }
        updateCenterText();
    }

    private void onCleanClick() {

        // haveSize is false only after a scan reported no size; in that case a toast replaces the
        // request.
        if (haveSize) {
            mainView.requestPermissionAndStartDetail(false);
        } else {
            Toast.makeText(mainView.getContext(), R.string.device_tidier, Toast.LENGTH_SHORT).show();
        }
    }

    public void onResume() {
        // Used space is total minus free across all storage devices. Both figures are formatted
        // with scale 1 into a number and a unit, giving " used unit / total unit".
        List<StorageDevice> storageDevices = StorageDeviceManager.getStorageDevice(mainView.getContext());
        long allStorage = StorageDeviceManager.getTotalStorage(storageDevices);
        int scale = 1;
        String[] allstorge = SizeUtils.getFormatSizeSource(allStorage, scale);
        String[] freestorge = SizeUtils.getFormatSizeSource((allStorage - StorageDeviceManager.getFreeStorage(storageDevices)), scale);

        if (mTvPhoneStorage != null) {
            mTvPhoneStorage.setText(String.format(" %s %s / %s %s", freestorge[0], freestorge[1], allstorge[0], allstorge[1]));
        }
    }


    public boolean isAniming() {
        return isAnim;
    }

    /**
     * initHomeLayout must come first because it assigns mRootView and mMainScaningAnimView. The
     * alpha and translation reset undo an earlier hideLayoutAnim.
     */
    public void showHomeLayout(boolean init) {
        initHomeLayout();
        mainView.setState(0);
        mRootView.setAlpha(1.0F);
        mMainScaningAnimView.setTranslationY((float) 0);
        updateUI();
        if (init) {
            loadData();
        }
    }

    public void scanFinished() {
        scanFinished = true;
    }

    /**
     * Keeps mRootView, so the next showHomeLayout re-adds the same view tree.
     */
    public void hideLayout() {
        if (mRootParentView != null) {
            mRootParentView.removeAllViews();
        }
        // Dropping MSG_SCAN_FINISH keeps a pending watchdog from cancelling a scan
        // after the layout is gone.
        mHandler.removeMessages(MSG_SCAN_FINISH);
    }

    /**
     * Fades the root to half alpha while sliding the scanning block down by main_trans_y over 1200
     * ms, then hides the layout. Returns early if the layout was never inflated.
     */
    public void hideLayoutAnim() {
        if (mRootView == null) {
            return;
        }
        AnimatorSet backSet = new AnimatorSet();
        ObjectAnimator backAlpha = ObjectAnimator.ofFloat(mRootView, "alpha", 1f, 0.5f);
        ObjectAnimator backTranslate = ObjectAnimator.ofFloat(mMainScaningAnimView, "translationY", 0, mainView.getContext().getResources().getDimension(R.dimen.main_trans_y));
        isAnim = true;
        backSet.playTogether(backAlpha, backTranslate);
        backSet.setDuration(1200);
        backSet.start();

        // Both end and cancel clear isAnim, so isAniming turns false however the animation stops.
        backSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideLayout();
                isAnim = false;

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                hideLayout();
                isAnim = false;

            }
        });
    }

    public void setFirstEnter(boolean firstEnter) {
        this.firstEnter = firstEnter;
        updateCenterText();
    }

    /**
     * Does nothing until the layout is inflated. The check on mTvCleanNumber also covers the other
     * two views, which initHomeLayout assigns in the same pass.
     */
    private void updateCenterText() {
        if (mTvCleanNumber != null) {
            if (firstEnter) {
                mTvCleanTitle.setVisibility(View.VISIBLE);
                mTvCleanNumber.setVisibility(View.GONE);
                mIvClean.setVisibility(View.GONE);
            } else {
                mTvCleanTitle.setVisibility(View.GONE);
                mTvCleanNumber.setVisibility(View.VISIBLE);
                mIvClean.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void showScanningView() {
        // Marks the scan as running, clears the readout and restarts the 10000 ms timeout, so only
        // the latest scan start counts.
        isScaning = true;
        setCenterSize(0);
        mHandler.removeMessages(MSG_SCAN_FINISH);
        mHandler.sendEmptyMessageDelayed(MSG_SCAN_FINISH, 10000);
    }

    /**
     * Empty: this screen ignores progress and the clearing callbacks below.
     */
    @Override
    public void updateScanProgress(int percent) {

    }

    @Override
    public void showScannedView(boolean haveSize) {
        // Stops the timeout and stores haveSize for onCleanClick. When a size was found, the
        // readout keeps the value the size callbacks set.
        isScaning = false;
        mHandler.removeMessages(MSG_SCAN_FINISH);
        this.haveSize = haveSize;
        if (!haveSize) {
            setCenterSize(0);
        }

    }

    @Override
    public void updateCheckedAndTotal(long checkedSize, long totalSize, String format) {
        // The readout follows the checked size.
        setCenterSize(checkedSize);
    }

    @Override
    public void showClearingView(List<TrashInfo> scanResultList, long scannedTotalSize, long clearedTotalSize, int progress) {

    }

    @Override
    public void showClearedView() {

    }

    @Override
    public void showClearCheckedTotalSelected(long checkedSize, long totalSize, String format, long unCheckedSize, long totalUnSelectedSize) {
        // Here the readout shows unCheckedSize, not checkedSize.
        setCenterSize(unCheckedSize);
    }

    @Override
    public void notifyDataSetChanged() {

    }

    @Override
    public void finishActivity() {

    }

    @Override
    public void showSensitiveToast(CharSequence text) {

    }

    @Override
    public void showClearDialog(List<TrashInfo> clearList, HashMap<Integer, String> mIsCheckMap, long clearSize) {

    }

    @Override
    public void hideScanStopDialog() {

    }

    @Override
    public void setTitle(String text) {

    }

    @Override
    public void showOneKeySize(long oneKeySize, long[] storage) {

    }
}
