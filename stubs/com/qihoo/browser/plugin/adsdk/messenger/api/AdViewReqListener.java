// Stand-in for the host ad SDK's ad-view request callback.
package com.qihoo.browser.plugin.adsdk.messenger.api;

import com.qihoo.browser.plugin.adsdk.messenger.proxy.AdViewProxy;

public interface AdViewReqListener {
    void onAdViewResponse(AdViewProxy[] adViews);
}
