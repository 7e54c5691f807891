// Stand-in for the host's ad SDK service. It serves no ad: every request answers "no ad", so the
// app goes on as it does when the host has nothing to show.
package com.qihoo.browser.plugin.adsdk.messenger;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.browser.plugin.adsdk.messenger.api.AdViewReqListener;
import com.qihoo.browser.plugin.adsdk.messenger.proxy.AdData;
import com.qihoo.browser.plugin.adsdk.messenger.proxy.AdViewProxy;

import java.util.List;

public class GopSdkService {

    public interface AdDataListener {
        void onAdResponse(List<AdData> ads);
    }

    public static GopSdkService getGopSdkMessenger() {
        return new GopSdkService();
    }

    /** No value is known for any key. */
    public Bundle fetch(String key, Object arg) {
        return null;
    }

    public static void loadAds(Bundle param, AdDataListener listener) {
        listener.onAdResponse(null);
    }

    public static void loadAdViews(Activity activity, Bundle param, AdViewReqListener listener) {
        listener.onAdViewResponse(null);
    }

    public static AdViewProxy convertData2View(Activity activity, AdData data) {
        return null;
    }
}
