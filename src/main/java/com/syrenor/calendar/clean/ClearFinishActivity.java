/*
 * Shows the cleaning result screen for a size and item count taken from the starting intent, then
 * asks the ad messenger two seconds later which kind of ad to load. A reward video plays from the
 * first loaded item only when that item reports a reward type. Otherwise the first interaction ad
 * view is wrapped in CleanResultAdDialog, and the ad's own action callbacks dismiss it.
 * mCleanResultAdDialog is the state shared between the load callback that creates the dialog and
 * the listener that closes it. Leaving through the back icon or the back key reports RESULT_OK to
 * the caller.
 */
package com.syrenor.calendar.clean;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syrenor.calendar.clean.dialog.CleanResultAdDialog;
import com.syrenor.calendar.clean.utils.CommonUtils;
import com.syrenor.calendar.clean.utils.StatusBarUtils;
import com.syrenor.calendar.clean.view.ClearRootView;
import com.belvetix.print.BLog;
import com.qihoo.browser.plugin.adsdk.messenger.GopSdkService;
import com.qihoo.browser.plugin.adsdk.messenger.api.AdViewReqListener;
import com.qihoo.browser.plugin.adsdk.messenger.api.OnViewActionListener;
import com.qihoo.browser.plugin.adsdk.messenger.helper.AdLoadParamBuilder;
import com.qihoo.browser.plugin.adsdk.messenger.proxy.AdViewProxy;
import com.qihoo360.replugin.loader.a.PluginActivity;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class ClearFinishActivity extends PluginActivity {

    private static final String TAG = "ClearFinishActivity";
    /**
     * Intent extra keys read in onCreate: the size is read as a long and the count as an int, and
     * both fall back to 0 when the extra is absent.
     */
    public static final String CLEAN_SIZE = "clean_size";
    public static final String CLEAN_COUNT = "clean_count";
    private ImageView mIvBack;
    private ClearRootView mClearRootView;
    private FrameLayout mAdView;
    private long cleanSize;
    private int cleanCount;
    private CleanResultAdDialog mCleanResultAdDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.white));
        setContentView(R.layout.clean_finish_layout);
        // With no intent both values keep their field default of 0, so the result view is shown
        // with a zero size and a zero count.
        if (getIntent() != null){
            cleanSize = getIntent().getLongExtra(CLEAN_SIZE, 0);
            cleanCount = getIntent().getIntExtra(CLEAN_COUNT, 0);
        }
        mAdView = findViewById(R.id.fl_ad);
        mIvBack = findViewById(R.id.iv_back);
        mClearRootView = findViewById(R.id.root_view);
        mClearRootView.showClearingView(null, cleanSize, 0, cleanCount);
        CommonUtils.setStatusBarLight(this, true);

        // new Handler() binds to the looper of the thread running onCreate, so showAd runs on the
        // UI thread two seconds after creation.
        new Handler().postDelayed(() -> showAd(), 2000);


        mIvBack.setOnClickListener(v -> {
            finishActivity();
        });
    }

    private void showAd(){
        // If the user has already left during the two-second delay, no ad is requested.
        if (isFinishing()) {
            return;
        }
        // Bundle.getBoolean returns false for a missing key, so a bundle without "result" also
        // selects the interaction ad. Only a bundle holding result=true, or no bundle at all,
        // leads to the reward video.
        Bundle bundle = GopSdkService.getGopSdkMessenger().fetch(
                "TYPE_IS_SHOW_REWARD_VIDEO", null);
        // Without an answer from the messenger the reward video is tried
        if (null != bundle && !bundle.getBoolean("result")) {
            BLog.i(TAG, "load interaction clean ad");
            loadInteractionCleanAd();
        } else {
            BLog.i(TAG, "load reward video ad");
            loadRewardVideoAd();
        }
    }

    private void loadRewardVideoAd() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action_from", "clear_finish");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GopSdkService.loadAds(AdLoadParamBuilder.fetch()
                .putAdParam("reward_video")
                .build(), (adVideos) -> {
            // A null or empty response ends quietly, and nothing is shown.
            if(null == adVideos || adVideos.size() == 0) {
                return;
            }
            AdViewProxy ad = GopSdkService.convertData2View(ClearFinishActivity.this, adVideos.get(0));
            // Boolean.TRUE.equals treats a null answer the same as false, so the video is shown
            // only on an explicit true.
            Boolean isRewardType = (Boolean) ad.fetch("FETCH_IS_REWARD_TYPE", null);
            if(Boolean.TRUE.equals(isRewardType)) {
                ad.notify("NOTIFY_SHOW_REWARD_VIDEO", ClearFinishActivity.this);
            }

        });
    }

    /**
     * Loads one interaction ad for the clean placement and shows its view in a dialog owned by
     * this activity.
     */
    private void loadInteractionCleanAd() {
        JSONObject json = new JSONObject();
        try {
            json.put("action_from", "clear_finish");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //插屏广告
        GopSdkService.loadAdViews(this, AdLoadParamBuilder.fetch()
                .putAdParam("interaction_ad_clean")
                .build(), new AdViewReqListener() {
            @Override
            public void onAdViewResponse(@Nullable AdViewProxy[] adViews) {
                if(null == adViews || adViews.length == 0) {
                    return;
                }
                AdViewProxy adViewProxy = adViews[0];
                View adView = (View) adViewProxy.fetch("FETCH_AD_VIEW", null);
                // The listener is attached before any dialog exists, so the null check in it turns
                // an early action, or an action on an ad without a view, into a no-op.
                adViewProxy.setOnActionListener(new OnViewActionListener() {
                    @Nullable
                    @Override
                    public Object onAction(int actionId, @Nullable Bundle extras) {
                        // Actions 1 and 2 dismiss the ad dialog
                        switch (actionId) {
                            case 1:
                            case 2:
                                if(null != mCleanResultAdDialog) {
                                    mCleanResultAdDialog.dismiss();
                                }
                                break;
                        }
                        return null;
                    }
                });
                if(null != adView) {
                    // Each non-null ad view creates a new dialog that replaces the field, so later
                    // dismiss actions act on the most recent dialog.
                    mCleanResultAdDialog = new CleanResultAdDialog(ClearFinishActivity.this, adView);
                    mCleanResultAdDialog.show();
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        // The result is set before the default back handling finishes the activity.
        finishActivity();
        super.onBackPressed();
    }

    /**
     * Both the back icon and the back key end here, so the caller receives RESULT_OK on either
     * path.
     */
    private void finishActivity(){
        setResult(RESULT_OK);
        finish();
    }

}
