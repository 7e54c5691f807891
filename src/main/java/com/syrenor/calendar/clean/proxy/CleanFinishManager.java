/*
 * Shows the result screen after a clean and, two seconds later, requests one ad to go with it.
 * showLayout puts a reused inflated layout into the clean_finish_view container, passes the
 * cleaned size and count to the ClearRootView, and posts showAd. hideLayout cancels that post and
 * empties the container. showAd asks the ad messenger whether a reward video should be shown: if
 * so, loadRewardVideoAd runs; otherwise loadInteractionCleanAd shows the returned ad view in a
 * CleanResultAdDialog. That dialog is kept in a field so later loads and ad actions can dismiss
 * it.
 */
package com.syrenor.calendar.clean.proxy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syrenor.calendar.clean.R;
import com.syrenor.calendar.clean.dialog.CleanResultAdDialog;
import com.syrenor.calendar.clean.utils.CommonUtils;
import com.syrenor.calendar.clean.view.ClearRootView;
import com.belvetix.print.BLog;
import com.qihoo.browser.plugin.adsdk.messenger.GopSdkService;
import com.qihoo.browser.plugin.adsdk.messenger.helper.AdLoadParamBuilder;
import com.qihoo.browser.plugin.adsdk.messenger.proxy.AdData;
import com.qihoo.browser.plugin.adsdk.messenger.proxy.AdViewProxy;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

public class CleanFinishManager {

    /**
     * Public key names for the cleaned size and count; no code in this class reads them.
     */
    public static final String CLEAN_SIZE = "clean_size";
    public static final String CLEAN_COUNT = "clean_count";

    private static final String TAG = "CleanFinishManager";

    private final MainView mainView;

    private View mRootView;
    private FrameLayout mRootParentView;

    private ClearRootView mClearRootView;

    private ImageView mIvBack;

    private Activity mHostActivity;

    private long cleanSize;
    private long cleanCount;

    /**
     * Dialog from the latest interaction ad load that returned a view; ad actions 1 and 2 dismiss
     * it.
     */
    private CleanResultAdDialog mCleanResultAdDialog;

    private FrameLayout mAdView;

    private Handler mAdHandler;
    /**
     * Kept as a single instance so removeCallbacks in showLayout and hideLayout matches the
     * runnable that was posted.
     */
    private final Runnable mShowAdRunnable = this::showAd;

    public CleanFinishManager(MainView mainView, Activity hostActivity) {
        this.mainView = mainView;
        this.mHostActivity = hostActivity;
    }


    public void showLayout(long cleanSize, long cleanCount) {
        // The container and the inflated root are looked up once and then reused, so repeated
        // calls show the same view tree with new numbers.
        if (mRootParentView == null) {
            mRootParentView = mainView.findViewById(R.id.clean_finish_view);
        }
        // Emptied before adding because the reused root may still be attached here, and addView
        // rejects a child that already has a parent.
        mRootParentView.removeAllViews();
        if (mRootView == null) {
            mRootView = LayoutInflater.from(mainView.getContext()).inflate(R.layout.clean_finish_layout,
                    null, false);
        }
        mRootParentView.addView(mRootView);

        this.cleanSize = cleanSize;
        this.cleanCount = cleanCount;

        mAdView = mRootView.findViewById(R.id.fl_ad);
        mIvBack = mRootView.findViewById(R.id.iv_back);
        mClearRootView = mRootView.findViewById(R.id.root_view);

        // The cleaned size goes in as the scanned total, the cleared total as 0, and the count is
        // cast to int for the last argument; values above Integer.MAX_VALUE wrap in that cast.
        mClearRootView.showClearingView(null, cleanSize, 0, (int) cleanCount);

        CommonUtils.setStatusBarLight(MainView.HostActivity, true);
        // The ad request runs 2000 ms later on this thread's Looper. hideLayout cancels it if the
        // screen is hidden in the meantime.
        if (mAdHandler == null) {
            mAdHandler = new Handler();
        }
        // Removing first means two calls within 2000 ms still give one ad request, timed from the
        // latest call.
        mAdHandler.removeCallbacks(mShowAdRunnable);
        mAdHandler.postDelayed(mShowAdRunnable, 2000);

        mIvBack.setOnClickListener(v -> mainView.onBackPressed());
        mIvBack.setVisibility(View.GONE);
    }

