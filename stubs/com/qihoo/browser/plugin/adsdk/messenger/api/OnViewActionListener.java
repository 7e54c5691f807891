// Stand-in for the host ad SDK's ad-view action callback (1 = click, 2 = close).
package com.qihoo.browser.plugin.adsdk.messenger.api;

import android.os.Bundle;

public interface OnViewActionListener {
    Object onAction(int actionId, Bundle extras);
}
