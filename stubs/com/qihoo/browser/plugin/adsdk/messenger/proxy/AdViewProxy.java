// Stand-in for the host ad SDK's handle on a loaded ad view.
package com.qihoo.browser.plugin.adsdk.messenger.proxy;

import com.qihoo.browser.plugin.adsdk.messenger.api.OnViewActionListener;

public interface AdViewProxy {

    Object fetch(String key, Object arg);

    void notify(String key, Object arg);

    void setOnActionListener(OnViewActionListener listener);
}
