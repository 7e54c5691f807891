/*
 * Defines data-loading status codes, 0 for idle and 1 for loading; init has an empty body.
 */
package com.dratetor.cleancore.processclear;

public class ProcessScanEnv {
    public final static int STATUS_IDLE = 0; //未加载或加载没获取数值
    public final static int STATUS_DATA_LOADING = 1; // 正在加载数据

    public void init() {
    }
}
