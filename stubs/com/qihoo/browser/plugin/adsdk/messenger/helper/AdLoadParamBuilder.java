// Stand-in for the host ad SDK's request builder: collects the placements into a Bundle.
package com.qihoo.browser.plugin.adsdk.messenger.helper;

import android.os.Bundle;

import kotlin.Pair;

public class AdLoadParamBuilder {

    private final Bundle mParam = new Bundle();

    public static AdLoadParamBuilder fetch() {
        return new AdLoadParamBuilder();
    }

    public AdLoadParamBuilder putAdParam(String key) {
        mParam.putBundle(key, new Bundle());
        return this;
    }

    public AdLoadParamBuilder putAdParam(String key, Pair<String, String> extra) {
        Bundle b = new Bundle();
        b.putString(extra.getFirst(), extra.getSecond());
        mParam.putBundle(key, b);
        return this;
    }

    public Bundle build() {
        return mParam;
    }
}