    private void showAd() {
        // A null host activity does not stop the request; only a finishing one does.
        if (mHostActivity != null && mHostActivity.isFinishing()) {
            return;
        }
        Object isHasFinishRewardVideo = GopSdkService.getGopSdkMessenger().fetch("TYPE_IS_SHOW_REWARD_VIDEO", null);
        // Any non-null answer is cast to Bundle. Null, or a Bundle whose "result" is true, picks
        // the reward video. A Bundle without "result" reads as false and picks the interaction ad.
        if (isHasFinishRewardVideo == null || ((Bundle) isHasFinishRewardVideo).getBoolean("result")) {
            BLog.i(TAG, "load reward video ad");
            loadRewardVideoAd();
        } else {
            BLog.i(TAG, "load interaction clean ad");
            loadInteractionCleanAd();
        }
    }

    private void loadRewardVideoAd() {
        JSONObject dottingJson = new JSONObject();
        try {
            dottingJson.put("action_from", "clear_finish");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the first returned ad is used, and it is shown only when its proxy reports a reward
        // type; a null or empty list does nothing.
        GopSdkService.loadAds(AdLoadParamBuilder.fetch().putAdParam("reward_video").build(), adDatas -> {
            if (adDatas == null || adDatas.size() == 0) {
                return;
            }
            AdData adData = adDatas.get(0);

            AdViewProxy adViewProxy = GopSdkService.convertData2View(MainView.HostActivity, adData);
            Object isRewardVideo = adViewProxy.fetch("FETCH_IS_REWARD_TYPE", null);
            if (Boolean.TRUE.equals(isRewardVideo)) {
                adViewProxy.notify("NOTIFY_SHOW_REWARD_VIDEO", MainView.HostActivity);
            }
        });
    }

    private void loadInteractionCleanAd() {
        JSONObject dottingJson = new JSONObject();
        try {
            dottingJson.put("action_from", "clear_finish");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GopSdkService.loadAdViews(MainView.HostActivity,
                AdLoadParamBuilder.fetch().putAdParam("interaction_ad_clean",
                        new Pair<>("extra_dotting", dottingJson.toString())).build(), adViewProxies -> {
                    if (adViewProxies == null || adViewProxies.length == 0) {
                        return;
                    }
                    AdViewProxy adViewProxy = adViewProxies[0];

                    // 传递事件给Dialog
                    adViewProxy.setOnActionListener((s, bundle) -> {
                        switch (s) {
                            case 1:
                            case 2:
                                // 关闭 Dialog
                                if (mCleanResultAdDialog != null) {
                                    mCleanResultAdDialog.dismiss();
                                }
                                break;
                            default:
                                break;
                        }
                        return null;
                    });
                    View adView = (View) adViewProxy.fetch("FETCH_AD_VIEW", null);
                    if (adView != null) {
                        // Each load that returns a view replaces the field with a new dialog. An
                        // earlier dialog is dismissed here first.
                        if (mCleanResultAdDialog != null) {
                            mCleanResultAdDialog.dismiss();
                        }
                        mCleanResultAdDialog = new CleanResultAdDialog(MainView.HostActivity, adView);
                        mCleanResultAdDialog.show();
                    }
                });
    }

    /**
     * Cancels a pending ad request and empties the container; a dialog that is already showing
     * stays open.
     */
    public void hideLayout() {
        if (mAdHandler != null) {
            mAdHandler.removeCallbacks(mShowAdRunnable);
        }
        if (mRootParentView != null) {
            mRootParentView.removeAllViews();
        }
    }
}
