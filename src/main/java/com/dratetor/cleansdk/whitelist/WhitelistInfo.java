package com.dratetor.cleansdk.whitelist;

import android.os.Bundle;

public class WhitelistInfo {
    public String packageName;
    public String desc;
    public String value;
    /** 0 = in the whitelist; new entries start outside it. */
    public int flag = -1;
    public int type;
    public Bundle bundle;
}
