// Stand-in for the host ad SDK's ad data holder (never filled: the stand-in serves no ad).
package com.qihoo.browser.plugin.adsdk.messenger.proxy;

public class AdData {
}
